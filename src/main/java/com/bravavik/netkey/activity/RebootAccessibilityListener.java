/*
 * Opens the system accessibility settings screen on click; it is started from the RebootActivity,
 * which is not finished and so stays beneath it.
 */
package com.bravavik.netkey.activity;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

class RebootAccessibilityListener implements View.OnClickListener {

	final RebootActivity activity;

	RebootAccessibilityListener(RebootActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
		activity.startActivity(intent);
	}
}
