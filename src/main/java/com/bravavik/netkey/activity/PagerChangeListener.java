/*
 * Keeps the banner's dot indicator in step with a ViewPager. On every page selection it reads the
 * children of the activity's pointGroup and enables only the one matching the page. The scroll
 * callbacks do nothing, so only a completed selection moves the dot.
 */
package com.bravavik.netkey.activity;

import android.support.v4.view.ViewPager;

/**
 * Banner page changes: the dot of the shown picture is enabled, the others disabled. The banner
 * shows its pictures in a loop, so the page index wraps over the dots.
 */
class PagerChangeListener implements ViewPager.OnPageChangeListener {

	final AppManagerActivity activity;

	PagerChangeListener(AppManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		// Six banner views hold three pictures twice, one dot each, so position % 3 is the dot.
		int count = activity.pointGroup.getChildCount();
		// With three dots, page 4 gives 4 % 3 = 1, so the second dot lights. The modulo needs at
		// least one child in pointGroup.
		int current = position % count;
		for (int i = 0; i < count; i++) {
			activity.pointGroup.getChildAt(i).setEnabled(i == current);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
