/*
 * Click handler that passes the guide activity, as its context, to DeviceUtils.rebootDelayed; the
 * clicked view itself is ignored.
 */
package com.bravavik.netkey.activity;

import android.view.View;

import com.bravavik.netkey.utils.DeviceUtils;

class GuideClickListener implements View.OnClickListener {
    final GuideActivity guideActivity;

    GuideClickListener(GuideActivity activity) {
        this.guideActivity = activity;
    }

    @Override
    public void onClick(View v) {
        DeviceUtils.rebootDelayed(guideActivity);
    }
}
