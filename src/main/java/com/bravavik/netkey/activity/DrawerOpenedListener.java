/*
 * When the sliding drawer opens, this hides the activity's fastPager and gridPageDots. It uses
 * GONE rather than INVISIBLE, so both views also give up their layout space.
 */
package com.bravavik.netkey.activity;

import android.view.View;
import android.widget.SlidingDrawer;

class DrawerOpenedListener implements SlidingDrawer.OnDrawerOpenListener {
    final AppManagerActivity appManagerActivity;

    DrawerOpenedListener(AppManagerActivity activity) {
        this.appManagerActivity = activity;
    }

    @Override
    public void onDrawerOpened() {
        appManagerActivity.fastPager.setVisibility(View.GONE);
        appManagerActivity.gridPageDots.setVisibility(View.GONE);
    }
}
