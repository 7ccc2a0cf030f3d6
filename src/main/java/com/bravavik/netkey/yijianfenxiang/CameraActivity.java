/*
 * The camera lives only while the preview surface does. surfaceCreated opens the camera, starts
 * the preview and asks for autofocus. onAutoFocus takes the picture, and onPictureTaken writes the
 * JPEG bytes, shares the file if asked, then releases the camera and finishes. surfaceDestroyed
 * and the failure path also release it, and releaseCamera clears the field, so a second release
 * does nothing and a late focus answer takes no picture.
 */
package com.bravavik.netkey.yijianfenxiang;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bravavik.netkey.AppConstants;
import com.bravavik.netkey.R;
import com.bravavik.netkey.utils.CustomToast;
import com.bravavik.netkey.utils.DeviceUtils;
import com.bravavik.netkey.utils.MediaFileHelper;
import com.bravavik.netkey.utils.SimpleException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Snapshot: opens the camera, focuses, takes one picture and saves it as JPEG to
 * MediaFileHelper.getPictureFile(). With the extra "mbShare" true, the saved picture is then
 * shared to the platform in the extra "platform" (an AppConstants.SharePlatform). The screen
 * closes after the picture, and at once when the camera cannot be opened.
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback, Camera.AutoFocusCallback,
		Camera.PictureCallback {

	/**
	 * Non-null from a successful Camera.open until releaseCamera; the focus callback checks it
	 * before taking a picture.
	 */
	private Camera camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurfaceView preview = new SurfaceView(this);
		// The camera is not touched in onCreate; everything waits for surfaceCreated, because the
		// preview needs a ready holder.
		preview.getHolder().addCallback(this);
		setContentView(preview);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			// Portrait preview; the rotation marks the saved picture the same way.
			camera.setDisplayOrientation(90);
			Camera.Parameters params = camera.getParameters();
			params.setRotation(90);
			camera.setParameters(params);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// The picture is taken once focus is done; a camera without autofocus answers at once.
			camera.autoFocus(this);
		} catch (Exception e) {
			// Camera.open returns null without a back camera, and throws when it is in use.
			e.printStackTrace();
			// A later step may have thrown after the camera opened, so it is released before the
			// screen closes.
			releaseCamera();
			CustomToast.makeTextFromResource(this, R.string.camera_init_failed, CustomToast.Duration.SHORT).show();
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	@Override
	public void onAutoFocus(boolean success, Camera cam) {
		if (camera != null) {
			// The focus result is ignored, so a failed focus still takes the picture. The two null
			// callbacks skip the shutter and raw data; only the JPEG reaches onPictureTaken.
			camera.takePicture(null, null, this);
		}
	}

	@Override
	public void onPictureTaken(byte[] data, Camera cam) {
		try {
			File file = MediaFileHelper.getPictureFile();
			// If write throws, close still runs in finally; the IOException is then logged below
			// and sharing is skipped.
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			// Sharing starts only after the stream is closed, so the shared file is complete.
			if (getIntent().getBooleanExtra("mbShare", false)) {
				AppConstants.SharePlatform platform = (AppConstants.SharePlatform) getIntent()
						.getSerializableExtra("platform");
				DeviceUtils.share(this, platform, true, file);
			}
		} catch (SimpleException e) {
			// A failure to get or write the file is only logged; no message is shown.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached whether saving worked or not, so the camera is freed after its one picture.
		releaseCamera();
		finish();
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
