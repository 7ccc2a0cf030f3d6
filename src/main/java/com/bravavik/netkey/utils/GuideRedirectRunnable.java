/*
 * Routes an activity at start-up. On first launch, as reported by DeviceUtils.isFirstLaunch, it
 * opens GuideActivity with a slide transition and finishes the current activity. Otherwise it
 * passes the activity to DeviceUtils.rebootDelayed.
 */
package com.bravavik.netkey.utils;

import android.app.Activity;
import android.content.Intent;

import com.bravavik.netkey.activity.GuideActivity;

final class GuideRedirectRunnable implements Runnable {

    final Activity activity;

    GuideRedirectRunnable(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (DeviceUtils.isFirstLaunch(activity)) {
            Intent intent = new Intent(activity, GuideActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            // Finishing right after the start removes the current screen from the back stack, so
            // back from the guide does not return to it.
            activity.finish();
        } else {
            DeviceUtils.rebootDelayed(activity);
        }
    }

}
