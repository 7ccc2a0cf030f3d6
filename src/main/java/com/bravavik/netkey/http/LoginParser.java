/*
 * Reads the session id from the headers HttpThread keeps on a successful reply. It is separate
 * from the JSON body, which the inherited JsonUtils methods parse.
 */
package com.bravavik.netkey.http;

import org.apache.http.Header;

/**
 * 解析登录的回复：会话ID在头信息SESSION_ID中
 */
public class LoginParser extends JsonUtils {

	/**
	 * Value of the first SESSION_ID header (name compared without case); null when there is none.
	 */
	public String parseSessionId(Header[] headers) {
		// Null headers, which HttpThread reports for any failed request, give null.
		if (headers != null) {
			for (Header header : headers) {
				if ("SESSION_ID".equalsIgnoreCase(header.getName())) {
					return header.getValue();
				}
			}
		}
		return null;
	}
}
