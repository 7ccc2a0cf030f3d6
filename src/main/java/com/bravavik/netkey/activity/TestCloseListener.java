/*
 * On click, finishes the Test activity, blocks the calling thread for 1.5 seconds, then calls
 * KeyguardUtils.release and DeviceUtils.finishTest.
 */
package com.bravavik.netkey.activity;

import android.view.View;

import com.bravavik.netkey.KeyguardUtils;
import com.bravavik.netkey.utils.DeviceUtils;

	class TestCloseListener implements View.OnClickListener {

		final Test activity;

		TestCloseListener(Test activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The application context is passed to both calls because the activity itself is
			// already finishing.
			KeyguardUtils.release(activity.getApplicationContext());
			DeviceUtils.finishTest(activity
					.getApplicationContext());
		}

	}
