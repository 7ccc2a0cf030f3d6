/*
 * Calls selectSetTab on the ManagerActivity it holds whenever the view is clicked.
 */
package com.bravavik.netkey.activity;

import android.view.View;

class ManagerSetTabListener implements View.OnClickListener {

	final ManagerActivity activity;

	ManagerSetTabListener(ManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.selectSetTab();
	}
}
