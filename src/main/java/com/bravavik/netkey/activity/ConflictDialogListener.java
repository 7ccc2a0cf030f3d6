/*
 * Finishes the given MainActivity on every click; it does not touch the dialog or the conflicting
 * app, and the clicked view is not used.
 */
package com.bravavik.netkey.activity;

import android.view.View;

/**
 * Confirm button of the conflict dialog: the app cannot run beside the conflicting app, so the
 * splash screen is finished. The dialog is a local of showConflictDialog and belongs to this
 * screen's window, so it is closed with it.
 */
class ConflictDialogListener implements View.OnClickListener {

	final MainActivity activity;

	ConflictDialogListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
