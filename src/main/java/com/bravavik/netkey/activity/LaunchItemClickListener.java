/*
 * Turns a tap on list item 0 to 3 into a launch of one shared intent from the activity's parent.
 * The result reaches the parent tagged with a request code, and other positions start nothing.
 */
package com.bravavik.netkey.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class LaunchItemClickListener implements AdapterView.OnItemClickListener {
    final AppManagerActivity activity;
    final Intent intent;

    LaunchItemClickListener(AppManagerActivity activity, Intent intent) {
        this.activity  = activity;
        this.intent = intent;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The request code equals the position, e.g. item 3 gives 3;
        // ExtendedLaunchItemClickListener uses 16 to 19, so the two sets never overlap.
        switch (position) {
        case 0:
            try {
                // A failed launch is caught and printed, so the tap has no visible effect. One
                // example is getParent returning null when the activity is not embedded.
                activity.getParent().startActivityForResult(intent, 0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            break;
        case 1:
            try {
                activity.getParent().startActivityForResult(intent, 1);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            break;
        case 2:
            try {
                activity.getParent().startActivityForResult(intent, 2);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            break;
        case 3:
            try {
                activity.getParent().startActivityForResult(intent, 3);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            break;
        }
    }
}
