/*
 * Dismisses the manager's share popup, refreshes its appMode from the package name, then shares to
 * the platform matching the clicked icon's id. The ids are the six icons that SharePopupWindow
 * wires to this listener; any other id only dismisses the popup.
 */
package com.bravavik.netkey.activity;

import android.view.View;

import com.bravavik.netkey.channel.AppChannel;

import com.bravavik.netkey.AppConstants;
import com.bravavik.netkey.R;
import com.bravavik.netkey.utils.DeviceUtils;

class ShareDialogClickListener implements View.OnClickListener {

	final ManagerActivity activity;

	ShareDialogClickListener(ManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.sharePopup.dismiss();
		this.activity.appMode = AppChannel.fromPackageName(this.activity.getPackageName());
		switch (v.getId()) {
		case R.id.iv_weixin:
			// Every platform is shared with the same arguments, true and null; only the platform
			// constant differs between cases.
			DeviceUtils.share(activity,
					AppConstants.SharePlatform.WEIXIN, true,
					null);
			break;
		case R.id.iv_sina:
			DeviceUtils.share(activity,
					AppConstants.SharePlatform.SINA, true, null);
			break;
		case R.id.iv_qzone:
			DeviceUtils.share(activity,
					AppConstants.SharePlatform.QZONE, true, null);
			break;
		case R.id.iv_friend:
			DeviceUtils.share(activity,
					AppConstants.SharePlatform.FRIEND, true, null);
			break;
		case R.id.iv_qq:
			DeviceUtils.share(activity,
					AppConstants.SharePlatform.QQ, true, null);
			break;
		case R.id.iv_tencent:
			DeviceUtils.share(activity,
					AppConstants.SharePlatform.TENCENT, true, null);
			break;
		default:
			break;
		}
	}
}
