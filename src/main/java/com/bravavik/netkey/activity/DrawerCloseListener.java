/*
 * Makes the activity's fastPager and gridPageDots visible on each close of the drawer it is set
 * on, whatever their state was, so the key pages return once the drawer is shut.
 */
package com.bravavik.netkey.activity;

import android.view.View;
import android.widget.SlidingDrawer;

/**
 * When the drawer closes, the fast pager and its page dots are shown again, undoing
 * DrawerOpenedListener.
 */
class DrawerCloseListener implements SlidingDrawer.OnDrawerCloseListener {

	final AppManagerActivity activity;
	final View drawerHandle;
	final View drawer;

	DrawerCloseListener(AppManagerActivity activity, View drawerHandle, View drawer) {
		this.activity = activity;
		this.drawerHandle = drawerHandle;
		this.drawer = drawer;
	}

	@Override
	public void onDrawerClosed() {
		activity.fastPager.setVisibility(View.VISIBLE);
		activity.gridPageDots.setVisibility(View.VISIBLE);
	}
}
