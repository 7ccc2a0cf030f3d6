/*
 * Maps a package name to a ChannelType and detects the conflicting app in two separate ways:
 * installed (a package lookup) and active (a scan of running services). Both check against
 * CONFLICT_PACKAGES. When the conflicting service is seen running, onConflictServiceRunning stops
 * this app's SuperTouchService. The class keeps no state, and each method queries the system
 * afresh through the Context it is given.
 */
package com.bravavik.netkey.channel;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bravavik.netkey.SuperTouchService;

import java.util.List;

/**
 * The channel (distribution build) of the app, told by its package name, and the check for the
 * other edge-tap app that cannot run beside this one.
 */
public class AppChannel {

	/**
	 * Every channel the screens tell apart. name() is lower-cased into the update APK's file name.
	 */
	public enum ChannelType {
		ADPVIPZM, ADPZM, CMZM, CYXZM, DKZM, DMZM, FRDZM, JTZM, KPDZM, MKLZM, MSZM, NETKEY,
		NKPDZM, NLMZM, NLTZM, OCCZM, OCOZM, QUICLICK, SHDS, XYZM, YFZM, YMZM, ZCZM
	}

	/** The app's own package. */
	private static final String NETKEY_PACKAGE = "com.bravavik.netkey";

	/**
	 * Packages of the conflicting app: the one whose SuperTouchService MainActivity looks for
	 * (com.znm.zclick.SuperTouchService) and the one that takes the "let_me_out" broadcast
	 * (com.bravavik.zhimo.let_me_out).
	 */
	private static final String[] CONFLICT_PACKAGES = { "com.znm.zclick", "com.bravavik.zhimo" };

	/**
	 * The channel of the given package: NETKEY for the app's own package, null for any other
	 * (no other channel's package name is known).
	 */
	public static ChannelType fromPackageName(String packageName) {
		// The constant is on the left, so a null packageName yields null instead of throwing.
		if (NETKEY_PACKAGE.equals(packageName)) {
			return ChannelType.NETKEY;
		}
		return null;
	}

	/**
	 * True when one of the conflicting packages is installed.
	 */
	public static boolean hasConflictApp(Context context) {
		PackageManager pm = context.getPackageManager();
		for (String pkg : CONFLICT_PACKAGES) {
			try {
				// Flags 0 asks for no extra details, because the lookup only needs to succeed.
				// NameNotFoundException means that package is absent, and the loop moves on to the
				// next one.
				pm.getPackageInfo(pkg, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				// not installed
			}
		}
		return false;
	}

	/**
	 * True when a service of one of the conflicting packages is running.
	 */
	public static boolean isOtherAppActive(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE sets no practical cap on the list. A null list is treated as no
		// conflict.
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo info : services) {
				String pkg = info.service.getPackageName();
				for (String conflict : CONFLICT_PACKAGES) {
					if (conflict.equals(pkg)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * The conflicting app's overlay service is running: this app's own overlay steps aside, so
	 * the two never answer the same edge.
	 */
	public static void onConflictServiceRunning(Context context) {
		// Stopping an already stopped service has no effect, so this may be called on every
		// detection.
		context.stopService(new Intent(context, SuperTouchService.class));
	}
}
