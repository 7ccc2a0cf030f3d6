/*
 * Ties the camera to the preview surface: surfaceCreated opens and starts it, surfaceDestroyed
 * releases it, and releaseCamera is the one place that lets it go. Frames come one at a time
 * through one-shot callbacks; each is decoded by a single reused QRCodeReader, and a hit replies
 * and finishes while a miss re-arms the callback.
 */
package com.bravavik.netkey.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import com.bravavik.netkey.R;
import com.bravavik.netkey.utils.CustomToast;

import java.util.List;

/**
 * QR scanner: shows the camera preview and decodes preview frames until one holds a QR code, then
 * returns RESULT_OK with the code's text in the String extra "result". Back returns
 * RESULT_CANCELED. Without a camera the failure is shown and the screen closes.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	/**
	 * reset after every attempt clears what the last decode left.
	 */
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurfaceView preview = new SurfaceView(this);
		preview.getHolder().addCallback(this);
		setContentView(preview);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			// 90 degrees suits the portrait screen; a QR code decodes in any rotation.
			camera.setDisplayOrientation(90);
			Camera.Parameters params = camera.getParameters();
			List<String> focusModes = params.getSupportedFocusModes();
			// Set only when listed, since an unsupported mode makes setParameters throw.
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(params);
			}
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// One frame at a time: the next is asked for only after this one is decoded.
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			// Camera.open returns null without a back camera, and throws when it is in use.
			e.printStackTrace();
			// releaseCamera checks for null, so it copes whether open or a later step failed.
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
	public void onPreviewFrame(byte[] data, Camera cam) {
		// A frame can arrive after releaseCamera cleared camera; it is dropped.
		if (camera == null || data == null) {
			return;
		}
		// Preview frames are NV21: the first width * height bytes are the luminance plane.
		Camera.Size size = camera.getParameters().getPreviewSize();
		String text = null;
		try {
			// Example: a 640x480 preview gives a source over the first 307200 bytes, covering the
			// whole frame, not mirrored.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
					size.width, size.height, false);
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			text = result.getText();
		} catch (ReaderException e) {
			// No code in this frame.
		} finally {
			reader.reset();
		}
		if (text != null) {
			Intent reply = new Intent();
			reply.putExtra("result", text);
			setResult(RESULT_OK, reply);
			// Released before finish, so a next screen can open the camera at once.
			releaseCamera();
			finish();
		} else {
			// A frame without a code asks for the next one.
			camera.setOneShotPreviewCallback(this);
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			// Clears the frame callback before stopping, so no further frame reaches
			// onPreviewFrame.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
