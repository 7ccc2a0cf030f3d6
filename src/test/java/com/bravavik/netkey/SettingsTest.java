/*
 * Drives the ModeSetting screen under Robolectric and checks that its two check boxes write
 * through to the feedback flag and setting mode that DeviceUtils stores. One test follows a fixed
 * order: vibration on, game mode on, a second launch that must read the stored state back, then
 * game mode off again on the first screen. The last step depends on vibration having been switched
 * on before game mode.
 */
package com.bravavik.netkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bravavik.netkey.activity.ModeSetting;
import com.bravavik.netkey.utils.DeviceUtils;
import com.bravavik.netkey.utils.DeviceUtils.SettingMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Settings: ModeSetting's vibrate feedback and game mode switches.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void switchesPersistAndExcludeEachOther() {
		// DeviceUtils reads the stored settings through the application context, so the assertions
		// ask it directly instead of reading the screen.
		Application app = RuntimeEnvironment.getApplication();
		ModeSetting setting = Host.launch(ModeSetting.class, null);
		CheckBox vibrate = setting.findViewById(R.id.cb_status);
		CheckBox game = setting.findViewById(R.id.cb_gamestatus);
		// Nothing is stored at the start of a run, so both boxes begin unchecked.
		assertFalse(vibrate.isChecked());
		assertFalse(game.isChecked());

		// With game mode off, checking vibration stores the flag, keeps the Normal mode and shows
		// the ovibtitle text.
		vibrate.performClick();
		assertTrue(DeviceUtils.isFeedbackEnabled(app));
		assertEquals(SettingMode.Normal, DeviceUtils.getSettingMode(app));
		assertEquals(app.getString(R.string.ovibtitle), ((TextView) setting.findViewById(R.id.tv_desc)).getText().toString());

		game.performClick();
		assertEquals(SettingMode.Game, DeviceUtils.getSettingMode(app));
		// Game mode unchecks and disables the vibration box and clears the stored feedback flag.
		assertFalse("game mode turns vibration off", vibrate.isChecked());
		assertFalse(vibrate.isClickable());
		assertFalse(DeviceUtils.isFeedbackEnabled(app));

		// Opened again, the screen shows what was stored.
		ModeSetting again = Host.launch(ModeSetting.class, null);
		// The second screen has only storage to go by, so these checks show that the values
		// persisted.
		assertTrue(((CheckBox) again.findViewById(R.id.cb_gamestatus)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.cb_status)).isChecked());
		assertFalse(again.findViewById(R.id.cb_status).isClickable());
		assertEquals(app.getString(R.string.closezm), ((TextView) again.findViewById(R.id.tv_gamedesc)).getText().toString());

		// Game mode off brings back the vibration that was on before it.
		game.performClick();
		// The click goes to the first screen's game box, which is still checked, so it turns game
		// mode off.
		assertEquals(SettingMode.Normal, DeviceUtils.getSettingMode(app));
		// The stored flag was false while game mode was on, so vibration coming back checked shows
		// the earlier choice is kept apart from that flag.
		assertTrue(vibrate.isChecked());
		assertTrue(vibrate.isClickable());
		assertTrue(DeviceUtils.isFeedbackEnabled(app));
	}
}
