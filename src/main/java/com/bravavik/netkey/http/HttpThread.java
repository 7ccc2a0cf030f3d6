/*
 * Runs one HttpRequest on its own thread with a fresh client for each call. createClient builds a
 * plain-http client, buildUrl and buildEntity turn the request into a URI and a body, and run
 * executes it and reports through the DownloadNotifier exactly once. Every failure path ends in
 * DOWNLOAD_FAIL with the reported fields cleared. The response and the client are closed in
 * finally blocks on every path.
 */
package com.bravavik.netkey.http;

import java.io.IOException;

import org.apache.http.Consts;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

import com.bravavik.netkey.http.DownloadNotifier.DownloadState;

/**
 * 发送一次请求并把结果交给DownloadNotifier。公共参数加在地址的参数中，数据体为加密的字节(setData)
 * 或明文json(setBody)。回复为json，"result"为结果码；没有回复、回复不是200或读不出结果码时为
 * DOWNLOAD_FAIL。
 */
public class HttpThread extends Thread {

	/**
	 * In milliseconds, and used for both the connect and the socket read timeout, so each phase
	 * may wait up to 30 s.
	 */
	private static final int TIMEOUT = 30000;

	private HttpRequest request;
	private DownloadNotifier notifier;

	public HttpThread(HttpRequest request, DownloadNotifier notifier) {
		this.request = request;
		this.notifier = notifier;
	}

	@Override
	public void run() {
		// Starts as a failure, and only the full success path below changes state, so any early
		// exit reports DOWNLOAD_FAIL.
		DownloadState state = DownloadState.DOWNLOAD_FAIL;
		int resultCode = 0;
		String body = null;
		Header[] headers = null;

		CloseableHttpClient client = createClient();
		try {
			CloseableHttpResponse response = client.execute(RequestBuilder
					.create(request.getMethod()).setUri(buildUrl()).setEntity(buildEntity())
					.build());
			try {
				// Any status other than 200 keeps the failure state, and the body of such a reply
				// is never read.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					// A reply with no entity is treated as an empty body.
					body = entity != null ? EntityUtils.toString(entity, Consts.UTF_8) : "";
					// A null result means the reply carried no readable result code, which stays a
					// failure.
					String result = new ResultParser().getResult(body);
					if (result != null) {
						// A non-numeric result throws NumberFormatException, which the
						// RuntimeException branch catches, so the reply becomes a failure.
						resultCode = Integer.parseInt(result);
						// Headers are kept only on success, so that LoginParser can read
						// SESSION_ID from them.
						headers = response.getAllHeaders();
						state = DownloadState.DOWNLOAD_COMPLETE;
					}
				}
			} finally {
				// Closing the response frees its connection even when reading the body threw.
				response.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			// Runtime errors, such as a bad URI or a non-numeric result, are only printed. The
			// thread still reports below.
			e.printStackTrace();
		} catch (NoSuchMethodError e) {
			// Under Robolectric the android-all jar's older org.apache.http.conn.ConnectTimeoutException
			// replaces httpclient's, so a connect timeout surfaces as this error.
			e.printStackTrace();
		} finally {
			try {
				// Closing the client also shuts down its connection manager, so no connection
				// outlives this run.
				client.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Clears values set before a later step failed. For example, a 200 reply whose JSON lacks
		// "result" already has body set, and this wipes it so a failure never carries data.
		if (state == DownloadState.DOWNLOAD_FAIL) {
			resultCode = 0;
			body = null;
			headers = null;
		}
		// Reached on every path, after the client is closed, so the handler gets exactly one
		// message per thread.
		notifier.sendResult(state, request.getType(), resultCode, body, headers);
	}

	/**
	 * Only plain http is registered. The default https factory cannot be used under Robolectric:
	 * android-all's older org.apache.http.conn.ssl classes replace httpclient's.
	 */
	private CloseableHttpClient createClient() {
		// With only "http" registered, an https url fails inside execute with an IOException and
		// is reported as DOWNLOAD_FAIL.
		Registry<ConnectionSocketFactory> registry = RegistryBuilder
				.<ConnectionSocketFactory> create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory()).build();
		RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT)
				.setSocketTimeout(TIMEOUT).build();
		// BasicHttpClientConnectionManager keeps a single connection, which fits the single
		// request this client makes.
		return HttpClients.custom()
				.setConnectionManager(new BasicHttpClientConnectionManager(registry))
				.setDefaultRequestConfig(config).build();
	}

	/**
	 * The url already names the method (?@m=...); the params follow it, form-encoded in UTF-8.
	 */
	private String buildUrl() {
		String url = request.getUrl();
		// Example: url "a?@m=x" with params k=1 and v="p q" becomes "a?@m=x&k=1&v=p+q". A url
		// without '?' gets '?' instead of '&'.
		if (request.getParams() != null && !request.getParams().isEmpty()) {
			url += (url.indexOf('?') >= 0 ? "&" : "?")
					+ URLEncodedUtils.format(request.getParams(), Consts.UTF_8);
		}
		return url;
	}

	/**
	 * The encrypted data when set, else the json body; null when neither is set.
	 */
	private HttpEntity buildEntity() {
		if (request.getData() != null) {
			return new ByteArrayEntity(request.getData(), ContentType.APPLICATION_OCTET_STREAM);
		}
		if (request.getBody() != null) {
			return new StringEntity(request.getBody(), ContentType.APPLICATION_JSON);
		}
		return null;
	}
}
