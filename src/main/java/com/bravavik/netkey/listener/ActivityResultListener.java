/*
 * Callback that passes an activity result's request code, result code and data Intent to a
 * shortcut-pick handler.
 */
package com.bravavik.netkey.listener;

import android.content.Intent;

public interface ActivityResultListener {
	public void handleShortcutPick(int requestCode, int resultCode, Intent data);
}
