/*
 * Stand-in for the Umeng social SDK (the service factory under its short name,
 * com.umeng.socialize.controller.a_2), not the real SDK.
 */
package com.umeng.socialize.controller;

public class a_2 {

	/**
	 * The same service that UMServiceFactory.getUMSocialService(descriptor) gives.
	 */
	public static UMSocialService a(String descriptor) {
		return UMServiceFactory.getUMSocialService(descriptor);
	}
}
