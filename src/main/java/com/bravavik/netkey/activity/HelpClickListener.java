/*
 * Starts Help on top of the given manager screen, with that activity as the launching context,
 * whichever view was clicked.
 */
package com.bravavik.netkey.activity;

import android.content.Intent;
import android.view.View;

/**
 * The help entry of the menu page: opens Help.
 */
class HelpClickListener implements View.OnClickListener {

	final AppManagerActivity activity;

	HelpClickListener(AppManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, Help.class));
	}
}
