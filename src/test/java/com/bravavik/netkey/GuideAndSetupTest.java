/*
 * Covers the first-run path: the three-page GuideActivity and the RebootActivity setup screen. The
 * guide test pages through the ViewPager and follows the delayed start to RebootActivity. The
 * setup test fakes an EMUI ROM and a denied app op through system-property and AppOpsManager
 * shadows. It then changes those conditions and cycles pause and resume so RebootActivity runs its
 * checks again. Host.nextStarted removes each intent it returns, so each assertion takes the
 * intent the previous click produced.
 */
package com.bravavik.netkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.bravavik.netkey.activity.GuideActivity;
import com.bravavik.netkey.activity.ManagerActivity;
import com.bravavik.netkey.activity.RebootActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The first-run guide (GuideActivity) and the setup checks (RebootActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class GuideAndSetupTest {
	/**
	 * Taken in setUp after Host.fresh, since Robolectric gives each test a new application.
	 */
	private Application app;

	@Before
	public void setUp() {
		Host.fresh();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void guidePagesThenStartGoesToSetup() throws Exception {
		GuideActivity guide = Host.launch(GuideActivity.class, null);
		ViewPager pager = guide.findViewById(R.id.viewpager_app);
		View start = guide.findViewById(R.id.iv_start);
		assertEquals(3, pager.getAdapter().getCount());
		// The start button stays hidden on pages 0 and 1 and appears only once index 2, the last
		// of the three pages, is selected.
		assertEquals(View.INVISIBLE, start.getVisibility());

		pager.setCurrentItem(1);
		assertEquals(View.INVISIBLE, start.getVisibility());
		pager.setCurrentItem(2);
		assertEquals("shown on the last page", View.VISIBLE, start.getVisibility());

		start.performClick();
		// Right after the click nothing has been started yet; the start is posted with a delay.
		assertNull("rebootDelayed waits", Host.nextStarted());
		final Intent[] next = new Intent[1];
		// The one-element array keeps the intent the lambda polled, because nextStarted removes it
		// and a second call would return the next one or null.
		assertTrue(Host.idleUntil(() -> (next[0] = Host.nextStarted()) != null, 3000));
		assertEquals(RebootActivity.class.getName(), next[0].getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	/**
	 * Reads a view's visibility by id, compared below with View.VISIBLE and View.GONE.
	 */
	private static int visibility(RebootActivity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	@Test
	public void setupSectionsHideAsChecksPassThenManager() throws Exception {
		// An EMUI 2.3 phone (on the ROM list) without the overlay permission or accessibility.
		ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_2.3");
		// Op 24 is set to MODE_ERRORED for this app's uid and package, the denied state the first
		// launch meets.
		AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
		int uid = app.getApplicationInfo().uid;
		shadowOf(appOps).setMode(24, uid, app.getPackageName(), AppOpsManager.MODE_ERRORED);

		// setup() runs create, start and resume, so the checks have already run when the
		// assertions read the views.
		ActivityController<RebootActivity> controller = Robolectric.buildActivity(RebootActivity.class).setup();
		RebootActivity reboot = controller.get();
		assertEquals(View.VISIBLE, visibility(reboot, R.id.bt_open));
		assertEquals(app.getString(R.string.reboot_huawei_flow_6x),
				((TextView) reboot.findViewById(R.id.tv_content_flow)).getText().toString());
		assertEquals(View.VISIBLE, visibility(reboot, R.id.tv_content_reboot));
		assertEquals(app.getString(R.string.reboot_huawei_reboot_6x),
				((TextView) reboot.findViewById(R.id.tv_content_reboot)).getText().toString());
		assertEquals(View.VISIBLE, visibility(reboot, R.id.bt_open3));
		// bt_reboot stays GONE while the first section shows and turns VISIBLE once the op is
		// allowed.
		assertEquals(View.GONE, visibility(reboot, R.id.bt_reboot));

		reboot.findViewById(R.id.bt_open).performClick();
		Intent settings = Host.nextStarted();
		// The first button's intent targets a component in com.huawei.systemmanager, in line with
		// the EMUI property set above.
		assertEquals("com.huawei.systemmanager", settings.getComponent().getPackageName());
		reboot.findViewById(R.id.bt_open3).performClick();
		assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, Host.nextStarted().getAction());

		// Back from the settings with the permission given: its section hides; the ROM list
		// applied to the first launch only.
		shadowOf(appOps).setMode(24, uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
		// Pause followed by resume makes RebootActivity run its checks again with the new op mode.
		controller.pause().resume();
		assertEquals(View.GONE, visibility(reboot, R.id.bt_open));
		assertEquals(View.GONE, visibility(reboot, R.id.tv_content_flow));
		assertEquals(View.GONE, visibility(reboot, R.id.tv_content_reboot));
		assertEquals(View.VISIBLE, visibility(reboot, R.id.bt_open3));
		assertEquals(View.VISIBLE, visibility(reboot, R.id.bt_reboot));
		// Accessibility is still off, so nothing is started and the screen stays open.
		assertNull(Host.nextStarted());
		assertFalse(reboot.isFinishing());

		// Accessibility turned on for this app: everything passes, on to the manager.
		Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
		// The value is colon-separated, with this app's service second after another package's
		// entry, and the test expects it to be found there.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
				"other.app/.Service:" + app.getPackageName() + "/.SuperTouchService");
		controller.pause().resume();
		// After this resume, the manager intent is the next queued start.
		Intent next = Host.nextStarted();
		assertNotNull(next);
		assertEquals(ManagerActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(reboot.isFinishing());
	}
}
