/*
 * Checks the lock-screen tip from start to end. KeyguardUtils.unlockDevice disables a keyguard
 * lock that the class keeps in its static keyguardLock field, and the test reads that field by
 * reflection to watch the lock's shadow state. The Test activity must then open with
 * FLAG_SHOW_WHEN_LOCKED and show a dialog. Pressing the dialog's OK button must finish the
 * activity, re-enable that same lock and set the fset-done flag.
 */
package com.bravavik.netkey;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.view.WindowManager;

import com.bravavik.netkey.activity.Test;
import com.bravavik.netkey.utils.DeviceUtils;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The lock-screen tip: the activity Test that the overlay starts over the lock screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTipTest {

	@org.junit.Test
	public void okReleasesTheKeyguardAndMarksTheTipDone() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The overlay took the keyguard lock before it started the tip.
		KeyguardUtils.unlockDevice(app);
		// The test reads the very object held by KeyguardUtils, so the final isEnabled check
		// proves that this lock was re-enabled and not some other lock.
		java.lang.reflect.Field held = KeyguardUtils.class.getDeclaredField("keyguardLock");
		held.setAccessible(true);
		KeyguardManager.KeyguardLock lock = (KeyguardManager.KeyguardLock) held.get(null);
		assertFalse(shadowOf(lock).isEnabled());

		Test tip = Host.launch(Test.class, null);
		assertNotEquals("shown over the lock screen", 0,
				tip.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The flag is false before the click, so the true value after it can only come from the OK
		// button.
		assertFalse(DeviceUtils.isFsetDone(app));

		dialog.findViewById(R.id.mybt_ok).performClick();
		assertTrue(tip.isFinishing());
		assertTrue("keyguard enabled again", shadowOf(lock).isEnabled());
		assertTrue(DeviceUtils.isFsetDone(app));
	}
}
