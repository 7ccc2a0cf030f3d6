/*
 * Dismisses the dialog whose button was clicked; neither the held RecordActivity nor the button id
 * is used.
 */
package com.bravavik.netkey.activity;

import android.content.DialogInterface;

class RecordDialogDismissListener implements DialogInterface.OnClickListener {

	final RecordActivity activity;

	RecordDialogDismissListener(RecordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
