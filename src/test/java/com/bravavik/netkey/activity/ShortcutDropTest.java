/*
 * Runs drag and drop on the manager's grids without real gestures. A long press goes through the
 * grid's long-click listener, then the private drop listener is called with a rectangle centred on
 * a screen point. Results are read back from the page's database and from the redrawn buttons. A
 * test must start the manager, and for app grids show the phone tab, before reading a grid, so its
 * children exist.
 */
package com.bravavik.netkey.activity;

import static com.bravavik.netkey.activity.ManagerTest.app;
import static com.bravavik.netkey.activity.ManagerTest.button;
import static com.bravavik.netkey.activity.ManagerTest.installApps;
import static com.bravavik.netkey.activity.ManagerTest.resId;
import static com.bravavik.netkey.activity.ManagerTest.startManager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bravavik.netkey.R;
import com.bravavik.netkey.ShadowSandboxAuthority;
import com.bravavik.netkey.model.FastKeyInfo;
import com.bravavik.netkey.model.TaskInfo;
import com.bravavik.netkey.view.DragGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * Set a shortcut: a long press on an app or key of a manager grid starts a drag
 * (DragStartLongClickListener, DragGridView), its drop on one of the four buttons
 * (DragDropListener) stores the slot in ShortPackageInfo and redraws that button. Then the rule:
 * a fast key is stored by id, a drop beside the buttons changes nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSandboxAuthority.class)
public class ShortcutDropTest {

	/** Long-presses item position of the grid, then drops it with its centre at (x, y) on screen. */
	private static void dragAndDrop(DragGridView grid, int position, int x, int y) {
		// A GridView has children only for its visible items, so the child index is position minus
		// the first visible position. For example, position 2 with first visible 0 is child 2.
		View item = grid.getChildAt(position - grid.getFirstVisiblePosition());
		// The listener must return true and leave the grid in dragging state, or no drop listener
		// work follows.
		assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, item, position, position));
		assertTrue(grid.dragging);
		DragGridView.DropListener drop = ReflectionHelpers.getField(grid, "dropListener");
		// The drop rectangle is 40 x 40 around (x, y). For example, (300, 500) gives Rect(280,
		// 480, 320, 520).
		drop.onDrop(position, new Rect(x - 20, y - 20, x + 20, y + 20), grid.getItems());
	}

	private static String slots(AppManagerActivity page) {
		// Serialises every stored slot as "position=package/type " in database order, so two
		// snapshots can be compared as strings.
		StringBuilder all = new StringBuilder();
		for (TaskInfo slot : page.database.getAllShortPackages()) {
			all.append(slot.getPosition()).append('=').append(slot.getPackageName()).append('/').append(slot.getShortType()).append(' ');
		}
		return all.toString();
	}

	private static int[] centre(View view) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		return new int[] { at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2 };
	}

	@Test
	public void dropAppOnButton() throws Exception {
		installApps(0, 3);
		AppManagerActivity page = startManager();
		((ManagerActivity) page.getParent()).findViewById(R.id.rb_fastphone).performClick();
		ManagerTest.idle();
		// With 3 apps plus the app's own launcher, page 0 holds 4 items, so index 2 exists.
		DragGridView apps = (DragGridView) ((ViewGroup) page.findViewById(R.id.app_viewpager_phone)).getChildAt(0);
		ResolveInfo dragged = (ResolveInfo) apps.getItems().get(2);

		// Records the button's earlier icon, so the checks after the drop show a change.
		assertEquals(R.drawable.ic_launcher, resId(button(page, 2).getCompoundDrawables()[1]));
		int[] at = centre(button(page, 2));
		dragAndDrop(apps, 2, at[0], at[1]);

		TaskInfo slot = page.database.getShortPackageByPosition(2);
		assertEquals(dragged.activityInfo.packageName, slot.getPackageName());
		assertEquals(dragged.activityInfo.name, slot.getClassName());
		// An app is stored with shortType 0 and state 0. A key is stored with shortType 1.
		assertEquals(0, slot.getShortType());
		assertEquals(0, slot.getState());
		Button shown = button(page, 2);
		assertEquals(resId(dragged.loadIcon(app().getPackageManager())), resId(shown.getCompoundDrawables()[1]));
		assertEquals(dragged.loadLabel(app().getPackageManager()).toString(), shown.getText().toString());
	}

	@Test
	public void keyStoredByIdAndMissChangesNothing() throws Exception {
		AppManagerActivity page = startManager();
		DragGridView keys = (DragGridView) page.fastPager.getChildAt(0);
		int wifi = -1;
		// The key is found by its Chinese name. If it is missing, wifi stays -1 and the drag
		// fails.
		for (int i = 0; i < keys.getItems().size(); i++) {
			if ("一键WiFi".equals(((FastKeyInfo) keys.getItems().get(i)).getFastKeyChinese())) {
				wifi = i;
			}
		}

		int[] at = centre(button(page, 1));
		dragAndDrop(keys, wifi, at[0], at[1]);
		TaskInfo slot = page.database.getShortPackageByPosition(1);
		// A key is stored by its id, here "3", in the package name field.
		assertEquals("3", slot.getPackageName());
		assertEquals(1, slot.getShortType());
		assertEquals(R.drawable.fasticon_wifi, resId(button(page, 1).getCompoundDrawables()[1]));
		assertEquals(app().getString(R.string.fast_wifi), button(page, 1).getText().toString());

		// Dropped below the buttons, over the key grid itself: no slot changes.
		String before = slots(page);
		int[] grid = centre(keys);
		// The drop rectangle sits on the grid, beside all four buttons.
		dragAndDrop(keys, 0, grid[0], grid[1]);
		assertEquals(before, slots(page));
		assertEquals(app().getString(R.string.fast_wifi), button(page, 1).getText().toString());
	}

	@Test
	public void cancelledDragTakesTheCopyAway() throws Exception {
		AppManagerActivity page = startManager();
		DragGridView keys = (DragGridView) page.fastPager.getChildAt(0);
		View item = keys.getChildAt(0);
		// The down event comes before the long press, so the grid has a touch point to place the
		// dragged copy at.
		keys.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, item.getLeft() + 5, item.getTop() + 5, 0));
		assertTrue(keys.getOnItemLongClickListener().onItemLongClick(keys, item, 0, 0));
		// The dragged copy lives in the private dragImage field and is added as a separate window.
		View copy = ReflectionHelpers.getField(keys, "dragImage");
		ShadowWindowManagerImpl windows = Shadow.extract(page.getSystemService(Context.WINDOW_SERVICE));
		assertTrue(windows.getViews().contains(copy));

		// The system takes the gesture away, e.g. when the focus moves on.
		keys.dispatchTouchEvent(MotionEvent.obtain(0, 600, MotionEvent.ACTION_CANCEL, item.getLeft() + 5, item.getTop() + 5, 0));
		// CANCEL must remove the copy window and end the drag. Otherwise the copy would stay on
		// screen.
		assertFalse(windows.getViews().contains(copy));
		assertFalse(keys.dragging);
	}
}
