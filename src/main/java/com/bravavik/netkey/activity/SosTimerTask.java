/*
 * Each timer run posts updateSosImage to the activity's UI thread through SosUiRunnable, because
 * Timer runs tasks on a background thread.
 */
package com.bravavik.netkey.activity;

import java.util.TimerTask;

	class SosTimerTask extends TimerTask {
		final SosActivity activity;
		SosTimerTask(SosActivity activity) { this.activity = activity;}
		
		@Override
		public void run() {
			activity.runOnUiThread(new SosUiRunnable(this));
		}
	}
