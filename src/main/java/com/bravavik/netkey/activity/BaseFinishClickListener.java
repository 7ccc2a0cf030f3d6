/*
 * Click handler that finishes the activity given to its constructor, whatever view was clicked.
 */
package com.bravavik.netkey.activity;

import android.view.View;

class BaseFinishClickListener implements View.OnClickListener {
    final BaseActivity activity;

    BaseFinishClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
