/*
 * On click, starts ManagerActivity and finishes the RebootActivity, so going back does not return
 * to it.
 */
package com.bravavik.netkey.activity;

import android.content.Intent;
import android.view.View;

class RebootToManagerListener implements View.OnClickListener {

	final RebootActivity activity;

	RebootToManagerListener(RebootActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, ManagerActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}
}
