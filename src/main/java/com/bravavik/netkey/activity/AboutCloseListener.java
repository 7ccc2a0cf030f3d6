/*
 * Closes the about screen by finishing the AboutActivity it holds whenever the view is clicked.
 */
package com.bravavik.netkey.activity;

import android.view.View;

class AboutCloseListener implements View.OnClickListener {

	final AboutActivity activity;

	AboutCloseListener(AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
