/*
 * Postpones building buttons and grids until the button container first draws, when views have
 * their sizes.
 */
package com.bravavik.netkey.activity;

import android.view.ViewTreeObserver;

import com.bravavik.netkey.R;

/**
 * Runs once, just before the first draw of the button container, when the screen is laid out:
 * builds the four shortcut buttons and fills the quick dial, SOS, share and arrive grids, then
 * removes itself.
 */
class InitialDrawListener implements ViewTreeObserver.OnPreDrawListener {

	final AppManagerActivity activity;

	InitialDrawListener(AppManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreDraw() {
		// Removed before the rebuilds, which change views and cause more draws, so it never runs
		// twice.
		activity.findViewById(R.id.layout_images).getViewTreeObserver().removeOnPreDrawListener(this);
		activity.refreshMenuButtons();
		activity.reloadPhoneGrid();
		activity.reloadSosGrid();
		activity.reloadShareGrid();
		activity.reloadArriveGrid();
		// true lets this draw proceed.
		return true;
	}
}
