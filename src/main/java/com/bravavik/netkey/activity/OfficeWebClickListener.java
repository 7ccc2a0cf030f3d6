/*
 * Starts WebViewOfficeActivity from the stored AppManagerActivity. That activity both builds the
 * explicit Intent and launches it, and the clicked view is never read.
 */
package com.bravavik.netkey.activity;

import android.content.Intent;
import android.view.View;

/**
 * Banner picture click: opens the channel's official page in WebViewOfficeActivity.
 */
class OfficeWebClickListener implements View.OnClickListener {

	final AppManagerActivity activity;

	OfficeWebClickListener(AppManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, WebViewOfficeActivity.class));
	}
}
