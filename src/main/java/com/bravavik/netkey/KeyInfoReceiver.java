/*
 * Receives broadcasts carrying a FastKeyInfo parcelable under the extra "FastKeyInfo" and turns
 * the key into an action: a share, the SOS screen, or a named quick action. Broadcasts with no
 * extras or no such parcelable are ignored. The service passed in is stored but not read here.
 */
package com.bravavik.netkey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bravavik.netkey.activity.ManagerActivity;
import com.bravavik.netkey.activity.SosActivity;
import com.bravavik.netkey.model.FastKeyInfo;
import com.bravavik.netkey.utils.CustomToast;
import com.bravavik.netkey.utils.QuickActions;

class KeyInfoReceiver extends BroadcastReceiver {
	final SuperTouchService service;

    KeyInfoReceiver(SuperTouchService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            // getParcelable returns null when the extra is absent, and the next check drops such
            // broadcasts.
            FastKeyInfo keyInfo = bundle.getParcelable("FastKeyInfo");
            if (keyInfo != null) {
                // Parent 14 is checked before id 6, so a key matching both goes to fastShare. In
                // every branch the label "尚未定义" shows a prompt and opens ManagerActivity instead
                // of acting.
                if (keyInfo.getParentId() == 14) {
                    if (keyInfo.getFastKeyChinese().equals("尚未定义")) {
                        CustomToast.makeText(context, context.getString(R.string.prompt_set_short_icon),
                                CustomToast.Duration.SHORT).show();
                        Intent appIntent = new Intent(context,
                                ManagerActivity.class);
                        // NEW_TASK is needed because a receiver's context is not an Activity, and
                        // without it startActivity throws; the same holds for every start below.
                        appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(appIntent);
                    }else{
                        // Parent id 14 keys go whole to fastShare, which gets the FastKeyInfo and
                        // not just its label.
                        QuickActions.fastShare(keyInfo,context);
                	}
                } else if (keyInfo.getId() == 6) {
                    if (keyInfo.getFastKeyChinese().equals("尚未定义")) {
                        CustomToast.makeText(context, context.getString(R.string.prompt_set_short_icon),
                                CustomToast.Duration.SHORT).show();
                        Intent appIntent = new Intent(context,
                                ManagerActivity.class);
                        appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(appIntent);
                    } else {
                        // Key id 6 with a defined label opens SosActivity instead of running a
                        // quick action.
                        Intent appIntent = new Intent(context, SosActivity.class);
                        appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(appIntent);
                    }
                } else {
                    if (keyInfo.getFastKeyChinese().equals("尚未定义")) {
                        CustomToast.makeText(context, context.getString(R.string.prompt_set_short_icon),
                                CustomToast.Duration.SHORT).show();
                        Intent appIntent = new Intent(context,
                                ManagerActivity.class);
                        appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(appIntent);
                    } else {
                        // runFastKeyAction gets only the label text, so here the stored label
                        // string alone selects the action.
                        QuickActions.runFastKeyAction(keyInfo.getFastKeyChinese(), context);
                    }
                }
            }
        }
    }
}
