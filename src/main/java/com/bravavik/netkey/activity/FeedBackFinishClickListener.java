/*
 * Click handler that closes the feedback activity given to its constructor; the clicked view is
 * not read.
 */
package com.bravavik.netkey.activity;

import android.view.View;

class FeedBackFinishClickListener implements View.OnClickListener {
    final FeedBackActivity feedBackActivity;

    FeedBackFinishClickListener(FeedBackActivity activity) {
        this.feedBackActivity = activity;
    }

    @Override
    public void onClick(View v) {
        feedBackActivity.finish();
    }
}
