/*
 * Holds at most one screen-dim wake lock and one partial wake lock in static fields, with
 * synchronized static methods to acquire and release each. Acquiring while a lock is already held
 * does nothing.
 */
package com.bravavik.netkey;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

public class WakeLockManager {
	private static PowerManager.WakeLock wakeLock = null;
	private static PowerManager.WakeLock partialWakeLock = null;

	public static synchronized void acquireWakeLock(Context context) {
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		if (wakeLock != null) {
			Log.v("acquire", "**Wakelock already held");
		} else {
			wakeLock = pm.newWakeLock(
					PowerManager.SCREEN_DIM_WAKE_LOCK
							| PowerManager.ON_AFTER_RELEASE, "acquire");
			Log.v("acquire", "**Wakelock acquired");
			// The lock is not reference counted, so the single release in releaseFullWakeLock
			// frees it.
			wakeLock.setReferenceCounted(false);
			wakeLock.acquire();
		}
	}

	/**
	 * Releases only the screen-dim lock; the partial lock needs releasePartialWakeLock or
	 * releaseAllWakeLocks.
	 */
	public static synchronized void releaseWakeLock(Context context) {
		releaseFullWakeLock();

	}

	public static synchronized void acquirePartialWakeLock(Context context) {
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);

		if (partialWakeLock == null) {
			WakeLockManager.partialWakeLock = pm.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK, "myLock");
			WakeLockManager.partialWakeLock.acquire();
			Log.v("acquire", "**Wakelock acquired");
		}
	}

	public static synchronized void releaseFullWakeLock() {
		if (wakeLock != null) {
			Log.v("release", "**Wakelock released");
			wakeLock.release();
			// Nulling the field lets the next acquireWakeLock create a fresh lock.
			wakeLock = null;
		}
	}

	public static synchronized void releasePartialWakeLock() {
		if (partialWakeLock != null) {
			Log.v("relpart", "**Wakelock (partial) released");
			WakeLockManager.partialWakeLock.release();

			WakeLockManager.partialWakeLock = null;
		}
	}
	
	public static synchronized void releaseAllWakeLocks(){
		releaseFullWakeLock();
		releasePartialWakeLock();
	}
}
