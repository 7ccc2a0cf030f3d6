/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize.controller.listener.SocializeListeners),
 * not the real SDK.
 */
package com.umeng.socialize.controller.listener;

public class SocializeListeners {

	/**
	 * Told about one share: a() when it starts, a(platform, code, entity) when it has been handed
	 * on (code 200) or could not be (any other code).
	 */
	public interface SnsPostListener {
		void a();

		void a(com.umeng.socialize.bean.g platform, int statusCode,
				com.umeng.socialize.bean.m entity);
	}
}
