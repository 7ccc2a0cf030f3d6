/*
 * Carries one request's outcome from the worker thread to the handler's looper. HttpThread calls
 * sendResult exactly once per request, which packs the state, request type, result code and body
 * into one Message. The receiver maps what and arg1 back to DownloadState and ApiAction by
 * ordinal, so reordering either enum changes what the receiver reads.
 */
package com.bravavik.netkey.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.apache.http.Header;

import com.bravavik.netkey.AppConstants;

/**
 * 把请求结果交给Handler：what = DownloadState的序号，arg1 = 请求类型ApiAction的序号，
 * arg2 = 服务器的结果码，obj = 回复的内容，data中"headers"为回复的头信息(Header[])
 */
public class DownloadNotifier {

	public enum DownloadState {
		DOWNLOAD_COMPLETE, DOWNLOAD_FAIL
	}

	private Handler handler;

	public DownloadNotifier(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Called from the request thread; the handler runs the message on its own looper. Headers are
	 * put in the data only when there are some.
	 */
	void sendResult(DownloadState state, AppConstants.ApiAction type, int resultCode, String body,
			Header[] headers) {
		// obtainMessage takes a pooled Message and sets this handler as its target, so sendMessage
		// needs no further setup.
		Message msg = handler.obtainMessage(state.ordinal(), type.ordinal(), resultCode, body);
		if (headers != null) {
			Bundle data = new Bundle();
			data.putSerializable("headers", headers);
			msg.setData(data);
		}
		handler.sendMessage(msg);
	}
}
