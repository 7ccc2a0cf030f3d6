/*
 * Drives the sync through ShortcutTouchView, with a running ServerStandIn, an activated database
 * and a Wi-Fi connection set on the shadow ConnectivityManager. On each tap, the update_state and
 * update_time preferences decide between the update check and the sync. The tests read those
 * preferences back, together with the devices, shortcuts and statistics the server has recorded.
 * They poll against deadlines because the work finishes off the test thread, and tearDown stops
 * the server so each test gets a new one.
 */
package com.bravavik.netkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.bravavik.netkey.AppConstants.UpdateState;
import com.bravavik.netkey.database.DatabaseHelper;
import com.bravavik.netkey.database.NetkeyDao;
import com.bravavik.netkey.model.TaskInfo;
import com.bravavik.netkey.view.ShortcutTouchView;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.ServerStandIn;

/**
 * Sync with the server: a tap on the overlay's ShortcutTouchView over Wi-Fi runs the daily
 * update check, then registers, logs in and uploads shortcuts and app statistics; and the
 * update-state rules that decide between the check and the sync.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	private Application app;
	private ServerStandIn server;
	private NetkeyDao dao;
	private SharedPreferences prefs;
	private ShortcutTouchView view;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Host.fresh();
		server = Host.server();
		dao = Host.activated();
		// sessionId is static and would otherwise carry over from an earlier test, so clearing it
		// means the login must happen here.
		AppConstants.sessionId = null;
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network is in place for every tap in these tests.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The overlay's view as SuperTouchService makes it.
		view = new ShortcutTouchView(Robolectric.setupService(SuperTouchService.class));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void tap(float x) {
		long t = SystemClock.uptimeMillis();
		// A down and an up 40 ms apart at the same point make a tap at x; y is fixed at 5.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, 5, 0));
	}

	private UpdateState updateState() {
		// update_state is stored as the enum's ordinal, and a missing value reads as the first
		// constant.
		return UpdateState.values()[prefs.getInt("update_state", 0)];
	}

	private boolean allUploaded() {
		for (TaskInfo task : dao.getAllShortPackages()) {
			// Every shortcut row and every AppStatistics row must have state 2.
			if (task.getState() != 2) {
				return false;
			}
		}
		try (Cursor c = DatabaseHelper.getInstance(app).getReadableDatabase().rawQuery(
				"select count(*), sum(state != 2) from AppStatistics", null)) {
			c.moveToFirst();
			// sum over no rows is SQL NULL, which getInt reads as 0, so count(*) > 0 is what makes
			// an empty statistics table count as not done.
			return c.getInt(0) > 0 && c.getInt(1) == 0;
		}
	}

	@Test
	public void tapsRunTheDailyCheckThenSyncOverWifi() throws Exception {
		// A release is published on the server before the first tap, so the check finds one and
		// posts a notification.
		server.setRelease(7, "2.0", "新版本", 4096000, "http://localhost/netkey.apk");
		// Lays the view out 400 by 40 so that taps at x = 10, y = 5 fall inside it.
		view.layout(0, 0, 400, 40);

		// First tap: slot 0 opens the app (recorded for the statistics); the day's update check runs.
		tap(10);
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(app.getPackageName(), opened.getComponent().getPackageName());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue("newer release notified", Host.idleUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty(), 8000));
		assertEquals(UpdateState.update_success, updateState());
		// A successful check stamps today's date with 23:59:59, so no check is due again until
		// that moment passes.
		assertEquals(String.format("%tF 23:59:59", new Date()), prefs.getString("update_time", ""));
		// The server has seen no device yet, which shows the first tap did only the check.
		assertTrue("no sync while checking", server.devices().isEmpty());

		// Second tap: checked today, so the sync runs: register, login, upload.
		tap(10);
		assertTrue("uploaded", Host.idleUntil(() -> server.statistics().size() == 1
				&& server.shortcuts().size() == 1 && allUploaded(), 10000));
		assertEquals(1, server.devices().size());
		// The device id the server registered is the one the dao kept.
		assertEquals(server.devices().keySet().iterator().next(), dao.getDeviceInfo().getDevId());
		assertNotNull(AppConstants.sessionId);
		// The single upload lists this app as its first shortcut with order 0, and its statistics
		// hold the start from the first tap.
		JSONObject shortcut = new JSONObject(server.shortcuts().get(0)).getJSONArray("shortcuts").getJSONObject(0);
		assertEquals(app.getPackageName(), shortcut.getString("appid"));
		assertEquals(0, shortcut.getInt("appOrder"));
		JSONArray started = new JSONObject(server.statistics().get(0)).getJSONArray("appStatistics");
		assertEquals(app.getPackageName(), started.getJSONObject(0).getString("appId"));
	}

	@Test
	public void updateCheckRunsOncePerDay() throws Exception {
		// Checked successfully until tomorrow: no check, the sync runs instead.
		String tomorrow = String.format("%tF 23:59:59", new Date(System.currentTimeMillis() + 86400000L));
		// commit writes the preferences synchronously, so the tap already sees them.
		prefs.edit().putInt("update_state", UpdateState.update_success.ordinal()).putString("update_time", tomorrow).commit();
		tap(10);
		assertEquals(UpdateState.update_success, updateState());
		assertTrue("sync registered", Host.idleUntil(() -> server.devices().size() == 1, 8000));

		// The time has passed, or the last check failed or found nothing: check now.
		UpdateState[] due = { UpdateState.update_success, UpdateState.update_fail, UpdateState.no_update };
		for (UpdateState state : due) {
			// A date long past makes every state due for a check.
			prefs.edit().putInt("update_state", state.ordinal()).putString("update_time", "2000-01-01 23:59:59").commit();
			tap(10);
			// The state reads updateing right after tap returns, so it is set before any network
			// work finishes.
			assertEquals(state.name(), UpdateState.updateing, updateState());
		}
		// This test publishes no release, yet the state settles on update_success with today's
		// stamp, so finding nothing newer also counts as checked for the day.
		assertTrue("nothing newer: checked for today", Host.idleUntil(() -> updateState() == UpdateState.update_success, 8000));
		assertEquals(String.format("%tF 23:59:59", new Date()), prefs.getString("update_time", ""));
	}
}
