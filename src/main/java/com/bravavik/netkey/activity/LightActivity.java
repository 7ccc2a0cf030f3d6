/*
 * Screen-torch activity: it keeps the screen on over the keyguard, lights the camera flash in
 * torch mode on resume, and turns it off and releases the camera on pause. The static flashReady
 * flag picks what the next button tap does. turnOnFlash opens the camera if none is held, then
 * sets torch mode and starts preview. turnOffFlash undoes this and nulls camera, so the next
 * turnOnFlash reopens it.
 */
package com.bravavik.netkey.activity;

import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.bravavik.netkey.R;
import com.bravavik.netkey.utils.CustomToast;

public class LightActivity extends BaseActivity {
	/**
	 * Static, so shared by every instance: turnOnFlash sets it false only once all its steps
	 * succeed, and turnOffFlash sets it true after release.
	 */
	public static boolean flashReady = true;
	private Button lightButton = null;
	private Camera camera = null;
	private Camera.Parameters cameraParams = null;
	/**
	 * Lets startPreview and stopPreview call the platform only when the preview state actually
	 * changes.
	 */
	private boolean previewing;
	private String offFailMsg;
	private String cameraTipMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		 
		setContentView(R.layout.light);
		lightButton = (Button) findViewById(R.id.btn_light);
		offFailMsg = getResources().getString(R.string.offcamerafail);
		cameraTipMsg = getResources().getString(R.string.cameratip);
		LayoutParams buttonParams = new LayoutParams(
				LayoutParams.FILL_PARENT, 
				LayoutParams.FILL_PARENT);
		buttonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float density = metrics.density;
		// The bottom margin grows with density: at 2.0 it is (int)(300 * 1.5 / 2) = 225 pixels and
		// at 1.0 it is 75, while the left margin is a fixed 110.
		buttonParams.setMargins(110, 0, 0, (int) (300.0 * (density - 0.5) / 2.0));
		lightButton.setLayoutParams(buttonParams);
		lightButton.setOnClickListener(new FlashToggleListener());
		
		if (!hasCamera()) {
			CustomToast.makeText(this, cameraTipMsg, CustomToast.Duration.SHORT).show();
			// finish() only schedules closing, so the log line below still runs.
			finish();
		}
		Log.i("AppManagerActivity", "oncreate");
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.stopPreview();
			previewing = false;
		}
	}

	class FlashToggleListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			// While flashReady is true a tap lights the torch; otherwise the tap turns it off and
			// closes the screen.
			if (flashReady) {
				turnOnFlash();
			} else {
				turnOffFlash();
				finish();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		 
		turnOffFlash(); 
		com.umeng.a.f.a(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		 
		turnOnFlash(); 
		com.umeng.a.f.b(this);
	}

	boolean hasCamera()
	{
		return getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA);
	}

	private void turnOnFlash() { 
		lightButton.setBackgroundResource(R.drawable.shou_on);
		if (camera == null) {
			try {
				// Camera.open throws RuntimeException when no camera can be opened; camera then
				// stays null and the next block is skipped.
				camera = Camera.open();
			} catch (RuntimeException ex) {
				CustomToast.makeText(this, cameraTipMsg, CustomToast.Duration.SHORT).show();
				finish();
			}
		}
		if (camera != null) {
			try {
				cameraParams = camera.getParameters();
				if (!cameraParams.getFlashMode().equals(
						Camera.Parameters.FLASH_MODE_TORCH)) {
					cameraParams
							.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					camera.setParameters(cameraParams);
				}
				startPreview(); 
				flashReady = false;
			} catch (RuntimeException ex) {
				CustomToast.makeText(this, cameraTipMsg, CustomToast.Duration.SHORT).show();
				finish();
			}
		}
	}

	private void turnOffFlash() {
		lightButton.setBackgroundResource(R.drawable.shou_off);
		// Reuses the parameters cached by the last turnOnFlash; when that never got them, only the
		// release step below runs.
		if (cameraParams != null
				&& !Camera.Parameters.FLASH_MODE_OFF.equals(
						cameraParams.getFlashMode())) {
			cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			if (camera != null) {
				try {
					camera.setParameters(cameraParams);
				} catch (RuntimeException ex) {
					CustomToast.makeText(this, offFailMsg, CustomToast.Duration.SHORT).show();
					finish();
				}
			}
		}
		if (camera != null) {
			// Preview is stopped before release.
			stopPreview();
			camera.release();
			camera = null;
		}
		flashReady = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		 
	}
}
