/*
 * Camera preview callback that only reports each frame's byte count, or 0 for a null frame,
 * through the surface's logMessage. The frame data is neither kept nor changed.
 */
package com.bravavik.netkey.view;

import android.hardware.Camera;

/**
 * Listens to the preview frames while MediaRecorderSurface records; each frame is logged through
 * the surface.
 */
class RecorderPreviewCallback implements Camera.PreviewCallback {

	final MediaRecorderSurface surface;

	RecorderPreviewCallback(MediaRecorderSurface surface) {
		this.surface = surface;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		surface.logMessage("onPreviewFrame:" + (data == null ? 0 : data.length));
	}
}
