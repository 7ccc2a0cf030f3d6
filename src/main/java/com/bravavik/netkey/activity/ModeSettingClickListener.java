/*
 * Starts the ModeSetting screen when clicked. The AppManagerActivity it was built with serves as
 * both the Intent's context and the caller of startActivity.
 */
package com.bravavik.netkey.activity;

import android.content.Intent;
import android.view.View;

/**
 * The settings entry of the menu page: opens ModeSetting.
 */
class ModeSettingClickListener implements View.OnClickListener {

	final AppManagerActivity activity;

	ModeSettingClickListener(AppManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, ModeSetting.class));
	}
}
