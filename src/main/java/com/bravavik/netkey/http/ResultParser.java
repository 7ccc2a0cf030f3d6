/*
 * Pulls the "result" field of a response as a string through parse or getResult, returning null on
 * malformed JSON or an absent key.
 */
package com.bravavik.netkey.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析http返回来的result值
 * 
 */
public class ResultParser extends JsonUtils {

	@Override
	public Object parse(String json) {
		return getResult(json);
	}

	public String getResult(String json) {
		try {
			JSONObject jsonResult = new JSONObject(json);
			if (jsonResult != null && jsonResult.has("result")) {
				return jsonResult.getString("result");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
