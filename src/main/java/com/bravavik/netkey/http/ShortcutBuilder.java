package com.bravavik.netkey.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bravavik.netkey.model.TaskInfo;
import com.bravavik.netkey.utils.DeviceUtils;

/**
 * 返回json格式：{"shortcuts":[{"appid":"5HBH9M","appOrder":"1",
 * "appVersion":"2.9", "appTitle":"生活服务"...}]}
 * 
 */
public class ShortcutBuilder extends JsonUtils {

	/**
	 * {"shortcuts":[{"appid":"5HBH9M","appOrder":"1", "appVersion":"2.9",
	 * "appTitle":"生活服务"...}]}
	 * 
	 * @param shortcuts
	 * @param context
	 * @return
	 */
	public String buildShortcuts(List<TaskInfo> shortcuts, Context context) {
		// A null list yields null. context must be non-null whenever the list is not.
		String shortcutsJson = null;
		if (shortcuts != null) {
			PackageManager pm = context.getPackageManager();
			try {
				JSONObject jsonResult = new JSONObject();
				JSONArray shortcutList = new JSONArray();
				for (TaskInfo task : shortcuts) {
					// A fast key (its id in packageName) or an app no longer installed has no
					// package to describe: it is left out instead of failing the whole upload.
					PackageInfo info;
					try {
						info = pm.getPackageInfo(task.getPackageName(), 0);
					} catch (PackageManager.NameNotFoundException e) {
						continue;
					}
					JSONObject taskJson = new JSONObject();
					taskJson.put("appid", task.getPackageName());
					taskJson.put("appOrder", task.getPosition());
					taskJson.put("appVersion", info.versionName);
					ResolveInfo launchResolve = DeviceUtils.findLaunchActivity(
							task, context);
					// Prefers the launch activity's label and falls back to the application label
					// when no launch activity is found.
					if (launchResolve != null)
						taskJson.put("appTitle",
								launchResolve.loadLabel(pm));
					else
						taskJson.put("appTitle",
								info.applicationInfo.loadLabel(pm));
					shortcutList.put(taskJson);
				}
				jsonResult.put("shortcuts", shortcutList);
				shortcutsJson = jsonResult.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return shortcutsJson;
	}

}
