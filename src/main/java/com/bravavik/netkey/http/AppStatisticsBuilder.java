/*
 * Turns a list of RecordInfo records into one JSON object whose "appStatistics" array holds an
 * object per record, with its id, version, title and start time in that order. A null list gives
 * null, and an empty list gives an object with an empty array.
 */
package com.bravavik.netkey.http;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bravavik.netkey.model.RecordInfo;

/**
 * 返回json格式：{"appStatistics":[{"appId":"58Hbh3","appVersion":"2.9", "appTitle":"生活服务","startTime":"231321"...}]}
 *
 */
public class AppStatisticsBuilder extends JsonUtils {

	/**
	 * {"appStatistics":[{"appId":"58Hbh3","appVersion":"2.9", "appTitle":"生活服务"
	 * ,"startTime":"231321"...}]}
	 * 
	 * @param statistics
	 * @param context
	 * @return
	 */
	public String buildAppStatistics(List<RecordInfo> statistics, Context context) {
		String appStatisticsJson = null;
		try {
			if (statistics != null) {
				JSONObject jsonResult = new JSONObject();
				JSONArray appList = new JSONArray();
				for (RecordInfo record : statistics) {
					// A null getter result drops that key, because JSONObject.put removes the
					// mapping for null.
					JSONObject appJson = new JSONObject();					
					appJson.put("appId", record.getAppId());
					appJson.put("appVersion", record.getAppVersion());
					appJson.put("appTitle", record.getAppTitle());
					appJson.put("startTime", record.getStartTime());
					appList.put(appJson);
				}
				jsonResult.put("appStatistics", appList);
				// The string is made only after every record has been added, so a JSONException
				// part way through leaves the result null rather than partial.
				appStatisticsJson = jsonResult.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return appStatisticsJson;
	}
}
