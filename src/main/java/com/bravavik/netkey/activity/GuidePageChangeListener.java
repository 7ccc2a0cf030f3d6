/*
 * Sets the visibility of the guide's start button from two pager callbacks. Page selection shows
 * it on a fixed page chosen by channel type. The scroll state callback shows it only once
 * scrolling has settled on the last guide image, using the position that onPageScrolled records.
 * Both write to the same button, so whichever callback runs last decides what is shown.
 */
package com.bravavik.netkey.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.bravavik.netkey.channel.AppChannel;

class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
    final GuideActivity guideActivity;

    GuidePageChangeListener(GuideActivity activity) {
        this.guideActivity = activity;
    }

    @Override
    public void onPageSelected(int page) {
        guideActivity.pageIndex = guideActivity.pager.getCurrentItem();
        // These five channel types show the button on page 1, and all other types on page 2. For
        // example, with DMZM, selecting page 2 hides it.
        if (guideActivity.appType == AppChannel.ChannelType.XYZM
                || guideActivity.appType == AppChannel.ChannelType.DMZM
                || guideActivity.appType == AppChannel.ChannelType.OCOZM
                || guideActivity.appType == AppChannel.ChannelType.ZCZM
                || guideActivity.appType == AppChannel.ChannelType.YMZM) {
            if (guideActivity.pageIndex == 1) {
                guideActivity.startButton.setVisibility(View.VISIBLE);
            } else {
                guideActivity.startButton.setVisibility(View.INVISIBLE);
            }
        } else {
            if (guideActivity.pageIndex == 2) {
                guideActivity.startButton.setVisibility(View.VISIBLE);
            } else {
                guideActivity.startButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Records the current position, which onPageScrollStateChanged compares against the last image.
        guideActivity.currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // With three guide images, only an idle state at position 2 shows the button; dragging or
        // settling hides it, even on the last page.
        if (guideActivity.currentPage == guideActivity.guideImages.length-1 && state == ViewPager.SCROLL_STATE_IDLE) {
            guideActivity.startButton.setVisibility(View.VISIBLE);
        } else {
            guideActivity.startButton.setVisibility(View.INVISIBLE);
        }
    }
}
