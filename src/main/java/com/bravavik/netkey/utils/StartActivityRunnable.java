/*
 * Starts the stored intent from the stored activity with a slide-in-left, slide-out-right
 * transition, then finishes that activity. As a Runnable it can be posted to run later.
 */
package com.bravavik.netkey.utils;

import android.app.Activity;
import android.content.Intent;

final class StartActivityRunnable implements Runnable {

    final Activity activity;
    final Intent intent;

    StartActivityRunnable(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        activity.finish();
    }

}
