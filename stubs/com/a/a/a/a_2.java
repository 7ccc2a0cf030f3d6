/*
 * Stand-in for the phone service's call-state interface (com.a.a.a.a_2 with a_3), not the real
 * SDK. It answers from the device's own call state as TelephonyManager reports it.
 */
package com.a.a.a;

import android.content.Context;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class a_2 {
	private final TelephonyManager telephonyManager;

	a_2(TelephonyManager telephonyManager) {
		this.telephonyManager = telephonyManager;
	}

	/**
	 * True while a call is ringing or in progress; false when the phone is idle (or no telephony
	 * is present).
	 */
	public boolean e() {
		return telephonyManager != null
				&& telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
	}

	public static class a_3 {

		/**
		 * The call-state view of the "phone" service whose binder is given. The state is read
		 * through TelephonyManager, the public face of that same service, in the process's own
		 * application context.
		 */
		public static a_2 a(IBinder binder) {
			Context context = currentApplication();
			TelephonyManager tm = context == null ? null
					: (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return new a_2(tm);
		}

		private static Context currentApplication() {
			try {
				Class<?> activityThread = Class.forName("android.app.ActivityThread");
				Method current = activityThread.getMethod("currentApplication");
				return (Context) current.invoke(null);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}
}
