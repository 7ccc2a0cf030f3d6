/*
 * Two stateless helpers for the screens. highlightText builds a SpannableString and colors each
 * non-overlapping match of a substring. openMeizuSafe starts a vendor permission screen only when
 * some activity resolves the intent, so it never throws ActivityNotFoundException.
 */
package com.bravavik.netkey.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * Small helpers for the screens.
 */
public class AppUtils {

	/**
	 * Shows text in the view with every occurrence of highlight drawn in color.
	 */
	public static void highlightText(TextView view, String text, String highlight, int color) {
		SpannableString span = new SpannableString(text);
		// A null or empty highlight shows the text unchanged; an empty one would otherwise match
		// at every index.
		if (highlight != null && highlight.length() > 0) {
			int start = text.indexOf(highlight);
			while (start >= 0) {
				int end = start + highlight.length();
				span.setSpan(new ForegroundColorSpan(color), start, end,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Searching again from end skips overlaps: "aa" in "aaa" colors only characters
				// 0–1.
				start = text.indexOf(highlight, end);
			}
		}
		view.setText(span);
	}

	/**
	 * On Meizu (Flyme), opens the security app's permission screen for this app, so the user can
	 * let it run in the background. Elsewhere no app answers the intent and nothing opens.
	 */
	public static void openMeizuSafe(Context context) {
		Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("packageName", context.getPackageName());
		if (!(context instanceof Activity)) {
			// A non-activity context has no task to start into, so NEW_TASK is needed there.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(intent);
		}
	}
}
