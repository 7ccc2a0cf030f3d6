/*
 * Stand-in for the Umeng analytics SDK (com.umeng.a.f), not the real SDK.
 * Nothing is sent anywhere: page visits and events are counted in memory and written to the log.
 */
package com.umeng.a;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class f {
	private static final String TAG = "Analytics";

	/** Whether visits and events are recorded at all; switched by e(boolean). */
	private static boolean enabled = true;
	/** Times each event name was passed to b(Context, String). */
	private static final Map<String, Integer> eventCounts = new HashMap<String, Integer>();
	/** Elapsed-realtime at which each page (the context's class name) was resumed. */
	private static final Map<String, Long> resumeTimes = new HashMap<String, Long>();

	/**
	 * Turns recording on or off for the whole process.
	 */
	public static synchronized void e(boolean enable) {
		enabled = enable;
	}

	/**
	 * A page comes to the front (called from onResume): its start time is kept.
	 */
	public static synchronized void b(Context context) {
		if (!enabled || context == null)
			return;
		String page = context.getClass().getName();
		resumeTimes.put(page, SystemClock.elapsedRealtime());
		Log.d(TAG, "resume " + page);
	}

	/**
	 * A page leaves the front (called from onPause): the time since its b(Context) is logged.
	 */
	public static synchronized void a(Context context) {
		if (!enabled || context == null)
			return;
		String page = context.getClass().getName();
		Long start = resumeTimes.remove(page);
		if (start != null) {
			Log.d(TAG, "pause " + page + " after "
					+ (SystemClock.elapsedRealtime() - start) + " ms");
		} else {
			Log.d(TAG, "pause " + page);
		}
	}

	/**
	 * Counts one occurrence of the named event.
	 */
	public static synchronized void b(Context context, String eventId) {
		if (!enabled || eventId == null)
			return;
		Integer count = eventCounts.get(eventId);
		int next = count == null ? 1 : count + 1;
		eventCounts.put(eventId, next);
		Log.d(TAG, "event " + eventId + " #" + next);
	}
}
