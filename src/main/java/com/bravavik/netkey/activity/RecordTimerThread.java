/*
 * Ticks once a second while the activity's recording flag is true, posting the formatted elapsed
 * time to timerHandler as message 1.
 */
package com.bravavik.netkey.activity;

import android.os.Message;
import android.util.Log;

	class RecordTimerThread extends Thread {
		final RecordActivity activity;
		RecordTimerThread(RecordActivity activity) {this.activity = activity;}
		@Override
		public void run() {
			while (activity.recording) {
				// elapsedMillis is advanced before the sleep, so the first tick reports 1000 ms.
				activity.elapsedMillis += 1000;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// At 30 minutes (1000 * 60 * 30 = 1,800,000 ms) recording is cleared, which ends
				// the loop, and message 2 asks the handler to stop.
				if (activity.elapsedMillis >= (1000 * 60 * 30)) {
					activity.recording = false;
					activity.timerHandler.sendEmptyMessage(2);
				} else {
					Message msg = activity.timerHandler.obtainMessage();
					msg.what = 1;
					String timer = activity.formatElapsed(activity.elapsedMillis);
					Log.i("CAMERA", timer);
					msg.obj = timer;
					activity.timerHandler.sendMessage(msg);
				}
			}
		}
	}
