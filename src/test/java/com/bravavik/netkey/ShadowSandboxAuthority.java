/*
 * Robolectric shadow bound by class name to the hidden SdkSandboxActivityAuthority. Answering
 * false for every intent lets LocalActivityManager carry on with its normal start under test.
 */
package com.bravavik.netkey;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part for LocalActivityManager under Robolectric: no intent is an SDK sandbox
 * activity (the real check asks the package manager something Robolectric doesn't support).
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSandboxAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
