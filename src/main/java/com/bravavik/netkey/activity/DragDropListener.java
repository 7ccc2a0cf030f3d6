/*
 * Turns a drop into a stored shortcut: it finds the shortcut button under the dropped copy, builds
 * a TaskInfo for that slot from the dragged item, writes it through the activity's database and
 * redraws the buttons. It relies on menuButtons being in slot order and on items being the
 * dragging grid's data.
 */
package com.bravavik.netkey.activity;

import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.widget.Button;

import com.bravavik.netkey.model.FastKeyInfo;
import com.bravavik.netkey.model.TaskInfo;
import com.bravavik.netkey.view.DragGridView;

import java.util.List;

/**
 * Drop target of every manager grid. An item dropped on one of the four shortcut buttons is
 * stored in that slot (an app as package and class, short type 0; a fast key as its id, short
 * type 1), marked for upload (state 0), and the buttons are redrawn. A drop elsewhere changes
 * nothing.
 */
class DragDropListener implements DragGridView.DropListener {

	final AppManagerActivity activity;

	DragDropListener(AppManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDrop(int fromPosition, Rect rect, List<?> items) {
		// The slot is the button whose screen rect holds the centre of the dropped copy; button i
		// shows position i.
		int slot = -1;
		int[] location = new int[2];
		// Example: a copy centred at (300, 1500) goes to slot 2 when the third button spans x 240
		// to 360 and y 1450 to 1550; the first button that matches wins.
		for (int i = 0; i < activity.menuButtons.size(); i++) {
			Button button = activity.menuButtons.get(i);
			// Button rects are in screen coordinates, so rect must be too.
			button.getLocationOnScreen(location);
			Rect target = new Rect(location[0], location[1], location[0] + button.getWidth(),
					location[1] + button.getHeight());
			if (target.contains(rect.centerX(), rect.centerY())) {
				slot = i;
				break;
			}
		}
		if (slot == -1) {
			return;
		}

		TaskInfo shortcut = new TaskInfo();
		shortcut.setPosition(slot);
		shortcut.setState(0);
		Object item = items.get(fromPosition);
		if (item instanceof ResolveInfo) {
			ActivityInfo app = ((ResolveInfo) item).activityInfo;
			shortcut.setPackageName(app.packageName);
			shortcut.setClassName(app.name);
			shortcut.setShortType(0);
		} else if (item instanceof FastKeyInfo) {
			shortcut.setPackageName(String.valueOf(((FastKeyInfo) item).getId()));
			shortcut.setShortType(1);
		} else {
			return;
		}
		// Replaces whatever the slot held.
		activity.database.updateShortPackageByPosition(shortcut);
		activity.refreshMenuButtons();
	}
}
