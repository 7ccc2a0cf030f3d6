/*
 * Calls selectPhoneTab on the ManagerActivity given at construction for every click, ignoring
 * which view was clicked.
 */
package com.bravavik.netkey.activity;

import android.view.View;

/**
 * A click switches ManagerActivity to its phone tab.
 */
class ManagerPhoneTabListener implements View.OnClickListener {
    final ManagerActivity managerActivity;

    ManagerPhoneTabListener(ManagerActivity activity) {
        this.managerActivity = activity;
    }

    @Override
    public void onClick(View v) {
        managerActivity.selectPhoneTab();
    }
}
