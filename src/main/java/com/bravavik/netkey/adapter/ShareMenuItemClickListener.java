/*
 * Handles a tap on a share-menu row by starting CameraActivity with the row's platform and an
 * mbShare flag set to true. It does nothing once the adapter's activity has been collected.
 */
package com.bravavik.netkey.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.bravavik.netkey.AppConstants;
import com.bravavik.netkey.yijianfenxiang.CameraActivity;

class ShareMenuItemClickListener implements AdapterView.OnItemClickListener {
	final ShareMenuAdapter menuAdapter;

	ShareMenuItemClickListener(ShareMenuAdapter menuAdapter) {
		this.menuAdapter = menuAdapter;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		if (menuAdapter.activityRef.get() != null) {
			AppConstants.SharePlatform platform = menuAdapter.getPlatform(position);
			Intent intent = new Intent(menuAdapter.activityRef.get(), CameraActivity.class);
			// The enum is sent as a Serializable extra, since every Java enum is serializable.
			intent.putExtra("platform", platform);
			intent.putExtra("mbShare", true);
			menuAdapter.activityRef.get().startActivity(intent);
		}
	}
}
