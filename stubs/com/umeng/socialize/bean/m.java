/*
 * Stand-in for the Umeng social SDK (the share entity, com.umeng.socialize.bean.m), not the real
 * SDK. It names the share service (its descriptor) that posted a share.
 */
package com.umeng.socialize.bean;

public class m {
	/** Descriptor the share service was obtained with, e.g. "com.umeng.share". */
	public final String descriptor;

	public m(String descriptor) {
		this.descriptor = descriptor;
	}
}
