/*
 * Runs SuperTouchService under Robolectric and inspects the ShortcutTouchView it adds to the
 * window manager. setUp saves an 800 by 40 display frame and registers an accelerometer. Each test
 * stores shortcuts per position through NetkeyDao, starts the service, feeds synthetic touches to
 * the strip, and reads the started intents one at a time from Host.nextStarted. rotate() sets the
 * display rotation and also sends a matching accelerometer event, so the service sees both the new
 * rotation and the turn that reports it.
 */
package com.bravavik.netkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.bravavik.netkey.activity.LightActivity;
import com.bravavik.netkey.activity.ManagerActivity;
import com.bravavik.netkey.activity.SosActivity;
import com.bravavik.netkey.database.NetkeyDao;
import com.bravavik.netkey.model.FastKeyInfo;
import com.bravavik.netkey.model.TaskInfo;
import com.bravavik.netkey.utils.DeviceUtils;
import com.bravavik.netkey.view.ShortcutTouchView;
import com.bravavik.netkey.yijianfenxiang.CameraActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import server.ServerStandIn;

/**
 * The edge overlay: SuperTouchService started as the manager starts it puts a
 * ShortcutTouchView strip on the screen edge; a tap in zone N runs the shortcut at position N, a
 * long press opens the manager. Rules: the zones of each rotation and the strip that each
 * rotation shows (RotationListener, driven by the accelerometer), the tap's dispatch branches,
 * and game mode / an unactivated store stopping the service.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlayTest {
	/**
	 * These are the saved display frame. At rotation 0 the strip is LENGTH wide and THICKNESS
	 * tall, so each of its four tap zones is 800 / 4 = 200 px long.
	 */
	private static final int LENGTH = 800;
	private static final int THICKNESS = 40;

	private Application app;
	private ServerStandIn server;
	private NetkeyDao dao;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Host.fresh();
		server = Host.server();
		dao = new NetkeyDao(app);
		DeviceUtils.saveDisplayFrame(app, LENGTH, THICKNESS);
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// rotate() asks for the default accelerometer, so one must be registered before any test
		// rotates the device.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	/** Lets the toast shown time out, so that no later test meets it. */
	@After
	public void tearDown() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// The server taken in setUp is stopped after every test, including tests that never send a
		// request.
		server.stop();
	}

	@Test
	public void tapInZoneRunsTheShortcutAtItsPositionAndLongPressOpensManager() {
		// Without an activated store the service stops itself at start and adds no strip, as
		// unactivatedStoreAndGameModeStopTheOverlay shows.
		Host.activated();
		installApp("org.example.notes");
		setShortcut(0, "org.example.notes", 0);
		// With shortType 1 the package field holds a fast-key id such as "8", "6" or "15". With
		// shortType 0 it holds an app package name, as on position 0.
		setShortcut(1, "8", 1); // the flashlight key
		setShortcut(2, "6", 1); // SOS
		setShortcut(3, "15", 1); // share to WeChat
		// A stored SOS number makes position 2 open SosActivity instead of showing the no-number
		// prompt.
		storeSosNumber(33, "5550101");
		startOverlay();

		View strip = onlyStrip();
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) strip.getLayoutParams();
		// At rotation 0 the strip sits on the top edge, LENGTH wide and THICKNESS tall.
		assertEquals(Gravity.TOP | Gravity.LEFT, params.gravity);
		assertEquals(LENGTH, strip.getWidth());
		assertEquals(THICKNESS, strip.getHeight());

		// x = 100 falls in quarter 0 (pixels 0 to 199), 300 in quarter 1, 500 in quarter 2 and 700
		// in quarter 3. y = 20 is half the thickness, the middle of the strip.
		tap(strip, 100, 20);
		assertEquals(new ComponentName("org.example.notes", "org.example.notes.Main"), Host.nextStarted().getComponent());
		tap(strip, 300, 20);
		assertEquals(LightActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		tap(strip, 500, 20);
		assertEquals(SosActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		tap(strip, 700, 20);
		// Share key 15 starts CameraActivity in share mode and passes WEIXIN as the platform.
		Intent share = Host.nextStarted();
		assertEquals(CameraActivity.class.getName(), share.getComponent().getClassName());
		assertTrue(share.getBooleanExtra("mbShare", false));
		assertEquals(AppConstants.SharePlatform.WEIXIN, share.getSerializableExtra("platform"));

		// A long press in zone 0 opens the manager instead of running zone 0's shortcut.
		longPress(strip, 100, 20);
		assertEquals(ManagerActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	/** Each rotation shows its strip, and its quarters map to the positions the code gives. */
	@Test
	public void eachRotationShowsItsStripAndMapsZonesToPositions() {
		Host.activated();
		for (int p = 0; p < 4; p++) {
			// Each position p gets its own launchable app org.example.pN, so positionTapped can
			// read the position back from the last character of the package name.
			installApp("org.example.p" + p);
			setShortcut(p, "org.example.p" + p, 0);
		}
		startOverlay();

		// Rotation 0: the top strip, x quarters 0..3 with bounds at width/4 multiples.
		View strip = onlyStrip();
		assertEquals(Gravity.TOP | Gravity.LEFT, ((WindowManager.LayoutParams) strip.getLayoutParams()).gravity);
		// Edge pixels: 199 is the last pixel of quarter 0 and 200 the first of quarter 1 (800 / 4
		// = 200). 799 is the last pixel of the strip.
		assertEquals(0, positionTapped(strip, 0, 20));
		assertEquals(0, positionTapped(strip, 199, 20));
		assertEquals(1, positionTapped(strip, 200, 20));
		assertEquals(2, positionTapped(strip, 400, 20));
		assertEquals(3, positionTapped(strip, 600, 20));
		assertEquals(3, positionTapped(strip, 799, 20));

		// The array is indexed by rotation. Entry 0 is unused because rotation 0 was checked
		// above. Rotations 1 and 3 put the strip on a side edge; rotation 2 puts it on the bottom
		// edge.
		int[] gravities = { 0, Gravity.LEFT | Gravity.TOP, Gravity.BOTTOM | Gravity.LEFT, Gravity.RIGHT | Gravity.TOP };
		// Rotation 1 taps quarter 0 at y = 100 and expects position 3, so the order along the
		// strip is reversed. Rotation 2 is also reversed. Rotation 3 keeps the order of rotation
		// 0.
		int[][] quarterToPosition = { null, { 3, 2, 1, 0 }, { 3, 2, 1, 0 }, { 0, 1, 2, 3 } };
		for (int rotation = 1; rotation <= 3; rotation++) {
			rotate(rotation);
			strip = onlyStrip();
			assertEquals(gravities[rotation], ((WindowManager.LayoutParams) strip.getLayoutParams()).gravity);
			// Rotation 2 keeps the strip horizontal, so its width is LENGTH. Rotations 1 and 3
			// swap the sides, which gives a width of THICKNESS.
			boolean vertical = rotation != 2;
			assertEquals(vertical ? THICKNESS : LENGTH, strip.getWidth());
			for (int q = 0; q < 4; q++) {
				// Each tap lands 100 px into quarter q along the strip. For example, q = 2 gives 2
				// * 800 / 4 + 100 = 500. The other coordinate, 20, is mid-thickness.
				int along = q * LENGTH / 4 + 100;
				int position = vertical ? positionTapped(strip, 20, along) : positionTapped(strip, along, 20);
				assertEquals("rotation " + rotation + " quarter " + q, quarterToPosition[rotation][q], position);
			}
		}
		// Back to 0: the top strip again.
		rotate(0);
		assertEquals(Gravity.TOP | Gravity.LEFT, ((WindowManager.LayoutParams) onlyStrip().getLayoutParams()).gravity);
	}

	/** Not activated or game mode: no strip, the service stops; game mode later: stops 5 min after a rotation. */
	@Test
	public void unactivatedStoreAndGameModeStopTheOverlay() {
		// Host.activated has not been called yet, so the service must stop itself and leave no
		// strip.
		ServiceController<SuperTouchService> unactivated = startOverlay();
		assertTrue(shadowOf(unactivated.get()).isStoppedBySelf());
		assertTrue(strips().isEmpty());

		Host.activated();
		// Game mode is saved before the service starts, so the service must stop at once.
		DeviceUtils.saveSettingMode(app, DeviceUtils.SettingMode.Game);
		ServiceController<SuperTouchService> game = startOverlay();
		assertTrue(shadowOf(game.get()).isStoppedBySelf());
		assertTrue(strips().isEmpty());

		DeviceUtils.saveSettingMode(app, DeviceUtils.SettingMode.Normal);
		ServiceController<SuperTouchService> running = startOverlay();
		assertFalse(shadowOf(running.get()).isStoppedBySelf());
		// Switching to game mode after the start does not stop the running service. The strip
		// stays and still takes touches.
		DeviceUtils.saveSettingMode(app, DeviceUtils.SettingMode.Game);
		// A tap in game mode runs nothing.
		tap(onlyStrip(), 100, 20);
		// In game mode a tap starts no intent.
		assertNull(Host.nextStarted());
		rotate(1);
		// After a rotation in game mode the service stops itself once 300 s have passed. It is
		// still running at 299 s and has stopped at 299 + 2 = 301 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(299));
		assertFalse(shadowOf(running.get()).isStoppedBySelf());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(shadowOf(running.get()).isStoppedBySelf());
		// Destroying the service must also remove its strip from the window manager.
		running.destroy();
		assertTrue(strips().isEmpty());
	}

	/** A tap on a position that can't run: prompt + manager; SOS without numbers; a dial key; no session. */
	@Test
	public void tapDispatchBranches() {
		Host.activated();
		// installApp never registered this package, so it cannot be launched and the tap must fall
		// back to the manager.
		setShortcut(0, "org.example.missing", 0); // app not installed
		setShortcut(1, "6", 1); // SOS, no number stored
		// No fast key is stored under id 99.
		setShortcut(2, "99", 1); // no such fast key
		// Fast key 23 is stored with an ACTION_CALL intent. The tap on position 3 must start that
		// intent with its action and data unchanged.
		FastKeyInfo dial = new FastKeyInfo();
		dial.setId(23);
		dial.setFastKeyChinese("Dad");
		dial.setIntent(new Intent(Intent.ACTION_CALL, Uri.parse("tel:5550199")));
		dao.updateFastKeyInfo(dial);
		setShortcut(3, "23", 1); // quick dial key (type 0: starts its intent)
		startOverlay();
		View strip = onlyStrip();
		String prompt = app.getString(R.string.prompt_set_short_icon);

		// Each position that cannot run opens the manager and shows a toast. The toast text tells
		// the branches apart: the set-shortcut prompt for a missing app or a missing key, and
		// sos_no_define for SOS without a number.
		tap(strip, 100, 20);
		assertEquals(ManagerActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		assertEquals(prompt, Host.toastText());
		tap(strip, 300, 20);
		assertEquals(ManagerActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		assertEquals(app.getString(R.string.sos_no_define), Host.toastText());
		tap(strip, 500, 20);
		assertEquals(ManagerActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		assertEquals(prompt, Host.toastText());
		tap(strip, 700, 20);
		Intent call = Host.nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5550199", call.getDataString());

		// An empty position prompts too.
		setShortcut(3, "", 0);
		// Position 3 now has an empty package string, so it counts as unset and falls back to the
		// manager.
		tap(strip, 700, 20);
		assertEquals(ManagerActivity.class.getName(), Host.nextStarted().getComponent().getClassName());

		// Without a session a tap and a long press do nothing.
		dao.updateActiveId("");
		// The active id has just been cleared to an empty string, which leaves no session. After
		// that, neither the tap nor the long press may start anything.
		tap(strip, 700, 20);
		longPress(strip, 700, 20);
		assertNull(Host.nextStarted());
	}

	// ---------------------------------------------------------------- helpers

	private ServiceController<SuperTouchService> startOverlay() {
		// startCommand passes flags 0 and start id 1. Idling the main looper runs the service's
		// posted work, such as adding the strip, before the test looks.
		ServiceController<SuperTouchService> c = Robolectric.buildService(SuperTouchService.class).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	/** Turns the device: the display takes the rotation and the accelerometer reports the turn. */
	private void rotate(int rotation) {
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(rotation);
		// theta = 90 - ((360 - 90 * rotation) % 360) degrees. Rotation 0 gives 90°, so the event
		// is (0, g). Rotation 1 gives -180°, so (g, 0). Rotation 2 gives -90°, so (0, -g).
		// Rotation 3 gives 0°, so (-g, 0). Gravity turns a quarter per step.
		double theta = Math.toRadians(90 - (360 - 90 * rotation) % 360);
		float g = SensorManager.GRAVITY_EARTH;
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
				new float[] { (float) (-Math.cos(theta) * g), (float) (Math.sin(theta) * g), 0 }).build());
		// Idling runs whatever the sensor listener posted, so the new strip is in place before
		// onlyStrip() is called.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Registers pkg.Main with a MAIN/LAUNCHER filter, which gives the package a launchable entry.
	 * The tests expect this same ComponentName to be started.
	 */
	private void installApp(String pkg) {
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		try {
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
		} catch (Exception e) {
			// addIntentFilterForActivity declares a checked exception. Rethrowing it as an
			// AssertionError fails the test instead of widening every caller's signature.
			throw new AssertionError(e);
		}
	}

	private void setShortcut(int position, String packageName, int shortType) {
		TaskInfo task = new TaskInfo();
		task.setPosition(position);
		task.setPackageName(packageName);
		// Only the package field carries meaning in these tests, so the class name is left empty.
		task.setClassName("");
		task.setShortType(shortType);
		// The row is chosen by the position set above. Calling this again for the same position
		// replaces that shortcut, as the test does for position 3.
		dao.updateShortPackageByPosition(task);
	}

	/** An SOS contact as the manager stores it: a child of key 6 with a tel: call intent. */
	private void storeSosNumber(int id, String number) {
		FastKeyInfo key = new FastKeyInfo();
		key.setId(id);
		key.setFastKeyChinese("Mum");
		key.setIntent(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
		dao.updateFastKeyInfo(key);
	}

	private int positionTapped(View strip, int x, int y) {
		tap(strip, x, y);
		Intent started = Host.nextStarted();
		String pkg = started.getComponent().getPackageName();
		// Works only for the installApp packages ending in one digit: '3' - '0' = 3. If nothing
		// was started, getComponent fails on null and the test fails.
		return pkg.charAt(pkg.length() - 1) - '0';
	}

	private List<View> strips() {
		List<View> out = new ArrayList<>();
		for (View v : windowViews()) {
			// Only ShortcutTouchView instances count as strips, whatever other views the window
			// manager holds.
			if (v instanceof ShortcutTouchView) {
				out.add(v);
			}
		}
		return out;
	}

	private View onlyStrip() {
		List<View> strips = strips();
		// Exactly one strip is allowed, so a rotation must replace the old strip rather than add a
		// second one.
		assertEquals(1, strips.size());
		return strips.get(0);
	}

	private List<View> windowViews() {
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		return wm.getViews();
	}


	/**
	 * DOWN and UP are 50 ms apart, well inside the long-press delay. The idle afterwards runs the
	 * click work the view posted.
	 */
	private static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void longPress(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Idling 2 s after DOWN lets the long-press timeout fire before UP. The UP event then
		// carries the current uptime.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
	}
}
