/*
 * Starts an update check on click when the device has a network connection, and otherwise shows a
 * short network-error toast.
 */
package com.bravavik.netkey.activity;

import android.view.View;

import com.bravavik.netkey.R;
import com.bravavik.netkey.http.NetworkHelper;
import com.bravavik.netkey.utils.CustomToast;

class AboutSubmitListener implements View.OnClickListener {

	final AboutActivity activity;
	AboutSubmitListener(AboutActivity activity) {this.activity = activity;}

	@Override
	public void onClick(View v) {
		NetworkHelper helper = new NetworkHelper(activity);

		if (!helper.hasNetworkConnection()) {
			CustomToast.makeText(activity,
					activity.getString(R.string.neteeror), CustomToast.Duration.SHORT).show();
		} else {
			try {
				// The loading indicator is shown only if checkUpdate returns without throwing; on
				// an exception only the stack trace is printed and no loading appears.
				helper.checkUpdate(activity.updater);

				activity.showLoading();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
