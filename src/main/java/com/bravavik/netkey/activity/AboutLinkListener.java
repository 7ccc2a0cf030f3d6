/*
 * Hands the Weibo address to the system as an ACTION_VIEW intent, so whichever app handles the
 * link opens it; with no such app startActivity throws ActivityNotFoundException.
 */
package com.bravavik.netkey.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * The Weibo entry of the About screen: opens Weibo in the browser.
 */
class AboutLinkListener implements View.OnClickListener {

	/** Weibo's own address; the code names no account page. */
	private static final String WEIBO_SITE = "https://weibo.com/";

	final AboutActivity activity;

	AboutLinkListener(AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WEIBO_SITE)));
	}
}
