/*
 * Maps a grid click to the key at the same index of its list and hands it to runKey, which is
 * static so MenuButtonClickListener runs stored keys the same way.
 */
package com.bravavik.netkey.activity;

import android.view.View;
import android.widget.AdapterView;

import com.bravavik.netkey.model.FastKeyInfo;
import com.bravavik.netkey.utils.QuickActions;

import java.util.List;

/**
 * A click on a fast key runs it. A group key opens its drawer (1 arrive, 6 SOS, 10 quick dial,
 * 14 share); any other key runs the quick action named by its label.
 */
class FastKeyClickListener implements AdapterView.OnItemClickListener {

	final AppManagerActivity activity;
	final List<FastKeyInfo> keys;

	FastKeyClickListener(AppManagerActivity activity, List<FastKeyInfo> keys) {
		this.activity = activity;
		this.keys = keys;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		runKey(activity, keys.get(position));
	}

	/**
	 * Runs a top-level key on the manager screen: the group ids open their drawers, every other
	 * key is dispatched by label text.
	 */
	static void runKey(AppManagerActivity activity, FastKeyInfo key) {
		// Example: a key with id 6 slides the SOS drawer open and runs no action; ids other than
		// 1, 6, 10 and 14 never open a drawer here.
		switch (key.getId()) {
		case 1:
			activity.arriveDrawer.animateOpen();
			break;
		case 6:
			activity.sosDrawer.animateOpen();
			break;
		case 10:
			activity.phoneDrawer.animateOpen();
			break;
		case 14:
			activity.shareDrawer.animateOpen();
			break;
		default:
			// Here the label, not the id, picks the action.
			QuickActions.runFastKeyAction(key.getFastKeyChinese(), activity);
			break;
		}
	}
}
