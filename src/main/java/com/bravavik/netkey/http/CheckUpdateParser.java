/*
 * Turns an update-check response into a CheckUpdateInfo. Each of the six keys is copied only when
 * present, so absent fields keep the object's own defaults, and malformed JSON gives null.
 */
package com.bravavik.netkey.http;

import com.bravavik.netkey.model.CheckUpdateInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdateParser extends JsonUtils {

	@Override
	public Object parse(String json) {
		return parseCheckUpdate(json);
	}

	public CheckUpdateInfo parseCheckUpdate(String json) {
		try {
			JSONObject jsonResult = new JSONObject(json);
			if (jsonResult != null) {
				CheckUpdateInfo update = new CheckUpdateInfo();
				if (jsonResult.has("appId"))
					update.setAppId(jsonResult.getString("appId"));
				if (jsonResult.has("newVersion"))
					update.setNewVersion(jsonResult.getInt("newVersion"));
				if (jsonResult.has("versionName"))
					update.setVersionName(jsonResult.getString("versionName"));
				if (jsonResult.has("describe"))
					update.setDescribe(jsonResult.getString("describe"));
				if (jsonResult.has("downloadUrl"))
					update.setDownloadUrl(jsonResult.getString("downloadUrl"));
				if (jsonResult.has("fileSize"))
					update.setFileSize(jsonResult.getInt("fileSize"));
				return update;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
