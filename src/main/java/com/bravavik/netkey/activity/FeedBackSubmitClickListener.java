package com.bravavik.netkey.activity;

import android.view.View;
import android.widget.Toast;

import com.bravavik.netkey.AppConstants;
import com.bravavik.netkey.R;
import com.bravavik.netkey.http.NetworkHelper;

/**
 * Checks the typed text, then registers, logs in or submits, depending on the stored state.
 */
class FeedBackSubmitClickListener implements View.OnClickListener {
    final FeedBackActivity feedBackActivity;

    FeedBackSubmitClickListener(FeedBackActivity activity) {
        this.feedBackActivity = activity;
    }

    @Override
    public void onClick(View v) {
        NetworkHelper helper = new NetworkHelper(feedBackActivity);
        // feedbackText must be 4 to 400 characters long. Empty text gets its own message, and any
        // other length outside that range gets the limit message.
        if (feedBackActivity.feedbackText.isEmpty()
                || feedBackActivity.feedbackText.length() <= 3
                || feedBackActivity.feedbackText.length() >= 401) {
            if (feedBackActivity.feedbackText.isEmpty()) {
                Toast.makeText(feedBackActivity, feedBackActivity.getString(R.string.feedBack_contact_null),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(feedBackActivity, feedBackActivity.getString(R.string.feedBack_contact_limit),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            // Without a registration time, the device is registered. With one but an empty
            // sessionId, it logs in. Only then is the feedback submitted. All three report to
            // feedbackTask.
            if (!feedBackActivity.store.hasRegisterTime()) {
                helper.registerDevice(feedBackActivity.feedbackTask);
            } else {
                if (AppConstants.sessionId == null || AppConstants.sessionId.isEmpty()) {
                    helper.deviceLogin(feedBackActivity.feedbackTask);
                } else {
                    helper.submitFeedback(feedBackActivity.feedbackTask,
                            feedBackActivity.contactInfo, feedBackActivity.feedbackText);
                }
            }
        }
    }
}
