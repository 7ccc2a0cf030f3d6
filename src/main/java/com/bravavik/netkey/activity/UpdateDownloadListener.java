/*
 * Queues the update download with the system DownloadManager and then closes the update screen;
 * when downloadUrl is null, a click does nothing.
 */
package com.bravavik.netkey.activity;

import android.app.DownloadManager;
import android.net.Uri;
import android.view.View;

import com.bravavik.netkey.channel.AppChannel;

import com.bravavik.netkey.R;
import com.bravavik.netkey.utils.CustomToast;

class UpdateDownloadListener implements View.OnClickListener {

	final UpdateActivity activity;

	UpdateDownloadListener(UpdateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The file name is the lower-cased channel name plus .apk; for example, channel CMZM saves
		// as cmzm.apk.
		String name = AppChannel.fromPackageName(activity.getPackageName()).name()
				.toLowerCase() + ".apk";
		if (activity.downloadUrl != null) {
			try {
				DownloadManager.Request request = new DownloadManager.Request(
						Uri.parse(activity.downloadUrl));
				// 设置允许使用的网络类型，这里是移动网络和wifi都可以
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
						| DownloadManager.Request.NETWORK_WIFI);
				request.setShowRunningNotification(true);
				// 在下载管理界面中显示
				request.setVisibleInDownloadsUi(true);
				// Saves into the app's external files directory, where a null type means its root,
				// under the name built above.
				request.setDestinationInExternalFilesDir(activity, null, name);

				System.out.println("url" + activity.downloadUrl);

				DownloadManager downloadManager = (DownloadManager) activity
						.getSystemService(activity.DOWNLOAD_SERVICE);

				// 将下载请求放入队列
				downloadManager.enqueue(request);
				// 关闭更新界面
				activity.finish();

			} catch (Exception e) {
				// Any failure while building or queuing the request shows a short failure toast
				// and leaves the update screen open.
				CustomToast.makeTextFromResource(activity,
						R.string.update_failed, CustomToast.Duration.SHORT).show();
			}
		}

	}
}
