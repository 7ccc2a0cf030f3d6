/*
 * Calls showSharePopup on the ManagerActivity it holds whenever the view is clicked.
 */
package com.bravavik.netkey.activity;

import android.view.View;

class ManagerShareListener implements View.OnClickListener {

	final ManagerActivity activity;

	ManagerShareListener(ManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showSharePopup();
	}
}
