/*
 * Returns the "activeInfo" string from a JSON response through parse or getActiveInfo, or null
 * when the JSON is malformed or the key is absent.
 */
package com.bravavik.netkey.http;

import org.json.JSONException;
import org.json.JSONObject;

public class ActiveInfoParser extends JsonUtils{

	@Override
	public Object parse(String json) {
		return getActiveInfo(json);
	}
	
	public String getActiveInfo(String json){
		try {
			JSONObject jsonResult = new JSONObject(json);
			if(jsonResult != null && jsonResult.has("activeInfo")){
				return jsonResult.getString("activeInfo");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
