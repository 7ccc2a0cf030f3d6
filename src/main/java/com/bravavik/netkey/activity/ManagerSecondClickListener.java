package com.bravavik.netkey.activity;

import android.view.View;

/**
 * A click switches ManagerActivity to its phone tab.
 */
class ManagerSecondClickListener implements View.OnClickListener {
    final ManagerActivity managerActivity;

    ManagerSecondClickListener(ManagerActivity activity) {
        this.managerActivity = activity;
    }

    @Override
    public void onClick(View v) {
        managerActivity.selectPhoneTab();
    }
}
