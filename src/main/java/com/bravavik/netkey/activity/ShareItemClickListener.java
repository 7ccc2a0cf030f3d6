/*
 * Looks up the share key at the clicked grid position in the activity's shareKeys list and passes
 * it, with the activity, to QuickActions.fastShare.
 */
package com.bravavik.netkey.activity;

import android.view.View;
import android.widget.AdapterView;

import com.bravavik.netkey.utils.QuickActions;

/**
 * A click on a key of the share grid runs that fast share: a snapshot handed to the key's
 * platform.
 */
class ShareItemClickListener implements AdapterView.OnItemClickListener {

	final AppManagerActivity activity;

	ShareItemClickListener(AppManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes shareKeys directly, so that list must stay in the same order as the
		// grid's items.
		QuickActions.fastShare(activity.shareKeys.get(position), activity);
	}
}
