/*
 * Takes a screenshot as root by running screencap through RootUtils.execute and, when the exit
 * code is 0, asks the media scanner to index the written file. One lazily made instance is shared,
 * and getInstance is synchronized so that concurrent first calls still create only one.
 */
package com.bravavik.netkey.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Saves a screenshot of the screen (root: screencap) and hands it to the media scanner.
 */
public class ImageSaver {

	private static ImageSaver instance;

	private ImageSaver() {
	}

	public static synchronized ImageSaver getInstance() {
		if (instance == null) {
			instance = new ImageSaver();
		}
		return instance;
	}

	/**
	 * Writes the screen as PNG to fileName through su; SimpleException when that fails.
	 */
	public void saveImage(Context context, String fileName) throws SimpleException {
		// Runs under su with output not logged. Execute returns -1 when su cannot be started or
		// the wait is interrupted, so that case also ends in the exception below.
		RootUtils.CommandResult result = RootUtils.execute("screencap -p " + fileName, true, false);
		if (result.exitCode != 0) {
			throw new SimpleException("screencap failed: " + result.exitCode);
		}
		// Passing null MIME types and a null listener means the call returns without waiting for
		// the scan.
		MediaScannerConnection.scanFile(context, new String[] { fileName }, null, null);
	}
}
