/*
 * Click handler on the about screen that reacts to a network check. With a connection, it passes
 * aboutActivity.updater to checkUpdate; without one, it shows the network error toast.
 */
package com.bravavik.netkey.activity;

import android.view.View;

import com.bravavik.netkey.R;
import com.bravavik.netkey.http.NetworkHelper;
import com.bravavik.netkey.utils.CustomToast;

class UpdateCheckListener implements View.OnClickListener {
    final AboutActivity aboutActivity;

    UpdateCheckListener(AboutActivity activity) {
        this.aboutActivity = activity;
    }
    
    @Override
    public void onClick(View v) {
        NetworkHelper helper = new NetworkHelper(aboutActivity);
        if (!helper.hasNetworkConnection()) {
            CustomToast.makeText(aboutActivity, aboutActivity.getString(R.string.neteeror), CustomToast.Duration.SHORT).show();
        } else {
            try {
                // showLoading runs only if checkUpdate returns without throwing; an exception
                // skips it and is printed.
                helper.checkUpdate(aboutActivity.updater);
                aboutActivity.showLoading();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
