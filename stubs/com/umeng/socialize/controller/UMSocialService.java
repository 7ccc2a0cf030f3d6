/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize.controller.UMSocialService), not the real
 * SDK.
 */
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.g;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.io.File;

/**
 * One share service: holds the text and image to share and posts them to a platform.
 */
public interface UMSocialService {

	/** The service's settings. */
	SocializeConfig c();

	/** Text of the next share. */
	void setShareContent(String text);

	/** Picture of the next share; null shares the text alone. */
	void setShareImage(File image);

	/**
	 * Hands the text (and picture) to the platform's app through ACTION_SEND, or to the system
	 * chooser when that app is not installed. listener (may be null) hears a() first and
	 * a(platform, 200 or an error code, entity) once the share has been handed on or has failed.
	 */
	void postShare(Context context, g platform,
			SocializeListeners.SnsPostListener listener);
}
