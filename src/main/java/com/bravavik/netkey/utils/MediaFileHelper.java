/*
 * Builds paths for new media files in one folder on the external storage, named by kind prefix, a
 * millisecond timestamp and an extension. The picture, video and media getters go through
 * getMediaDir, which checks that the storage is mounted and the folder exists, and throws
 * SimpleException otherwise. The screenshot getter skips both checks and ignores what mkdirs
 * returned. Only paths are returned; no file is created here.
 */
package com.bravavik.netkey.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Files for what the app records, in the folder "netkey" on the external storage, each named by
 * the time it is made.
 */
public class MediaFileHelper {

	private static final String FOLDER = "netkey";

	/**
	 * A new file for a recording (MPEG-4).
	 */
	public static File getOutputMediaFile() throws SimpleException {
		return new File(getMediaDir(), "MEDIA_" + timeStamp() + ".mp4");
	}

	/**
	 * A new file for a picture taken by the snapshot screen (JPEG).
	 */
	public static File getPictureFile() throws SimpleException {
		return new File(getMediaDir(), "IMG_" + timeStamp() + ".jpg");
	}

	/**
	 * A new file for a video taken by the camera app (MPEG-4).
	 */
	public static File getVideoFile() throws SimpleException {
		return new File(getMediaDir(), "VID_" + timeStamp() + ".mp4");
	}

	/**
	 * A new file for a screenshot (PNG, as screencap -p writes it). The folder is made when it
	 * can be; saving into it fails otherwise.
	 */
	public static File getScreenshotFile() {
		File dir = new File(Environment.getExternalStorageDirectory(), FOLDER);
		// The result of mkdirs is not checked; a missing folder only shows up when screencap tries
		// to write into it.
		dir.mkdirs();
		return new File(dir, "Screenshot_" + timeStamp() + ".png");
	}

	/**
	 * True when the device has a camera.
	 */
	public static boolean isCameraAvailable(Context context) {
		// Only the platform feature flag is read; the camera is not opened.
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	/**
	 * The media folder; SimpleException when the external storage is not mounted or the folder
	 * cannot be made.
	 */
	private static File getMediaDir() throws SimpleException {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			throw new SimpleException("external storage not mounted");
		}
		File dir = new File(Environment.getExternalStorageDirectory(), FOLDER);
		// isDirectory is tested first because mkdirs returns false for a folder that already
		// exists; only a missing folder that cannot be made throws.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new SimpleException("cannot create " + dir);
		}
		return dir;
	}

	private static String timeStamp() {
		// Milliseconds keep two files of one kind made within the same second apart, though two
		// made in the same millisecond would share a name. Locale.US keeps the digits ASCII on any
		// device locale, and a new formatter per call shares no SimpleDateFormat between threads.
		return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
	}
}
