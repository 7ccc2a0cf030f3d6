/*
 * Loads images asynchronously with a cache in front. loadImage answers at once from the
 * soft-reference cache while the Bitmap is still alive; otherwise it starts an
 * ImageDownloadThread, whose ImageHandler caches the result and delivers it. In the shown code
 * only ImageHandler writes to imageCache, and it does so on the thread that called loadImage.
 */
package com.bravavik.netkey.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * android异步下载图片的通用方法，先检查缓存，有就用缓存的，没有再去下载
 * 
 */
public class ImageLoader {

	/**
	 * 图片下载完成的回调方法的接口
	 * 
	 */
	public interface ImageCallback {
		public void onImageLoaded(Bitmap bitmap);
	}

	/**
	 * 用于缓存：application中需要加载的图片，减少图片的加载次数
	 */
	Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * 加载指定url的图片
	 * 
	 * @param url
	 *            图片url
	 * @param imageCallback
	 *            图片下载完成以后，显示到实际位置以前的后期处理
	 */
	public void loadImage(final String url, final ImageCallback imageCallback) {
		// 如果已经缓存过，直接返回
		if (imageCache.containsKey(url)) {
			SoftReference<Bitmap> softReference = imageCache.get(url);
			// Soft references can be cleared under memory pressure. A cleared entry stays in the
			// map, falls through to a new download and is overwritten when that download finishes.
			if (softReference.get() != null) {
				imageCallback.onImageLoaded(softReference.get());
				return;
			}
		}

		// The no-argument Handler binds to the calling thread's Looper, so loadImage must run on a
		// thread that has one, such as the UI thread.
		final Handler handler = new ImageHandler(this, imageCallback, url);
		new ImageDownloadThread(this, url, handler).start();
	}

	/**
	 * 将url对应的网络图片转化为bitmap，如果出现异常，返回null
	 * 
	 * @param urlString
	 * @return
	 */
	protected Bitmap downloadBitmap(String urlString) {
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			is = new URL(urlString).openStream();
			BitmapFactory.Options bo = new BitmapFactory.Options();  
            // A sample size of 1 decodes the image at full resolution, with no downscaling.
            bo.inSampleSize = 1; 
			bitmap = BitmapFactory.decodeStream(is, null, bo);
		} catch (Exception | OutOfMemoryError e) {
			// Any exception or OutOfMemoryError while opening or decoding ends in a null return,
			// after asking the runtime for a collection.
			System.gc();
			bitmap = null;
		} finally {
			try {
				if (is != null) is.close();
			} catch (IOException e) {
			}
		}
		return bitmap;
	}

}
