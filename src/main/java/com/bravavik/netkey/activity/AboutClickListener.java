/*
 * Starts AboutActivity on top of the manager screen it was given, using that activity as the
 * launching context; the clicked view is not consulted.
 */
package com.bravavik.netkey.activity;

import android.content.Intent;
import android.view.View;

/**
 * The about entry of the menu page: opens AboutActivity.
 */
class AboutClickListener implements View.OnClickListener {

	final AppManagerActivity activity;

	AboutClickListener(AppManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, AboutActivity.class));
	}
}
