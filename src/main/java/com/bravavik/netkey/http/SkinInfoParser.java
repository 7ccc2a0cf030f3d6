/*
 * Reads fields from a skin response. parse returns the top-level "activeInfo" string, and
 * getSkinData looks inside the nested "skinInfo" object for "skinData". Both return null on
 * malformed JSON or missing keys.
 */
package com.bravavik.netkey.http;

import org.json.JSONException;
import org.json.JSONObject;

public class SkinInfoParser extends JsonUtils {

	@Override
	public Object parse(String json) {
		return getActiveInfo(json);
	}

	public String getActiveInfo(String json) {
		try {
			JSONObject jsonResult = new JSONObject(json);
			if (jsonResult != null && jsonResult.has("activeInfo")) {
				return jsonResult.getString("activeInfo");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getSkinData(String json) {
		try {
			JSONObject jsonResult = new JSONObject(json);
			if (jsonResult != null && jsonResult.has("skinInfo")) {
				// getJSONObject throws when "skinInfo" is not an object, for example a string; the
				// exception is caught and null is returned.
				JSONObject skinInfo = jsonResult.getJSONObject("skinInfo");
				if (skinInfo.has("skinData")) {
					return skinInfo.getString("skinData");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
