/*
 * Tests the about screen and the update flow with Robolectric. The about screen shows the version,
 * copies text to the clipboard and opens a weibo link. Its update check talks to the server from
 * setUp, and the test reads the posted notifications. The second test skips the server and posts
 * the update notification itself through NetworkHelper. It then starts the notification's intent
 * as a tap would and checks that UpdateActivity queues exactly one DownloadManager download.
 */
package com.bravavik.netkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.bravavik.netkey.activity.AboutActivity;
import com.bravavik.netkey.activity.UpdateActivity;
import com.bravavik.netkey.http.NetworkHelper;
import com.bravavik.netkey.model.CheckUpdateInfo;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ServerStandIn;

/**
 * About and update check (AboutActivity against the server stand-in) and update
 * (UpdateActivity started from the update notification, download through DownloadManager).
 */
@RunWith(RobolectricTestRunner.class)
public class AboutUpdateTest {
	private Application app;
	private ServerStandIn server;

	@Before
	public void setUp() throws Exception {
		Host.fresh();
		app = RuntimeEnvironment.getApplication();
		Host.device();
		server = Host.server();
	}

	@After
	public void tearDown() {
		// Stops the server that setUp obtained, so each test ends with it shut down.
		server.stop();
	}


	/**
	 * Reads every notification posted so far from the Robolectric shadow of the notification
	 * manager; both tests find the update notification here rather than in any view.
	 */
	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void aboutShowsVersionCopiesLinksAndChecksForUpdates() throws Exception {
		AboutActivity about = Host.launch(AboutActivity.class, null);
		assertEquals(about.getString(R.string.app_version, "1.0"),
				((TextView) about.findViewById(R.id.tv_version)).getText().toString());

		// The WeChat row copies a fixed string to the primary clip and confirms it with a toast;
		// both are checked against their string resources.
		about.findViewById(R.id.ll_about_weixin).performClick();
		ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(about.getString(R.string.about_clip_content), clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(about.getString(R.string.about_clip_toast), Host.toastText());

		about.findViewById(R.id.ll_about_sina).performClick();
		Intent weibo = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, weibo.getAction());
		assertTrue(weibo.getDataString().contains("weibo.com"));

		// Nothing newer on the server: "latest".
		about.findViewById(R.id.linear_about_update).performClick();
		String latest = about.getString(R.string.latestinfo);
		// The update check answers later, so the test waits for the latest-version toast within
		// the 8000 limit given to Host.idleUntil; no notification may be posted in this case.
		assertTrue(Host.idleUntil(() -> latest.equals(Host.toastText()), 8000));
		assertTrue(notifications().isEmpty());

		// A newer release: a notification that opens UpdateActivity with its details.
		server.setRelease(7, "2.0", "修复问题", 4096000, "http://localhost/netkey.apk");
		// With release 7 on the server, the same click must now post a notification instead of
		// showing the toast.
		about.findViewById(R.id.linear_about_update).performClick();
		assertTrue(Host.idleUntil(() -> !notifications().isEmpty(), 8000));
		// The notification's PendingIntent is unwrapped to its saved Intent, whose extras carry
		// the version code, name and download URL to UpdateActivity.
		Intent open = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
		assertEquals(UpdateActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(7, open.getIntExtra("newVersion", 0));
		assertEquals("2.0", open.getStringExtra("versionName"));
		assertEquals("http://localhost/netkey.apk", open.getStringExtra("downloadUrl"));
	}

	@Test
	public void updateScreenShowsTheReleaseAndEnqueuesTheDownload() throws Exception {
		// The release is built here and posted through NetworkHelper, so this test needs no server
		// call; the saved intent is then started as a tap on the notification would start it.
		CheckUpdateInfo release = new CheckUpdateInfo();
		release.setAppId(app.getPackageName());
		release.setNewVersion(7);
		release.setVersionName("2.0");
		release.setDescribe("1. 修复 问题\\r\\n2. 更快");
		release.setFileSize(4096000);
		release.setDownloadUrl("http://localhost/netkey.apk");
		new NetworkHelper(app).showUpdateNotification(release);
		Intent open = shadowOf(notifications().get(0).contentIntent).getSavedIntent();

		UpdateActivity update = (UpdateActivity) Host.start(open);
		assertEquals("2.0", ((TextView) update.findViewById(R.id.textview_version_info)).getText().toString());
		// 4096000 bytes divided by 1024 gives 4000, the number the file-size string is expected to
		// show.
		assertEquals(update.getString(R.string.file_size, 4000),
				((TextView) update.findViewById(R.id.textview_filesize)).getText().toString());
		// The stored text holds a literal backslash-r backslash-n pair and spaces; the screen is
		// expected to show a real line break with the spaces removed.
		assertEquals("1.修复问题\n2.更快", ((TextView) update.findViewById(R.id.textview_descibe_info)).getText().toString());

		update.findViewById(R.id.button_update).performClick();
		DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		// A Query with no filter returns every queued download, so a count of one means the button
		// queued exactly once.
		Cursor queued = downloads.query(new DownloadManager.Query());
		assertEquals(1, queued.getCount());
		queued.moveToFirst();
		assertEquals("http://localhost/netkey.apk", queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_URI)));
		assertTrue(queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)).endsWith("/netkey.apk"));
		// Queuing the download is expected to close the update screen as well.
		assertTrue(update.isFinishing());
	}
}
