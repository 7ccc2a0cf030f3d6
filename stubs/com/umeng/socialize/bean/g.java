/*
 * Stand-in for the Umeng social SDK (the share platform, com.umeng.socialize.bean.g), not the real
 * SDK. Each platform names the Android package of its app, to which the share is handed.
 */
package com.umeng.socialize.bean;

public enum g {
	WEIXIN("com.tencent.mm"),
	WEIXIN_CIRCLE("com.tencent.mm"),
	SINA("com.sina.weibo"),
	TENCENT("com.tencent.WBlog"),
	QZONE("com.qzone"),
	QQ("com.tencent.mobileqq");

	/** Package of the platform's own app. */
	public final String appPackage;

	g(String appPackage) {
		this.appPackage = appPackage;
	}
}
