/*
 * Wraps one process-wide keyguard lock behind class-synchronized static methods, creating it on
 * demand and dropping it after re-enabling.
 */
package com.bravavik.netkey;

import android.app.KeyguardManager;
import android.content.Context;

/**
 * Holds at most one keyguard lock: unlockDevice disables the keyguard so a tapped shortcut opens
 * over it; release (and the screen going off) enables it again and drops the lock, so the next
 * unlockDevice takes a fresh one.
 */
public class KeyguardUtils {

	private static KeyguardManager.KeyguardLock keyguardLock = null;

	public static synchronized void unlockDevice(Context context) {
		if (keyguardLock == null) {
			KeyguardManager km = (KeyguardManager) context
					.getSystemService(Context.KEYGUARD_SERVICE);
			// A lock already held is reused, so repeated unlocks just disable again.
			keyguardLock = km.newKeyguardLock("netkey");
		}
		keyguardLock.disableKeyguard();
	}

	public static synchronized void release(Context context) {
		reenable();
	}

	/**
	 * The screen went off: the keyguard comes back for the next wake.
	 */
	public static synchronized void onScreenOff() {
		reenable();
	}

	private static void reenable() {
		if (keyguardLock != null) {
			keyguardLock.reenableKeyguard();
			// With the reference cleared, a second release or screen-off does nothing.
			keyguardLock = null;
		}
	}
}
