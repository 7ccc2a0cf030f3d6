/*
 * Stand-in for the Umeng social SDK (the share service's settings,
 * com.umeng.socialize.bean.SocializeConfig), not the real SDK.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.v;

public class SocializeConfig {

	/**
	 * The sign-in handler waiting for the activity result of requestCode. The stand-in hands every
	 * share straight to the platform's app and signs in to no platform, so no request code has one:
	 * the answer is always null, which the callers take as "not ours".
	 */
	public v a(int requestCode) {
		return null;
	}
}
