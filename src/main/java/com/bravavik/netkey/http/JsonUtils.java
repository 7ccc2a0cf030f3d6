/*
 * Base parser for server replies. parse and parseErrorMessage each build a JSONObject from the raw
 * body and turn malformed JSON into null instead of throwing. toJson turns a map into a request
 * body. Subclasses add their own fields on top, as LoginParser does with the reply headers.
 */
package com.bravavik.netkey.http;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器返回的json的基本解析：每个回复是一个json对象，"result"为结果码（0成功，负数出错，1无新内容），
 * 出错时"message"为错误信息。子类解析各自的字段。
 */
public class JsonUtils {

	/**
	 * Subclasses return what their reply carries. Here the reply as a JSONObject, or null when the
	 * JSON is malformed.
	 */
	public Object parse(String json) {
		// The exception is printed and swallowed, so callers must treat null as "unreadable
		// reply".
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The server's error text ("message"); null when the key is missing or the JSON is malformed.
	 */
	public String parseErrorMessage(String json) {
		try {
			JSONObject jsonResult = new JSONObject(json);
			if (jsonResult.has("message")) {
				return jsonResult.getString("message");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 把数据体转化为json，null值写为null
	 */
	public String toJson(Map<String, Object> data) {
		return new JSONObject(data).toString();
	}
}
