/*
 * Applies timer messages to the RecordActivity. Message what 1 shows the elapsed text carried in
 * message.obj; what 2 stops recording, offers to save, then resets the record button and the timer
 * text to 00:00.
 */
package com.bravavik.netkey.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.bravavik.netkey.R;

	class RecordMessageHandler extends Handler {
		final RecordActivity activity;

		/**
		 * The no-argument super() binds to the constructing thread's Looper, so this handler must
		 * be built on the UI thread to touch views.
		 */
		RecordMessageHandler(RecordActivity activity) {super(); this.activity = activity;}
		
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 1:
				String time = (String) message.obj;
				TextView text = (TextView) activity.findViewById(R.id.recordTimes);
				text.setText(time);
				break;
			case 2:
				// Any failure while stopping or showing the dialog is ignored, so the button and
				// timer text are still reset.
				try {
					activity.recording = false;
					activity.recorderSurface.stopRecording();
					activity.showSaveDialog();
				} catch (Exception e) {
				}
				activity.recordButton.setBackgroundResource(R.drawable.camera);
				TextView title = (TextView) activity.findViewById(R.id.recordTimes);
				title.setText("00:00");
				break;
			default:
				break;
			}
		}
	}
