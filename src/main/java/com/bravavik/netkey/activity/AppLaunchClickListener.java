/*
 * Launches, through DeviceUtils, the app at the clicked index of the list given at construction.
 * That list must be the grid adapter's data in the same order, or a click picks the wrong app or
 * runs past the end.
 */
package com.bravavik.netkey.activity;

import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;

import com.bravavik.netkey.utils.DeviceUtils;

import java.util.List;

/**
 * A click on an installed app in the phone pages launches that app.
 */
class AppLaunchClickListener implements AdapterView.OnItemClickListener {

	final AppManagerActivity activity;
	final List<ResolveInfo> apps;

	AppLaunchClickListener(AppManagerActivity activity, List<ResolveInfo> apps) {
		this.activity = activity;
		this.apps = apps;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DeviceUtils.launchApp(activity, apps.get(position));
	}
}
