/*
 * Finds the slot from the clicked button's index in menuButtons, reads the slot's TaskInfo and
 * walks a chain of checks; each success returns at once, and every other path ends at the single
 * prompt toast at the bottom. Fast keys are looked up by the id that DragDropListener stores as
 * the slot's package name.
 */
package com.bravavik.netkey.activity;

import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.view.View;

import com.bravavik.netkey.R;
import com.bravavik.netkey.model.FastKeyInfo;
import com.bravavik.netkey.model.TaskInfo;
import com.bravavik.netkey.utils.CustomToast;
import com.bravavik.netkey.utils.DeviceUtils;
import com.bravavik.netkey.utils.QuickActions;

/**
 * A click on one of the four shortcut buttons runs what its slot holds, as a tap on that edge
 * zone does: an app (short type 0) is launched; a fast key (short type 1) starts its intent when
 * it is an intent key (type 0), shares when it is a share key (parent 14), and otherwise runs as
 * in the fast key grid. An empty slot, an app that is gone or a missing key shows the prompt to
 * set the shortcut.
 */
class MenuButtonClickListener implements View.OnClickListener {

	final AppManagerActivity activity;

	MenuButtonClickListener(AppManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Button i of menuButtons shows slot (position) i.
		TaskInfo shortcut = activity.database.getShortPackageByPosition(activity.menuButtons.indexOf(v));
		if (shortcut != null && !TextUtils.isEmpty(shortcut.getPackageName())) {
			if (shortcut.getShortType() == 0) {
				// A null result falls through to the prompt.
				ResolveInfo app = DeviceUtils.findLaunchActivity(shortcut, activity);
				if (app != null) {
					DeviceUtils.launchApp(activity, app);
					return;
				}
			} else if (shortcut.getShortType() == 1) {
				try {
					// Example: a package name of "5" loads key 5; a non-numeric value throws, is
					// caught below and ends at the prompt.
					FastKeyInfo key = activity.database.getFastKeyById(Integer.parseInt(shortcut.getPackageName()));
					if (key != null) {
						if (key.getFastKeyType() == 0) {
							// An intent key without an intent also ends at the prompt.
							if (key.getIntent() != null) {
								activity.startActivity(key.getIntent());
								return;
							}
						} else if (key.getParentId() == 14) {
							QuickActions.fastShare(key, activity);
							return;
						} else {
							FastKeyClickListener.runKey(activity, key);
							return;
						}
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		CustomToast.makeText(activity, activity.getString(R.string.prompt_set_short_icon), CustomToast.Duration.SHORT).show();
	}
}
