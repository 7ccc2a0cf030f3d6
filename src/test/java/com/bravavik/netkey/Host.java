/*
 * Gathers the setup the Robolectric tests share: resetting app singletons, mounted storage, a
 * ServerStandIn with AppConstants.updateUrl pointed at it, a stored activated device row, a
 * camera, and the system context LocalActivityManager reads. Tests call fresh first and then the
 * pieces they need. fresh and server write static fields, so each test calls them again before
 * launching activities. idleUntil, nextStarted and launch form the loop the tests use: launch an
 * activity, pump the main looper in real time while request threads answer, then take the intent
 * the app started.
 */
package com.bravavik.netkey;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bravavik.netkey.activity.MainActivity;
import com.bravavik.netkey.database.DatabaseHelper;
import com.bravavik.netkey.database.NetkeyDao;
import com.bravavik.netkey.model.AppConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import server.ServerStandIn;

/**
 * What the device and Android do around the app under Robolectric: a device with storage, the
 * server stand-in on this machine, the host's part of LocalActivityManager, starting the activity
 * an intent names, and waiting for the request threads' answers on the main looper.
 */
public final class Host {
	/**
	 * Every member is static, so no instance is made.
	 */
	private Host() {
	}

	/**
	 * Robolectric gives each test a new application and data directory, but the app's static
	 * singletons outlive it: the database helper and CustomToast's queue start over.
	 */
	public static void fresh() {
		// With the field null, the next DatabaseHelper access creates a helper on this test's
		// application and database.
		ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
		// The nested class is reached by its binary name with $, loaded through this class's
		// loader so that it is the same class the app uses.
		ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(Host.class.getClassLoader(),
				"com.bravavik.netkey.utils.CustomToast$ToastManager"), "instance", null);
	}

	/** A device with mounted storage, as MainActivity expects. */
	public static void device() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Starts the server stand-in and points the app's server setting at it. */
	public static ServerStandIn server() throws Exception {
		// Port 0 lets the OS pick a free port, and url() reports the address it actually got.
		ServerStandIn server = ServerStandIn.start(0);
		AppConstants.updateUrl = server.url();
		return server;
	}

	/** Behind the licence check: a stored device row with an active id, as activation leaves it. */
	public static NetkeyDao activated() {
		NetkeyDao dao = new NetkeyDao(RuntimeEnvironment.getApplication());
		// Inserts only when no row exists, so a repeat call, or a row MainActivity already stored,
		// still leaves one row; updateActiveId then writes to whichever row is there.
		if (dao.getDeviceInfoCount() == 0) {
			AppConfig config = new AppConfig();
			config.setDeviceType("mobile");
			config.setOsType("android");
			config.setDevId("test-device");
			dao.insertDeviceInfo(config);
		}
		dao.updateActiveId("test-active-id");
		// Also sets the static MainActivity.ready flag, which fresh does not reset.
		MainActivity.ready = true;
		return dao;
	}

	/** LocalActivityManager needs the system context that the real host process has. */
	public static void localActivityHost() throws Exception {
		// ActivityThread and its mSystemContext field are hidden APIs, hence reflection; the
		// application's base context is put in their place.
		Object thread = Class.forName("android.app.ActivityThread").getMethod("currentActivityThread").invoke(null);
		java.lang.reflect.Field field = thread.getClass().getDeclaredField("mSystemContext");
		field.setAccessible(true);
		field.set(thread, RuntimeEnvironment.getApplication().getBaseContext());
	}

	/** The text of the app's CustomToast on the window, or null. */
	public static String toastText() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		// Searches the views added to the WindowManager shadow for the custom_toast_text id and
		// returns the first match, instead of asking ShadowToast.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			TextView text = v.findViewById(R.id.custom_toast_text);
			if (text != null) {
				return text.getText().toString();
			}
		}
		return null;
	}

	/** A device with a back camera. */
	public static void backCamera() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Camera id 0 faces back, so a plain Camera.open() finds a back camera.
		ShadowCamera.addCameraInfo(0, back);
	}

	/**
	 * Runs the main looper, its clock moving with real time, until the condition holds or the
	 * time is up (request threads answer in real time).
	 */
	public static boolean idleUntil(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
		// The deadline is on the wall clock. Each round advances the looper by 20 ms of its own
		// clock, checks the condition, then sleeps 20 ms of real time so other threads can post
		// results. With millis of 0 or less, it returns false without checking.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/** The next activity the app started, or null. */
	public static Intent nextStarted() {
		Application app = RuntimeEnvironment.getApplication();
		// getNextStartedActivity removes the intent it returns, so each call sees the next start.
		return shadowOf(app).getNextStartedActivity();
	}

	/** Starts the activity the intent names as Android would: created, resumed, with window focus. */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) throws ClassNotFoundException {
		// The intent must carry an explicit component, whose class name is loaded by reflection.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return launch(type, intent);
	}

	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		// setup() runs create, start, postCreate, resume and visible; windowFocusChanged(true)
		// then gives the window focus, as a real start would.
		return Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true).get();
	}

	/** A content provider of the host's that answers nothing until a test's subclass says what. */
	public static class Provider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
