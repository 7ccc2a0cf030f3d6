/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize.controller.UMServiceFactory), not the
 * real SDK.
 */
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {
	private static final Map<String, UMSocialService> services = new HashMap<String, UMSocialService>();

	/**
	 * The share service for descriptor: one per descriptor, made on first request.
	 */
	public static synchronized UMSocialService getUMSocialService(String descriptor) {
		UMSocialService service = services.get(descriptor);
		if (service == null) {
			service = new SendShareService(descriptor);
			services.put(descriptor, service);
		}
		return service;
	}
}
