/*
 * Installs one fake app per share target that answers ACTION_SEND, starts the manager through
 * ManagerTest.startManager, taps the share UI, and reads the started intents from Host's queue. A
 * popup tap must start exactly one ACTION_SEND aimed at a package. Taps on the grid, the menu or a
 * fast key must start CameraActivity carrying the chosen SharePlatform in "platform" and true in
 * "mbShare". ShareMenuAdapter is also built directly on a plain activity, without the manager.
 */
package com.bravavik.netkey.activity;

import static com.bravavik.netkey.activity.ManagerTest.app;
import static com.bravavik.netkey.activity.ManagerTest.install;
import static com.bravavik.netkey.activity.ManagerTest.lastStarted;
import static com.bravavik.netkey.activity.ManagerTest.startManager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bravavik.netkey.AppConstants.SharePlatform;
import com.bravavik.netkey.Host;
import com.bravavik.netkey.R;
import com.bravavik.netkey.ShadowSandboxAuthority;
import com.bravavik.netkey.adapter.ShareMenuAdapter;
import com.bravavik.netkey.model.TaskInfo;
import com.bravavik.netkey.view.DragGridView;
import com.bravavik.netkey.yijianfenxiang.CameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Share: the manager's share tab opens the share popup, whose icon hands the app's text to
 * the share stand-in, which sends ACTION_SEND to the chosen platform's app; the share grid and a
 * fast share key on a shortcut button open CameraActivity in share mode. Then the rules: each
 * popup icon shares once to its own platform, and the share menu and share grid follow the
 * SharePlatform order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSandboxAuthority.class)
public class ShareTest {

	/**
	 * Each package is installed with its own name as its label.
	 */
	private static final String[] APPS = { "com.tencent.mm", "com.sina.weibo", "com.tencent.WBlog", "com.qzone",
			"com.tencent.mobileqq" };

	private static void installShareApps() throws Exception {
		for (String pkg : APPS) {
			IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
			send.addCategory(Intent.CATEGORY_DEFAULT);
			send.addDataType("*/*");
			install(pkg, pkg, send);
		}
	}

	private static void assertCamera(Intent started, SharePlatform platform) {
		assertEquals(CameraActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(platform, started.getSerializableExtra("platform"));
		// The extra defaults to false, so an intent without "mbShare" fails here.
		assertTrue(started.getBooleanExtra("mbShare", false));
	}

	/** Opens the share popup from the tab and taps the icon; returns the one activity started. */
	private static Intent shareFromPopup(ManagerActivity manager, int icon) {
		// Empties the queue first, so the first nextStarted() is this tap's intent, and a second
		// one must be null.
		lastStarted();
		manager.findViewById(R.id.rb_fastshare).performClick();
		assertTrue(manager.sharePopup.isShowing());
		manager.sharePopup.getContentView().findViewById(icon).performClick();
		assertFalse(manager.sharePopup.isShowing());
		Intent sent = Host.nextStarted();
		assertNull("one share a tap", Host.nextStarted());
		return sent;
	}

	@Test
	public void shareTabGridAndFastKey() throws Exception {
		installShareApps();
		AppManagerActivity page = startManager();
		ManagerActivity manager = (ManagerActivity) page.getParent();

		Intent sent = shareFromPopup(manager, R.id.iv_sina);
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.sina.weibo", sent.getPackage());
		assertEquals("text/plain", sent.getType());
		assertEquals(app().getString(R.string.app_name), sent.getStringExtra(Intent.EXTRA_TEXT));

		DragGridView grid = page.findViewById(R.id.viewstub_share);
		// Position 2 is the third SharePlatform value, SINA.
		grid.performItemClick(null, 2, 2);
		assertCamera(lastStarted(), SharePlatform.SINA);

		// The QQ share key (id 20) set on button 0 is a fast share key.
		TaskInfo slot = new TaskInfo();
		slot.setPosition(0);
		// The key id goes in the package name field as a string, and shortType 1 marks a key, not
		// an app. refreshMenuButtons must follow the database write, or the button keeps showing
		// its old slot.
		slot.setPackageName("20");
		slot.setShortType(1);
		page.database.updateShortPackageByPosition(slot);
		page.refreshMenuButtons();
		page.menuButtons.get(0).performClick();
		assertCamera(lastStarted(), SharePlatform.QQ);
	}

	@Test
	public void sharePopupSitsAtTheLine() throws Exception {
		ManagerActivity manager = (ManagerActivity) startManager().getParent();
		int[] line = new int[2];
		manager.findViewById(R.id.v_line).getLocationOnScreen(line);
		manager.findViewById(R.id.rb_fastshare).performClick();
		View popup = manager.sharePopup.getContentView().getRootView();
		WindowManager.LayoutParams at = (WindowManager.LayoutParams) popup.getLayoutParams();
		// The popup's left edge is at the line, and its bottom edge sits on the line. For example,
		// a line at y = 1200 and a popup 300 high give y = 900.
		assertEquals(line[0], at.x);
		assertEquals(line[1] - manager.sharePopup.getHeight(), at.y);
	}

	@Test
	public void popupIconsShareOnceToTheirPlatform() throws Exception {
		installShareApps();
		ManagerActivity manager = (ManagerActivity) startManager().getParent();
		// Six icons map onto five packages: iv_weixin and iv_friend both send to com.tencent.mm.
		int[] icons = { R.id.iv_weixin, R.id.iv_friend, R.id.iv_sina, R.id.iv_tencent, R.id.iv_qzone, R.id.iv_qq };
		String[] packages = { "com.tencent.mm", "com.tencent.mm", "com.sina.weibo", "com.tencent.WBlog", "com.qzone",
				"com.tencent.mobileqq" };
		for (int i = 0; i < icons.length; i++) {
			Intent sent = shareFromPopup(manager, icons[i]);
			assertEquals(Intent.ACTION_SEND, sent.getAction());
			assertEquals(packages[i], sent.getPackage());
		}
	}

	@Test
	public void shareMenuAndGridFollowPlatformOrder() throws Exception {
		int[] labels = { R.string.share_weixin, R.string.share_friend, R.string.share_sina, R.string.share_tencent,
				R.string.share_qzone, R.string.share_qq };
		// A plain setup activity is enough to build the adapter. The FrameLayout is only the
		// parent that getView inflates into.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShareMenuAdapter menu = new ShareMenuAdapter(activity);
		FrameLayout parent = new FrameLayout(activity);
		assertEquals(labels.length, menu.getCount());
		for (int i = 0; i < labels.length; i++) {
			assertEquals(SharePlatform.values()[i], menu.getItem(i));
			TextView label = menu.getView(i, null, parent).findViewById(R.id.text);
			assertEquals(activity.getString(labels[i]), label.getText().toString());
			// The listener is called directly with position i, bypassing any AdapterView.
			menu.itemClickListener.onItemClick(null, null, i, i);
			assertCamera(lastStarted(), SharePlatform.values()[i]);
		}

		// The share grid drops its two placeholder rows and keeps the same order.
		DragGridView grid = startManager().findViewById(R.id.viewstub_share);
		assertEquals(labels.length, grid.getAdapter().getCount());
		for (int i = 0; i < labels.length; i++) {
			grid.performItemClick(null, i, i);
			assertCamera(lastStarted(), SharePlatform.values()[i]);
		}
	}
}
