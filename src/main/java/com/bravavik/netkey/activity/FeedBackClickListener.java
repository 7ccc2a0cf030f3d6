/*
 * Starts FeedBackActivity on top of the manager screen it was given, using that activity as the
 * context; the clicked view is not consulted.
 */
package com.bravavik.netkey.activity;

import android.content.Intent;
import android.view.View;

/**
 * The feedback entry of the menu page: opens FeedBackActivity.
 */
class FeedBackClickListener implements View.OnClickListener {

	final AppManagerActivity activity;

	FeedBackClickListener(AppManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, FeedBackActivity.class));
	}
}
