/*
 * Runs MainActivity's start-up against a ServerStandIn. Each test launches it, pumps the main
 * looper until it starts another activity, then checks which screen came next and what NetkeyDao
 * stored. setUp resets the app singletons, mounts storage and points AppConstants.updateUrl at a
 * freshly started server, and tearDown stops it. The licence check is covered refused, passed,
 * impossible without network and failing on an unreachable server. So are the early stops: no
 * storage, and a conflicting package installed or running.
 */
package com.bravavik.netkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.bravavik.netkey.activity.ActivateActivity;
import com.bravavik.netkey.activity.GuideActivity;
import com.bravavik.netkey.activity.MainActivity;
import com.bravavik.netkey.activity.RebootActivity;
import com.bravavik.netkey.database.NetkeyDao;
import com.bravavik.netkey.model.AppConfig;
import com.bravavik.netkey.utils.DeviceUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import server.ServerStandIn;

/**
 * Launch: MainActivity as the launcher starts it, on a fresh install and behind the
 * licence check, with the conflicting app installed, and the DownloadHandler's failure branches.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private Application app;
	/**
	 * Stopped in tearDown so each test gets its own server and port.
	 */
	private ServerStandIn server;

	@Before
	public void setUp() throws Exception {
		Host.fresh();
		app = RuntimeEnvironment.getApplication();
		Host.device();
		server = Host.server();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The activity MainActivity moved on to within the time, or null. */
	static Intent startedWithin(long millis) throws InterruptedException {
		final Intent[] next = new Intent[1];
		// The array keeps what the lambda polled, because nextStarted removes the intent and it
		// must be kept on the first non-null read.
		Host.idleUntil(() -> (next[0] = Host.nextStarted()) != null, millis);
		return next[0];
	}


	@Test
	public void firstLaunchStoresDeviceAndGoesToActivation() throws Exception {
		// ShadowBuild sets the model read back below from the stored row's devModel.
		ShadowBuild.setModel("Lenovo A850");
		MainActivity main = Host.launch(MainActivity.class, null);

		// 5000 ms gives the licence request time to reach the server and its answer time to come
		// back.
		Intent next = startedWithin(5000);
		assertNotNull("the refused check leads to the activation screen", next);
		assertEquals(ActivateActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());

		NetkeyDao dao = new NetkeyDao(app);
		assertEquals(1, dao.getDeviceInfoCount());
		AppConfig row = dao.getDeviceInfo();
		assertEquals("mobile", row.getDeviceType());
		assertEquals("android", row.getOsType());
		assertNotNull(row.getDevId());
		assertTrue(row.getScreenWidth() > 0 && row.getScreenWidth() <= row.getScreenHeight());
		assertEquals("Lenovo A850", row.getDevModel());
		assertNull("the licence stand-in refused", row.getActiveId());
		// For this model, position 2 of the short-package list is expected to hold
		// com.lenovo.ideafriend.
		assertEquals("com.lenovo.ideafriend", dao.getShortPackageByPosition(2).getPackageName());

		// Each asset in the APK is compared by content with its copy in getFilesDir.
		for (String asset : new String[] { "zmkj_guard", "busybox" }) {
			File copy = new File(app.getFilesDir(), asset);
			byte[] expected = app.getAssets().open(asset).readAllBytes();
			assertTrue(asset, copy.isFile());
			assertEquals(asset, new String(expected), new String(Files.readAllBytes(copy.toPath())));
		}
	}

	@Test
	public void activatedAppGoesHomeThroughGuideThenSetup() throws Exception {
		// A stored active id sends the launch past the licence check.
		Host.activated();
		MainActivity main = Host.launch(MainActivity.class, null);
		Intent next = startedWithin(2000);
		assertEquals("first launch: the guide", GuideActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());

		// With the first launch marked done the guide is skipped, and RebootActivity follows after
		// a delay: nothing within 300 ms, then a start within 3000 ms.
		DeviceUtils.markFirstLaunchDone(app);
		main = Host.launch(MainActivity.class, null);
		assertNull("the setup screen comes after a delay", startedWithin(300));
		next = startedWithin(3000);
		assertEquals(RebootActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());
		// Host.activated already stored the one row, and neither launch added another.
		assertEquals("behind the check no second row is stored", 1, new NetkeyDao(app).getDeviceInfoCount());
	}

	@Test
	public void launchStopsWithoutStorageAndMeetsTheConflictingApp() throws Exception {
		// Android skips onStart/onResume of an activity that finishes in onCreate.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Only create() runs, since the activity finishes in onCreate; no toast is shown for
		// missing storage.
		assertTrue(Robolectric.buildActivity(MainActivity.class).create().get().isFinishing());
		assertNull(Host.toastText());

		// Installed: the conflict dialog; its button closes it and the app.
		Host.device();
		PackageInfo other = new PackageInfo();
		other.packageName = "com.znm.zclick";
		// Installing a package named com.znm.zclick is enough to bring up the conflict dialog; it
		// does not have to be running.
		shadowOf(app.getPackageManager()).installPackage(other);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.conflict_confirm).performClick();
		assertTrue(main.isFinishing());

		// Running: the app stops at once with its message and stores nothing.
		Host.fresh();
		// Together with Host.fresh above, deleting quiclick.db means the row count of 0 below
		// shows this launch stored nothing.
		app.deleteDatabase("quiclick.db");
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName("com.znm.zclick", "com.znm.zclick.SuperTouchService");
		// The running service is reported through the ActivityManager shadow, while the package
		// from above stays installed.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		main = Robolectric.buildActivity(MainActivity.class).create().get();
		assertTrue(main.isFinishing());
		assertEquals(app.getString(R.string.stop_becauseof_zhimo), Host.toastText());
		assertEquals(0, new NetkeyDao(app).getDeviceInfoCount());
	}

	@Test
	public void activationScreenWhenTheCheckCannotRun() throws Exception {
		// No network: no request, straight to the activation screen.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		// The original NetworkInfo is kept so it can be restored for the second half.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity main = Host.launch(MainActivity.class, null);
		Intent next = startedWithin(2000);
		assertEquals(ActivateActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());

		// Network up, server unreachable: DOWNLOAD_FAIL, again the activation screen.
		shadowOf(cm).setActiveNetworkInfo(network);
		// freePort opened and closed a socket, so nothing listens on that port and the connection
		// is refused.
		AppConstants.updateUrl = "http://localhost:" + freePort() + "/api";
		main = Host.launch(MainActivity.class, null);
		next = startedWithin(5000);
		assertEquals(ActivateActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());
		// The failed download leaves the active id null in the row this launch stored.
		assertNull(new NetkeyDao(app).getDeviceInfo().getActiveId());
	}

	@Test
	public void licenceCheckNeedsAStoredActiveId() {
		// False for a null config, a null active id and an empty one; any non-empty id passes.
		assertFalse(DeviceUtils.isSessionValid(null));
		AppConfig config = new AppConfig();
		assertFalse(DeviceUtils.isSessionValid(config));
		config.setActiveId("");
		assertFalse(DeviceUtils.isSessionValid(config));
		config.setActiveId("id");
		assertTrue(DeviceUtils.isSessionValid(config));
	}

	private static int freePort() throws java.io.IOException {
		// Port 0 asks the OS for a free port, and the socket closes on leaving the try so the port
		// is free again.
		try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
}
