/*
 * Opens a vendor-specific settings page chosen by the RebootActivity's romModel string, with every
 * comparison ignoring case; a model that matches none of the listed values does nothing.
 */
package com.bravavik.netkey.activity;

import android.view.View;
import android.widget.Toast;

import com.bravavik.netkey.R;
import com.bravavik.netkey.utils.DeviceUtils;

class RebootClickListener implements View.OnClickListener {

	final RebootActivity activity;

	RebootClickListener(RebootActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		// This check stands apart from the else-if chain below, so after its helper runs the chain
		// is still tested, and it matches none of its values.
		if (activity.romModel.equalsIgnoreCase("_EmotionUI_2.3")) {
			DeviceUtils.openEmui23Settings(activity);
		}

		if (activity.romModel.equalsIgnoreCase("_EmotionUI_3.0")
				|| activity.romModel.equalsIgnoreCase("_EmotionUI_3.0.5")
				|| activity.romModel
						.equalsIgnoreCase("_EmotionUI_3.1")) {
			// Only this helper is guarded; if it throws, a short toast with the reboot title
			// string is shown instead.
			try {
				DeviceUtils.openEmui3Settings(activity);
			} catch (Exception e) {
				Toast.makeText(activity,
						activity.getString(R.string.reboot_title_small),
						Toast.LENGTH_SHORT).show();
			}
		} else if (activity.romModel.equalsIgnoreCase("Xiaomi_V6")
				|| activity.romModel.equalsIgnoreCase("alps_V6")) {

			DeviceUtils.openV6Settings(activity);
		} else if (activity.romModel.equalsIgnoreCase("Xiaomi_V5")) {
			DeviceUtils.openMiuiV5Settings(activity,
					activity.getPackageName());
		} else if (activity.romModel.equalsIgnoreCase("Flyme")) {
			DeviceUtils.openFlymeSettings(activity);
		}
	}
}
