/*
 * Calls updateSosImage on the task's activity once SosTimerTask has posted it to the UI thread.
 */
package com.bravavik.netkey.activity;

	class SosUiRunnable implements Runnable {
		final SosTimerTask task;
		SosUiRunnable(SosTimerTask task){ this.task = task; }
		@Override
		public void run() {
			
			task.activity.updateSosImage();
		}
	}
