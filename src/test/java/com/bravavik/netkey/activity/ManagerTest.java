/*
 * Drives the manager screen under Robolectric: a test installs fake packages into the shadow
 * package manager, starts ManagerActivity through Host, runs the main looper, then checks the
 * views of the AppManagerActivity page. Packages must be installed before startManager, because
 * the page builds its app pages from the installed launchers, and a later install is picked up
 * only by a package broadcast or a fresh start. The page keeps a parent link to the manager, so a
 * test can reach the manager's tabs and window from the page. The static helpers are imported by
 * the other tests in this package.
 */
package com.bravavik.netkey.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import com.bravavik.netkey.Host;
import com.bravavik.netkey.R;
import com.bravavik.netkey.ShadowSandboxAuthority;
import com.bravavik.netkey.database.DatabaseHelper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDrawable;
import org.robolectric.util.ReflectionHelpers;

/**
 * The manager home: ManagerActivity started as Android starts it, hosting AppManagerActivity
 * as page "A". Then the rules it rests on: the icon size by display and model, pages of 12
 * launcher apps and fast keys with their dots, and a package change rebuilding the app pages.
 * Also holds the start-up helpers of the other manager tests in this package.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSandboxAuthority.class)
public class ManagerTest {

	/** Starts the manager behind the licence check; returns its page "A". */
	static AppManagerActivity startManager() throws Exception {
		Host.fresh();
		Host.device();
		Host.localActivityHost();
		Host.activated();
		ManagerActivity manager = Host.launch(ManagerActivity.class, null);
		// Idling runs the main-looper work that the launch posted before
		// AppManagerActivity.instance is read. Reading that field earlier could return nothing.
		idle();
		AppManagerActivity page = AppManagerActivity.instance;
		// The host's part: LocalActivityManager gives page "A" the manager as its parent.
		shadowOf(page).setParent(manager);
		return page;
	}

	static void idle() {
		// Runs only the tasks due now, without moving the clock. Tests that need delayed work,
		// such as the banner or the back-press window, use idleFor instead.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Installs an app with one activity that answers the filter. */
	static void install(String pkg, String label, IntentFilter filter) throws Exception {
		// The label goes in as nonLocalizedLabel on both the package and the activity, so
		// loadLabel returns it without any resources. The activity is named pkg + ".Main", for
		// example org.example.app3.Main, and the filter is bound to it, so launcher or share
		// queries resolve to it.
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app().getPackageManager()).installPackage(info);
		ComponentName activity = new ComponentName(pkg, pkg + ".Main");
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(activity).nonLocalizedLabel = label;
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(activity, filter);
	}

	/** Installs count launcher apps org.example.app0.. (the app's own launcher makes one more). */
	static void installApps(int from, int count) throws Exception {
		// Covers from to from + count - 1. For example, installApps(11, 1) installs only
		// org.example.app11, which continues the numbering after an earlier installApps(0, 11).
		for (int i = from; i < from + count; i++) {
			IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
			launcher.addCategory(Intent.CATEGORY_LAUNCHER);
			install("org.example.app" + i, "App " + i, launcher);
		}
	}

	/** The last activity started; the ones before it are dropped. */
	static Intent lastStarted() {
		// Drains Host's queue of started intents and returns null if it was empty. Tests also call
		// it just to empty the queue, so the next nextStarted() belongs to the action that
		// follows.
		Intent last = null;
		for (Intent next = Host.nextStarted(); next != null; next = Host.nextStarted()) {
			last = next;
		}
		return last;
	}

	static int resId(Drawable drawable) {
		return ((ShadowDrawable) Shadow.extract(drawable)).getCreatedFromResId();
	}

	static Button button(AppManagerActivity page, int slot) {
		return page.menuButtons.get(slot);
	}

	/**
	 * Enabled marks the lit dot. Returns its index, or -1 if none is lit, and fails if a second
	 * enabled dot is found.
	 */
	static int lit(ViewGroup dots) {
		int lit = -1;
		for (int i = 0; i < dots.getChildCount(); i++) {
			if (dots.getChildAt(i).isEnabled()) {
				assertEquals("one dot lit", -1, lit);
				lit = i;
			}
		}
		return lit;
	}

	static int gridSize(ViewGroup pager, int page) {
		// Each child of a pager is taken to be a GridView, and its adapter count is the number of
		// items on that page.
		return ((GridView) pager.getChildAt(page)).getAdapter().getCount();
	}

	@Test
	public void managerHome() throws Exception {
		installApps(0, 12);
		// A device that was last touched: in touch mode, where no view takes focus by itself.
		new Instrumentation().setInTouchMode(true);
		AppManagerActivity page = startManager();
		ManagerActivity manager = (ManagerActivity) page.getParent();

		// Each tab swaps which layout is visible on the page. menuLayout is set INVISIBLE rather
		// than GONE, so it still keeps its space.
		manager.findViewById(R.id.rb_fastphone).performClick();
		assertEquals(View.VISIBLE, page.phoneLayout.getVisibility());
		assertEquals(View.GONE, page.yijianLayout.getVisibility());
		assertEquals(View.INVISIBLE, page.menuLayout.getVisibility());
		manager.findViewById(R.id.rb_fastset).performClick();
		assertEquals(View.VISIBLE, page.menuLayout.getVisibility());
		assertEquals(View.GONE, page.phoneLayout.getVisibility());
		manager.findViewById(R.id.rb_fastkey).performClick();
		assertEquals(View.VISIBLE, page.yijianLayout.getVisibility());
		assertEquals(View.INVISIBLE, page.menuLayout.getVisibility());

		// The 16 top-level fast keys of the database: pages of 12, one dot a page, the first lit.
		assertEquals(2, page.fastPager.getChildCount());
		// 16 keys at 12 a page gives ceil(16 / 12) = 2 pages, holding 12 and 4 keys.
		assertEquals(12, gridSize(page.fastPager, 0));
		assertEquals(4, gridSize(page.fastPager, 1));
		assertEquals(2, page.gridPageDots.getChildCount());
		assertEquals(0, lit(page.gridPageDots));

		// 12 installed apps and the app's own launcher: two pages of apps, two dots.
		ViewGroup apps = page.findViewById(R.id.app_viewpager_phone);
		ViewGroup appDots = page.findViewById(R.id.page_circle_num_phone);
		// 12 installed apps plus the app's own launcher make 13, split into 12 on page 0 and 1 on
		// page 1.
		assertEquals(2, apps.getChildCount());
		assertEquals(1, gridSize(apps, 1));
		assertEquals(2, appDots.getChildCount());
		assertEquals(0, lit(appDots));

		// The banner moves on every 3 s and its dot follows.
		int first = page.bannerPager.getCurrentItem();
		assertEquals(0, lit(page.pointGroup));
		// Advancing the clock 3 s lets the scheduled banner step run once. The item is compared
		// against first, which need not be 0, while the dot index goes 0, 1, 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(first + 1, page.bannerPager.getCurrentItem());
		assertEquals(1, lit(page.pointGroup));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(first + 2, page.bannerPager.getCurrentItem());
		assertEquals(2, lit(page.pointGroup));

		// The four buttons show the stored slots: this app, the settings app (not installed), the
		// contacts app (not installed) and the flashlight key 8.
		assertEquals(4, page.menuButtons.size());
		assertEquals(app().getString(R.string.app_name), button(page, 0).getText().toString());
		// Index 1 of getCompoundDrawables is the top drawable. Slot 1 falls back to ic_launcher
		// and the no_define text because its stored app is not installed.
		assertEquals(R.drawable.ic_launcher, resId(button(page, 1).getCompoundDrawables()[1]));
		assertEquals(app().getString(R.string.no_define), button(page, 1).getText().toString());
		assertEquals(R.drawable.fasticon_light, resId(button(page, 3).getCompoundDrawables()[1]));
		assertEquals(app().getString(R.string.fast_light), button(page, 3).getText().toString());

		// Back pressed on the manager's window once warns; again within 3 s leaves for home.
		lastStarted();
		pressBack(manager);
		assertFalse(manager.isFinishing());
		assertEquals(app().getString(R.string.once_more_exit), Host.toastText());
		// 2 s keeps the second press inside the 3 s window, so it exits instead of warning again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		pressBack(manager);
		assertTrue(page.isFinishing());
		Intent home = lastStarted();
		assertNotNull(home);
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}

	/** A BACK key press as the window delivers it: down, then up. */
	private static void pressBack(ManagerActivity manager) {
		// Sends the key through the decor view, so the window's own key dispatch reaches the
		// activity. Both down and up are sent, then the looper is idled so posted work runs.
		View window = manager.getWindow().getDecorView();
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/** The size of the menu icons: iconSize - 30 on a side. */
	private static int iconSizeOn(String qualifiers, String model) throws Exception {
		// Qualifiers and model are set before the start, so the new page is built for that
		// display. Button 3 holds the flashlight key, whose icon is set to iconSize - 30. For
		// example, a width of 66 gives back 96.
		RuntimeEnvironment.setQualifiers(qualifiers);
		ShadowBuild.setModel(model);
		AppManagerActivity page = startManager();
		return button(page, 3).getCompoundDrawables()[1].getBounds().width() + 30;
	}

	@Test
	public void iconSizeByDisplayAndModel() throws Exception {
		// Resolution tiers.
		assertEquals(96, iconSizeOn("w320dp-h470dp-mdpi", "robolectric"));
		assertEquals(96, iconSizeOn("w360dp-h640dp-xhdpi", "robolectric"));
		assertEquals(128, iconSizeOn("w540dp-h800dp-xhdpi", "robolectric"));
		assertEquals(128, iconSizeOn("w540dp-h960dp-xhdpi", "robolectric"));
		assertEquals(150, iconSizeOn("w640dp-h960dp-xhdpi", "robolectric"));
		// Density 3 overrides the tiers; a model overrides both, longer prefixes first.
		assertEquals(128, iconSizeOn("w240dp-h400dp-xxhdpi", "robolectric"));
		assertEquals(150, iconSizeOn("w640dp-h960dp-xhdpi", "vivo X5"));
		assertEquals(146, iconSizeOn("w360dp-h640dp-xxhdpi", "MX4 Pro"));
		assertEquals(110, iconSizeOn("w360dp-h640dp-xxhdpi", "MX4"));
		assertEquals(96, iconSizeOn("w360dp-h640dp-xxhdpi", "M355"));
		assertEquals(76, iconSizeOn("w360dp-h640dp-xxhdpi", "m1 metal"));
		assertEquals(172, iconSizeOn("w360dp-h640dp-xxhdpi", "SM-G920F"));
	}

	private static void swipeLeft(View pager) {
		// A synthetic drag from w - 10 to x = 10 along y = 20, over 120 ms. It needs a laid-out
		// pager: with a width of 0 the points would not move left.
		long t = SystemClock.uptimeMillis();
		int w = pager.getWidth();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 10, 20, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, w / 2, 20, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 20, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 10, 20, 0));
		idle();
	}

	@Test
	public void pagesOfTwelveWithDots() throws Exception {
		// 11 apps and the app's own launcher fill one page exactly.
		installApps(0, 11);
		AppManagerActivity page = startManager();
		ViewGroup apps = page.findViewById(R.id.app_viewpager_phone);
		assertEquals(1, apps.getChildCount());
		assertEquals(12, gridSize(apps, 0));
		assertEquals(1, ((ViewGroup) page.findViewById(R.id.page_circle_num_phone)).getChildCount());

		// A swipe to the second fast-key page lights its dot.
		swipeLeft(page.fastPager);
		assertEquals(1, lit(page.gridPageDots));

		// NX601 takes 20 a page: 13 apps and the 16 fast keys fit on one page each.
		installApps(11, 1);
		ShadowBuild.setModel("NX601J");
		// The second start reads the package list again, so app11, installed just above, is
		// counted without any broadcast. That makes 12 apps plus the app's own launcher, 13 in
		// all.
		page = startManager();
		apps = page.findViewById(R.id.app_viewpager_phone);
		assertEquals(1, apps.getChildCount());
		assertEquals(13, gridSize(apps, 0));
		assertEquals(1, page.fastPager.getChildCount());
		assertEquals(16, gridSize(page.fastPager, 0));
		assertEquals(1, page.gridPageDots.getChildCount());
	}

	@Test
	public void packageChangeRebuildsAppPages() throws Exception {
		installApps(0, 11);
		AppManagerActivity page = startManager();
		ViewGroup apps = page.findViewById(R.id.app_viewpager_phone);
		ViewGroup appDots = page.findViewById(R.id.page_circle_num_phone);

		// A changed package rebuilds the pages in place: still one page, one dot.
		app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_CHANGED, Uri.parse("package:org.example.app0")));
		// Idling lets the package receiver run before the pager is checked.
		idle();
		assertEquals(1, apps.getChildCount());
		assertEquals(1, appDots.getChildCount());

		// A new app is read into the list: the 13th launcher opens a second page.
		installApps(11, 1);
		// The package is installed before the broadcast, so the re-read it triggers finds 13
		// launchers: 12 on page 0 and 1 on page 1.
		app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.app11")));
		idle();
		assertEquals(2, apps.getChildCount());
		assertEquals(2, appDots.getChildCount());
		assertEquals(1, gridSize(apps, 1));
	}
}
