/*
 * Maps an API action to a parser for its response. Every listed case and the default return a
 * plain JsonUtils, so the action does not change the type returned.
 */
package com.bravavik.netkey.http;

import com.bravavik.netkey.AppConstants;

public class ParserFactory {

	public static JsonUtils createParser(AppConstants.ApiAction apiAction) {
		JsonUtils parser;
		switch (apiAction) {
		case app_checkUpdate:
			parser = new JsonUtils();
			break;
		case feedback_message:
			parser = new JsonUtils();
			break;
		case feedback_report:
			parser = new JsonUtils();
			break;
		case device_login:
			parser = new JsonUtils();
			break;
		case device_logout:
			parser = new JsonUtils();
			break;
		default:
			parser = new JsonUtils();
			break;
		}

		return parser;
	}
}
