/*
 * Stand-in for the Umeng social SDK (the single-sign-on handler, com.umeng.socialize.sso.v), not
 * the real SDK.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

/**
 * Receives the activity result of a platform sign-in started for requestCode.
 */
public interface v {
	void a(int requestCode, int resultCode, Intent data);
}
