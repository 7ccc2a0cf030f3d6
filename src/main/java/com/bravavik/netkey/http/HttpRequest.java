/*
 * Mutable holder that callers fill through the setters before handing it to HttpThread, which
 * reads it once. The url and params form the request URI, data or body forms the entity, method is
 * the HTTP verb, and type travels back to the handler.
 */
package com.bravavik.netkey.http;

import java.util.List;

import org.apache.http.NameValuePair;

import com.bravavik.netkey.AppConstants;

/**
 * 一次接口请求：类型、地址、方法、公共参数和数据体（明文json或RSA加密的字节），由HttpThread发送
 */
public class HttpRequest {
	private AppConstants.ApiAction type;
	private String url;
	/**
	 * Passed unchanged to RequestBuilder.create, so it must be set before the thread starts.
	 */
	private String method;
	/**
	 * Null or an empty list leaves the url exactly as given.
	 */
	private List<NameValuePair> params;
	private String body;
	private byte[] data;

	public AppConstants.ApiAction getType() {
		return type;
	}

	/**
	 * Its ordinal comes back in Message.arg1.
	 */
	public void setType(AppConstants.ApiAction type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public List<NameValuePair> getParams() {
		return params;
	}

	public void setParams(List<NameValuePair> params) {
		this.params = params;
	}

	public String getBody() {
		return body;
	}

	/**
	 * 明文json数据体
	 */
	public void setBody(String body) {
		this.body = body;
	}

	public byte[] getData() {
		return data;
	}

	/**
	 * 加密后的数据体，有则代替body发送
	 */
	public void setData(byte[] data) {
		this.data = data;
	}
}
