/*
 * Closes the update screen by finishing the UpdateActivity it holds whenever the view is clicked.
 */
package com.bravavik.netkey.activity;

import android.view.View;

	class UpdateCancelListener implements View.OnClickListener {

		final UpdateActivity activity;

		UpdateCancelListener(UpdateActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}

	}
