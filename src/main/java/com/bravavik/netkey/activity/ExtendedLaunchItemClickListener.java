/*
 * Turns a tap on list item 0 to 3 into a launch of one shared intent from the activity's parent.
 * The result then comes back to the parent with a request code that tells the items apart. Taps on
 * other positions do nothing.
 */
package com.bravavik.netkey.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class ExtendedLaunchItemClickListener implements AdapterView.OnItemClickListener {
    final AppManagerActivity activity;
    final Intent intent;

    ExtendedLaunchItemClickListener(AppManagerActivity activity, Intent intent) {
        this.activity  = activity;
        this.intent = intent;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The request code is 16 plus the position, e.g. item 2 gives 18. This keeps these codes
        // apart from the 0 to 3 that LaunchItemClickListener uses.
        switch (position) {
        case 0:
            try {
                activity.getParent().startActivityForResult(intent, 16);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            break;
        case 1:
            try {
                activity.getParent().startActivityForResult(intent, 17);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            break;
        case 2:
            try {
                activity.getParent().startActivityForResult(intent, 18);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            break;
        case 3:
            try {
                activity.getParent().startActivityForResult(intent, 19);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            break;
        }
    }
}
