package com.bravavik.netkey.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the activity's text fields in step with the two inputs after every edit.
 */
class FeedBackTextWatcher implements TextWatcher {
    final FeedBackActivity feedBackActivity;

    FeedBackTextWatcher(FeedBackActivity activity) {
        this.feedBackActivity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both fields are read again on each change, whichever input changed: feedbackText from
        // contentInput, contactInfo from contactInput.
        feedBackActivity.feedbackText = feedBackActivity.contentInput.getText().toString();
        feedBackActivity.contactInfo = feedBackActivity.contactInput.getText().toString();
    }
}
