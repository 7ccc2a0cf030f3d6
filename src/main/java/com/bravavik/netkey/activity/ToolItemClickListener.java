/*
 * Takes the clicked FastKeyInfo from the grid's adapter and hands its fastKeyChinese label to
 * QuickActions.runFastKeyAction.
 */
package com.bravavik.netkey.activity;

import android.view.View;
import android.widget.AdapterView;

import com.bravavik.netkey.model.FastKeyInfo;
import com.bravavik.netkey.utils.QuickActions;

/**
 * A click on a key of the arrive grid runs the quick action named by its label.
 */
class ToolItemClickListener implements AdapterView.OnItemClickListener {

	final AppManagerActivity activity;

	ToolItemClickListener(AppManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cast needs an adapter that holds FastKeyInfo items. The label, not the id, picks the
		// action.
		FastKeyInfo key = (FastKeyInfo) parent.getItemAtPosition(position);
		QuickActions.runFastKeyAction(key.getFastKeyChinese(), activity);
	}
}
