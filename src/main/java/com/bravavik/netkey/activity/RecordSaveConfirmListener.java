/*
 * Handles the confirm button of RecordActivity's save dialog. It takes the output file from the
 * activity's recorderSurface and passes its absolute path to MediaScannerConnection.scanFile with
 * no MIME type and no callback. It then closes the dialog.
 */
package com.bravavik.netkey.activity;

import android.content.DialogInterface;
import android.media.MediaScannerConnection;

/**
 * Positive button of the save dialog: the recording already written by the surface is kept and
 * handed to the media scanner, so it shows in the gallery; then the dialog is dismissed.
 */
class RecordSaveConfirmListener implements DialogInterface.OnClickListener {

	final RecordActivity activity;

	RecordSaveConfirmListener(RecordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String path = activity.recorderSurface.getOutputFile().getAbsolutePath();
		// The scan runs asynchronously, so the dialog is dismissed without waiting for it to
		// finish.
		MediaScannerConnection.scanFile(activity, new String[] { path }, null, null);
		dialog.dismiss();
	}
}
