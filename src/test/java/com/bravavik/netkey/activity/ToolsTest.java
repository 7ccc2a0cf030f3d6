/*
 * Starts MyAllTools through Host, with none of the licence steps the manager needs, clicks its
 * buttons, and reads the result back from the system services, Settings and Host's start queue.
 * Each toggle is pressed twice and must return the setting to where it began, so a test leaves the
 * state as it found it. The airplane helpers are static and take any Context.
 */
package com.bravavik.netkey.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.bravavik.netkey.Host;
import com.bravavik.netkey.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The tools panel: MyAllTools started as Android starts it; its buttons toggle a setting
 * (Wi-Fi, mute) or open a settings screen (location). Then the rule of the brightness button:
 * dim to 25 in manual mode, a second press gives the saved brightness back.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	private static MyAllTools start() {
		Host.fresh();
		return Host.launch(MyAllTools.class, null);
	}

	@Test
	public void buttonsToggleOrOpenSettings() {
		MyAllTools tools = start();
		WifiManager wifi = (WifiManager) tools.getSystemService(Context.WIFI_SERVICE);
		// Compared with the starting value, so the test holds whatever Wi-Fi state the shadow
		// begins in.
		boolean wifiOn = wifi.isWifiEnabled();
		tools.findViewById(R.id.bt_wifi).performClick();
		assertEquals(!wifiOn, wifi.isWifiEnabled());
		tools.findViewById(R.id.bt_wifi).performClick();
		assertEquals(wifiOn, wifi.isWifiEnabled());

		AudioManager audio = (AudioManager) tools.getSystemService(Context.AUDIO_SERVICE);
		// Forcing normal first means the mute press must give silent, then normal again.
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		tools.findViewById(R.id.bt_mute).performClick();
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		tools.findViewById(R.id.bt_mute).performClick();
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

		// Empties the queue, so the press's intent is the only one left, and the queue must be
		// empty after it.
		ManagerTest.lastStarted();
		tools.findViewById(R.id.bt_gps_switch).performClick();
		Intent opened = Host.nextStarted();
		assertNotNull(opened);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, opened.getAction());
		assertNull(Host.nextStarted());
	}

	@Test
	public void flashlightButtonOpensTheTorchScreen() {
		start().findViewById(R.id.bt_flashlight).performClick();
		Intent opened = Host.nextStarted();
		assertNotNull(opened);
		assertEquals(LightActivity.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void airplaneModeToggles() {
		Context app = start();
		// From the fresh state, the first toggle turns airplane mode on and the second turns it
		// off.
		MyAllTools.toggleAirplaneMode(app);
		assertTrue(MyAllTools.isAirplaneModeOn(app));
		MyAllTools.toggleAirplaneMode(app);
		assertFalse(MyAllTools.isAirplaneModeOn(app));
	}

	@Test
	public void brightnessDimsThenRestores() throws Exception {
		MyAllTools tools = start();
		ContentResolver settings = tools.getContentResolver();
		// Automatic mode at 180 beforehand: the first press must switch to manual at 25, and the
		// second must restore the 180 saved by the first press.
		Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 180);
		tools.findViewById(R.id.bt_brightness).performClick();
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE));
		assertEquals(25, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS));
		tools.findViewById(R.id.bt_brightness).performClick();
		assertEquals(180, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS));
	}
}
