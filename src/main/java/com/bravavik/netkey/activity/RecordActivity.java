/*
 * Records video through a MediaRecorderSurface controlled by one toggle button. Starting resets
 * elapsedMillis, starts recording, sets the recording flag and launches a RecordTimerThread that
 * is given this activity. Stopping stops the surface and shows a dialog with the output path and
 * size, whose buttons go to RecordSaveConfirmListener and RecordDialogDismissListener.
 * formatElapsed turns milliseconds into the shortest readable time string.
 */
package com.bravavik.netkey.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bravavik.netkey.R;
import com.bravavik.netkey.utils.CustomToast;
import com.bravavik.netkey.view.MediaRecorderSurface;

public class RecordActivity extends Activity implements View.OnClickListener {

	MediaRecorderSurface recorderSurface;// 视频显示surface
	/**
	 * Decides which branch the record button takes; it is set only after startRecording returns,
	 * so a start that throws leaves it false.
	 */
	boolean recording;// 录制标识
	View recordButton;// 录制按钮

	Handler timerHandler = new RecordMessageHandler(this);
	long elapsedMillis = 0;
	
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.activity_record);
		recorderSurface = (MediaRecorderSurface) findViewById(R.id.surfaceViewCamera);
		// The surface gets this listener too, but onClick handles only btn_record, so taps on the
		// surface reach default and do nothing.
		recorderSurface.setOnClickListener(this);

		recordButton = findViewById(R.id.btn_record);
		recordButton.setOnClickListener(this);
		((TextView) findViewById(R.id.recordTimes)).setText("00:00");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_record:
			if (!recording) {
				v.setBackgroundResource(R.drawable.cstop);
				CustomToast.makeTextFromResource(RecordActivity.this,
						R.string.startrecord, Toast.LENGTH_SHORT).show();// 开始录制
				// Reset before startRecording and startTimer, so each new recording starts with a
				// zero elapsed time.
				elapsedMillis = 0;
				recorderSurface.startRecording();
				recording = true;
				startTimer();
			} else {
				v.setBackgroundResource(R.drawable.camera);
				CustomToast.makeTextFromResource(RecordActivity.this,
						R.string.stoprecord, Toast.LENGTH_SHORT).show();// 停止录制

				// If stopRecording throws, recording stays true and no dialog is shown, so the
				// next press tries to stop again.
				try {
					recorderSurface.stopRecording();
					recording = false;
					showSaveDialog();
				} catch (Exception e) {
				}
			}
			break;
		default:
			break;
		}
	}

	//保存录制文件
	final void showSaveDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.rtip);// 指定标题
		
		// Bytes are divided by 1024 with integer division, then by 1024.0, and rounded to whole
		// megabytes: 5,767,168 bytes gives 5632, then 5.5, shown as 6.
		long times = Math.round(recorderSurface.getOutputFile().length()  /1024  /1024.0);
		builder.setMessage("2131231007" + recorderSurface.getOutputFile().getAbsolutePath() + "\n"  + times + "M");// 指定信息
		
		//指定确定事件
		builder.setPositiveButton(R.string.rok, new RecordSaveConfirmListener(this));

		//指定取消事件
		builder.setNegativeButton(R.string.rno, new RecordDialogDismissListener(this));

		builder.show();
	}
	/**
	 * 启动计时器
	 **/
	private void startTimer() {
		// Each start creates a new thread; no reference to it is kept here.
		new RecordTimerThread(this).start();
	}

	/**
	 * 根据传入的毫秒数转换为时:分:秒，为零的时不显示；无时且分为零时分也不显示
	 **/
	public String formatElapsed(long millis) {
		// Example: 3725000 ms is 3725 s and gives 01:02:05. 3605 s gives 01:00:05, 65 s gives 01:05,
		// and 5 s gives 05.
		long totalSeconds = millis / 1000;
		String hour = "" + totalSeconds / 3600;
		String minute = "" + totalSeconds % 3600 / 60;
		String second = "" + totalSeconds % 3600 % 60;

		// Single-digit parts get a leading zero; an hour value of 100 or more stays as it is.
		if (hour.length() < 2) {
			hour = "0" + hour;
		}
		if (minute.length() < 2) {
			minute = "0" + minute;
		}
		if (second.length() < 2) {
			second = "0" + second;
		}
		String prefix;
		if (!hour.equals("00")) {
			prefix = hour + ":";
		} else {
			prefix = "";
		}
		return (!minute.equals("00") || !hour.equals("00") ? prefix + minute + ":" : prefix) + second;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 按返回键，回到主屏
			// Back stops the recorder even when no recording is running, then finishes and shows
			// the home screen.
			recorderSurface.stopRecording();
			recording = false;
			finish();
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			startActivity(home);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
