/*
 * Calls selectKeyTab on the ManagerActivity given at construction for every click, whichever view
 * was clicked.
 */
package com.bravavik.netkey.activity;

import android.view.View;

/**
 * A click switches ManagerActivity to its key tab.
 */
class ManagerKeyTabListener implements View.OnClickListener {
    final ManagerActivity managerActivity;

    ManagerKeyTabListener(ManagerActivity activity) {
        this.managerActivity = activity;
    }

    @Override
    public void onClick(View v) {
        managerActivity.selectKeyTab();
    }
}
