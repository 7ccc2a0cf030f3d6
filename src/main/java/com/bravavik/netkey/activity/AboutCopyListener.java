/*
 * Copies a fixed string resource to the system clipboard on click, then shows a short toast, with
 * both texts read from the AboutActivity it holds.
 */
package com.bravavik.netkey.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.bravavik.netkey.R;
import com.bravavik.netkey.utils.CustomToast;

class AboutCopyListener implements View.OnClickListener {

	final AboutActivity activity;

	AboutCopyListener(AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ClipboardManager copy = (ClipboardManager) activity
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// setText on ClipboardManager replaces whatever the clipboard held before.
		copy.setText(activity.getString(R.string.about_clip_content));
		CustomToast.makeText(activity,
				activity.getString(R.string.about_clip_toast), CustomToast.Duration.SHORT).show();
	}

}
