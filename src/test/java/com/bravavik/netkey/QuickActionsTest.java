/*
 * Starts SuperTouchService on an activated store, then sends fast keys read by id from NetkeyDao
 * as ACTION_FAST_KEY broadcasts. Each test checks the effect: a system setting, the toast text, a
 * started activity or a started service. send() idles the main looper after every broadcast so the
 * receiver has finished before the asserts. The toggle test presses each key twice to prove the
 * second press restores the starting state. tearDown idles 5 s so a toast left over from one test
 * is not read by the next.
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
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import com.bravavik.netkey.activity.LightActivity;
import com.bravavik.netkey.activity.ManagerActivity;
import com.bravavik.netkey.activity.SosActivity;
import com.bravavik.netkey.activity.WebViewActivity;
import com.bravavik.netkey.database.NetkeyDao;
import com.bravavik.netkey.model.FastKeyInfo;
import com.bravavik.netkey.utils.DeviceUtils;
import com.bravavik.netkey.utils.QuickActions;
import com.bravavik.netkey.yijianfenxiang.CameraActivity;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The quick actions: each stored fast key, broadcast to the running overlay service's
 * KeyInfoReceiver (SuperTouchService.ACTION_FAST_KEY, "FastKeyInfo" extra), does its action:
 * the toggles flip their setting and back, the others open their screen or service. Rule: the
 * receiver's dispatch (share group, SOS key, undefined keys, no extra).
 */
@RunWith(RobolectricTestRunner.class)
public class QuickActionsTest {
	private Application app;
	private NetkeyDao dao;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Host.fresh();
		// lastBrightness is static and so outlives a test. Resetting it stops one test's saved
		// brightness from leaking into the next.
		QuickActions.lastBrightness = 0;
		Host.device();
		dao = Host.activated();
		DeviceUtils.saveDisplayFrame(app, 800, 40);
		// The running service's receiver is what the broadcasts below are sent to.
		Robolectric.buildService(SuperTouchService.class).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the toast shown time out, so that no later test meets it. */
	@After
	public void tearDown() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
	}

	/** Wi-Fi, mute, Bluetooth, brightness, rotation lock, vibrate: each press flips, the next flips back. */
	@Test
	public void toggleKeysFlipTheirSettingAndBack() {
		ContentResolver cr = app.getContentResolver();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// The start state is read rather than set. The expected toast follows from it: the close
		// text if Wi-Fi was on, the start text if it was off.
		boolean wifiOn = wifi.isWifiEnabled();
		press(3); // 一键WiFi
		assertEquals(!wifiOn, wifi.isWifiEnabled());
		assertEquals(app.getString(wifiOn ? R.string.settings_wifi_net_close : R.string.settings_wifi_net_start), Host.toastText());
		press(3);
		assertEquals(wifiOn, wifi.isWifiEnabled());

		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Normal ringer mode is forced so that key 7 goes to silent and back, and key 28 goes to
		// vibrate and back.
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		press(7); // 一键音量
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertEquals(app.getString(R.string.settings_mute_start), Host.toastText());
		press(7);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		press(28); // 震动开关
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		press(28);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		boolean btOn = bt.isEnabled();
		press(5); // 一键蓝牙
		assertEquals(!btOn, bt.isEnabled());
		press(5);
		assertEquals(btOn, bt.isEnabled());

		// Starting from automatic mode at brightness 180, key 9 switches to manual and sets 25.
		// The second press restores 180, so the earlier level is kept between presses.
		Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 180);
		press(9); // 一键亮度
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
		assertEquals(25, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, -1));
		press(9);
		assertEquals(180, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, -1));

		// Auto-rotate is on, so the first press locks the rotation (0) and the second restores it
		// (1).
		Settings.System.putInt(cr, Settings.System.ACCELEROMETER_ROTATION, 1);
		press(13); // 方向锁定
		assertEquals(0, Settings.System.getInt(cr, Settings.System.ACCELEROMETER_ROTATION, -1));
		press(13);
		assertEquals(1, Settings.System.getInt(cr, Settings.System.ACCELEROMETER_ROTATION, -1));
	}

	/** Clean memory, screenshot, and the keys that open a screen or service. */
	@Test
	public void otherKeysDoTheirActionOrOpenTheirScreen() {
		// Two processes are listed, the app's own and another app. Key 2 must kill the other app's
		// background processes; the shadow records the last package killed.
		ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("org.example.game", 4242, new String[] { "org.example.game" });
		ActivityManager.RunningAppProcessInfo own = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, new String[] { app.getPackageName() });
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Arrays.asList(own, other));
		press(2); // 一键加速
		assertEquals("org.example.game", shadowOf(am).getBackgroundPackage());

		FastKeyInfo screenshot = new FastKeyInfo();
		screenshot.setFastKeyChinese("一键截屏"); // its row is removed by the database; the label stays handled
		send(screenshot);
		assertEquals(app.getString(R.string.screencap), Host.toastText()); // no su on this device

		press(30); // 一键抓拍
		Intent snap = started(CameraActivity.class);
		// Snapshot key 30 opens the camera with mbShare false, unlike the share keys.
		assertFalse(snap.getBooleanExtra("mbShare", true));

		press(4); // 一键数据: no mobile data switch for apps, so the settings screen
		assertEquals(Settings.ACTION_SETTINGS, Host.nextStarted().getAction());
		press(11); // 飞行模式
		assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, Host.nextStarted().getAction());
		press(12); // 一键GPS
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, Host.nextStarted().getAction());

		// Below target 30 Android hands the file:// output on as the media provider's scan of it.
		Robolectric.setupContentProvider(MediaHost.class, MediaStore.AUTHORITY);
		// MediaHost answers the media provider's scan call, so EXTRA_OUTPUT must be its SCANNED
		// content URI and MediaHost.path keeps the file path that was scanned.
		press(22); // 一键录像
		Intent video = Host.nextStarted();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.getAction());
		// An EXTRA_VIDEO_QUALITY of 1 asks the camera for high quality.
		assertEquals(1, video.getIntExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0));
		assertEquals(MediaHost.SCANNED, video.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The recording file must sit in a netkey folder and be named VID_ with an .mp4 ending.
		assertTrue(MediaHost.path, MediaHost.path.matches(".*/netkey/VID_.*\\.mp4"));

		press(31); // 一键录音
		// Key 31 starts AudioServices with a record extra rather than opening an activity.
		Intent audio = shadowOf(app).getNextStartedService();
		assertEquals(AudioServices.class.getName(), audio.getComponent().getClassName());
		assertTrue(audio.hasExtra("record"));

		press(8); // 一键手电
		started(LightActivity.class);
		press(37); // 一键网站
		started(WebViewActivity.class);
	}

	/** KeyInfoReceiver: share group, SOS key, undefined keys, a broadcast without the key. */
	@Test
	public void receiverDispatchesByGroupIdAndLabel() {
		String prompt = app.getString(R.string.prompt_set_short_icon);
		// Id 20 belongs to the share group, and its platform must be QQ.
		press(20); // QQ in the share group
		Intent share = started(CameraActivity.class);
		assertTrue(share.getBooleanExtra("mbShare", false));
		assertEquals(AppConstants.SharePlatform.QQ, share.getSerializableExtra("platform"));

		// A share-group key with no platform behind it falls back to the manager and shows the
		// set-shortcut prompt.
		press(21); // an undefined share key
		started(ManagerActivity.class);
		assertEquals(prompt, Host.toastText());

		press(6); // SOS
		started(SosActivity.class);
		// The same SOS key relabelled as undefined goes to the manager, so the dispatch depends on
		// the label and not only on the id.
		FastKeyInfo sos = dao.getFastKeyById(6);
		sos.setFastKeyChinese("尚未定义");
		send(sos);
		started(ManagerActivity.class);

		press(23); // an undefined quick-dial key
		started(ManagerActivity.class);

		// A share-group key whose name is no platform starts nothing; nor does a broadcast without the key.
		FastKeyInfo odd = dao.getFastKeyById(15);
		// Key 15 is given a name that is no share platform. Neither it nor the bare broadcast
		// without a key may start anything.
		odd.setNameResId(R.string.app_name);
		send(odd);
		app.sendBroadcast(new Intent(SuperTouchService.ACTION_FAST_KEY));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(Host.nextStarted());
	}

	// ---------------------------------------------------------------- helpers

	/** The host's media provider: answers a file scan with a content URI and keeps the path. */
	public static class MediaHost extends Host.Provider {
		/**
		 * The content URI returned for any scan.
		 */
		static final Uri SCANNED = Uri.parse("content://media/external/video/media/1");
		static String path;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Keeps the argument passed, which the video key sets to the output file path. The
			// method name is not checked.
			path = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, SCANNED);
			return out;
		}
	}

	/** Broadcasts the stored fast key with this id, as the manager's key grid hands it on. */
	private void press(int id) {
		// Fails clearly if the stored keys do not include this id, before anything is broadcast.
		FastKeyInfo key = dao.getFastKeyById(id);
		assertNotNull("fast key " + id, key);
		send(key);
	}

	private void send(FastKeyInfo key) {
		Intent intent = new Intent(SuperTouchService.ACTION_FAST_KEY);
		// Limits delivery to this app's own receivers.
		intent.setPackage(app.getPackageName());
		intent.putExtra("FastKeyInfo", key);
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent started(Class<?> activity) {
		Intent next = Host.nextStarted();
		assertNotNull(activity.getSimpleName() + " not started", next);
		assertEquals(activity.getName(), next.getComponent().getClassName());
		// Every start from the receiver must carry FLAG_ACTIVITY_NEW_TASK, because the start comes
		// from a context that is not an activity.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		return next;
	}

}
