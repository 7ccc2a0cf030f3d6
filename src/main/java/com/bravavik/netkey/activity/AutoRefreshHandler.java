/*
 * Pages the banner through a self-repeating message while the manager screen lives.
 */
package com.bravavik.netkey.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Banner auto-scroll: message 0 moves the banner one page on and posts itself again 3 s later,
 * until the screen is finishing.
 */
class AutoRefreshHandler extends Handler {

	final AppManagerActivity activity;

	AutoRefreshHandler(AppManagerActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0 && !activity.isFinishing()) {
			// The adapter wraps positions, so the next item always exists.
			activity.bannerPager.setCurrentItem(activity.bannerPager.getCurrentItem() + 1);
			// Each handled 0 posts the next, so one first message starts the loop; a second would
			// make the banner move twice every 3 s.
			sendEmptyMessageDelayed(0, 3000);
		}
	}
}
