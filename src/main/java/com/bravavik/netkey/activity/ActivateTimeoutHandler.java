/*
 * Treats every message alike, whatever its what or arg1; the no-argument constructor binds it to
 * the creating thread's looper, so when built on the UI thread its work runs there.
 */
package com.bravavik.netkey.activity;

import android.os.Handler;
import android.os.Message;

import com.bravavik.netkey.R;
import com.bravavik.netkey.utils.CustomToast;

/**
 * A message here means the activation took too long: the progress dialog is hidden and the
 * failure is shown, leaving the screen open for another scan.
 */
class ActivateTimeoutHandler extends Handler {

	final ActivateActivity activity;

	ActivateTimeoutHandler(ActivateActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.hideProgress();
		CustomToast.makeTextFromResource(activity, R.string.activate_fail, 2000).show();
	}
}
