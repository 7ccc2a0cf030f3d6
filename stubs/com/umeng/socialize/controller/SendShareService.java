/*
 * Stand-in for the Umeng social SDK (the share service behind UMSocialService), not the real SDK.
 * A share is handed to Android's ACTION_SEND: to the platform's app when it is installed, else to
 * the system chooser.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.g;
import com.umeng.socialize.bean.m;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.io.File;

class SendShareService implements UMSocialService {
	/** Code handed to the listener when the share reached an app. */
	static final int CODE_SENT = 200;
	/** Code handed to the listener when no app could take the share. */
	static final int CODE_NO_APP = 404;

	private final m entity;
	private final SocializeConfig config = new SocializeConfig();
	private String shareText;
	private File shareImage;

	SendShareService(String descriptor) {
		this.entity = new m(descriptor);
	}

	@Override
	public SocializeConfig c() {
		return config;
	}

	@Override
	public void setShareContent(String text) {
		this.shareText = text;
	}

	@Override
	public void setShareImage(File image) {
		this.shareImage = image;
	}

	@Override
	public void postShare(Context context, g platform,
			SocializeListeners.SnsPostListener listener) {
		if (listener != null)
			listener.a();

		Intent send = new Intent(Intent.ACTION_SEND);
		if (shareText != null)
			send.putExtra(Intent.EXTRA_TEXT, shareText);
		if (shareImage != null) {
			send.setType("image/*");
			send.putExtra(Intent.EXTRA_STREAM, imageUri(context, shareImage));
			send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			send.setType("text/plain");
		}

		// The platform's own app takes the share when it is installed and accepts ACTION_SEND;
		// otherwise the user picks an app.
		Intent target = send;
		PackageManager pm = context.getPackageManager();
		if (platform != null) {
			send.setPackage(platform.appPackage);
			if (pm.queryIntentActivities(send, 0).isEmpty()) {
				send.setPackage(null);
				target = Intent.createChooser(send, null);
			}
		} else {
			target = Intent.createChooser(send, null);
		}
		if (!(context instanceof Activity))
			target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		int code;
		try {
			context.startActivity(target);
			code = CODE_SENT;
		} catch (ActivityNotFoundException e) {
			Log.w("SendShareService", "no app takes the share", e);
			code = CODE_NO_APP;
		}
		if (listener != null)
			listener.a(platform, code, entity);
	}

	/**
	 * A content Uri for the picture (it is added to the media store, so the receiving app may read
	 * it); the file's own Uri when the media store does not take it.
	 */
	private static Uri imageUri(Context context, File image) {
		try {
			String stored = MediaStore.Images.Media.insertImage(
					context.getContentResolver(), image.getAbsolutePath(),
					image.getName(), null);
			if (stored != null)
				return Uri.parse(stored);
		} catch (Exception e) {
			Log.w("SendShareService", "picture not added to the media store", e);
		}
		return Uri.fromFile(image);
	}
}
