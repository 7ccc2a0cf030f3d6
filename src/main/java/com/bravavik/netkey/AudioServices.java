/*
 * Runs a microphone recording as a started service whose whole state is the recorder field:
 * onStartCommand starts or stops depending on whether one exists, and the service stops itself
 * whenever none does. Setup failures and stop failures both end in releaseRecorder, so the field
 * is never left holding a failed recorder.
 */
package com.bravavik.netkey;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.IBinder;
import android.util.Log;

import com.bravavik.netkey.utils.CustomToast;
import com.bravavik.netkey.utils.MediaFileHelper;
import com.bravavik.netkey.utils.SimpleException;

import java.io.File;

/**
 * The audio record key's recorder. Each start with the int extra "record" (the key sends 768)
 * toggles: the first starts recording the microphone into a media file, the next stops, keeps the
 * file and ends the service.
 */
public class AudioServices extends Service {
	/**
	 * Non-null exactly while a recording runs.
	 */
	private MediaRecorder recorder;
	private File outputFile;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Intents without the "record" extra, and a null intent, leave the recording state as it
		// is.
		if (intent != null && intent.hasExtra("record")) {
			if (recorder == null) {
				startRecording();
			} else {
				stopRecording();
			}
		}
		// Nothing is being recorded: the service has no more to do.
		if (recorder == null) {
			stopSelf();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Finishes the file when the service is stopped mid-recording.
		if (recorder != null) {
			stopRecording();
		}
		super.onDestroy();
	}

	private void startRecording() {
		try {
			outputFile = MediaFileHelper.getOutputMediaFile();
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOutputFile(outputFile.getAbsolutePath());
			// MediaRecorder needs the source, then the format, then the encoder and file before
			// prepare, and prepare before start; another order throws IllegalStateException.
			recorder.prepare();
			recorder.start();
			CustomToast.makeTextFromResource(this, R.string.startrecord, CustomToast.Duration.SHORT).show();
		} catch (SimpleException e) {
			// No place to write the recording.
			e.printStackTrace();
			releaseRecorder();
		} catch (Exception e) {
			// The microphone could not be opened or the recorder refused its settings.
			e.printStackTrace();
			releaseRecorder();
		}
	}

	private void stopRecording() {
		try {
			recorder.stop();
			Log.i("AudioServices", "recorded " + outputFile.getAbsolutePath());
		} catch (RuntimeException e) {
			// stop fails when nothing was recorded yet; the file is then left as it is.
			e.printStackTrace();
		}
		releaseRecorder();
		// The stop toast shows even when stop threw.
		CustomToast.makeTextFromResource(this, R.string.stoprecord, CustomToast.Duration.SHORT).show();
	}

	private void releaseRecorder() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}
}
