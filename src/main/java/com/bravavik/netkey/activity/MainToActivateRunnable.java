/*
 * Runnable that switches from the main activity to ActivateActivity with the platform
 * slide-in-left and slide-out-right animations. It then finishes the main activity, so Back does
 * not return to it.
 */
package com.bravavik.netkey.activity;

import android.content.Intent;

class MainToActivateRunnable implements Runnable {
    final MainActivity mainActivity;

    MainToActivateRunnable(MainActivity activity) {
        this.mainActivity = activity;
    }

    @Override
    public void run() {
        Intent intent = new Intent(mainActivity, ActivateActivity.class);
        mainActivity.startActivity(intent);
        mainActivity.overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
        mainActivity.finish();
    }
}
