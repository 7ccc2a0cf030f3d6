/*
 * Launches CaptureActivity for a result from the held ActivateActivity, so the scanner's reply
 * comes back to that activity rather than to this listener.
 */
package com.bravavik.netkey.activity;

import android.content.Intent;
import android.view.View;

/**
 * Scan button: opens the QR scanner for a result. ActivateActivity.onActivityResult reads the
 * scanned text from the "result" extra of a RESULT_OK reply.
 */
class ScanClickListener implements View.OnClickListener {

	final ActivateActivity activity;

	ScanClickListener(ActivateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, CaptureActivity.class);
		// Request code 0 is what comes back with the scanner's reply.
		activity.startActivityForResult(intent, 0);
	}
}
