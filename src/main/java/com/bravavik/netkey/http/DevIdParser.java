/*
 * Reads the "devId" string from a server response: parse forwards to parseDevId, which returns
 * null on malformed JSON or when the key is absent.
 */
package com.bravavik.netkey.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析http返回来的内容，里面包含devId
 * 
 */
public class DevIdParser extends JsonUtils {

	@Override
	public Object parse(String json) {
		return parseDevId(json);
	}

	public String parseDevId(String json) {
		try {
			JSONObject jsonResult = new JSONObject(json);
			if (jsonResult != null && jsonResult.has("devId")) {
				return jsonResult.getString("devId");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
