/*
 * Receives a downloaded Bitmap on the handler's thread, stores it under its url in the loader's
 * soft-reference cache, then passes it to the callback.
 */
package com.bravavik.netkey.http;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.SoftReference;

class ImageHandler extends Handler {
    final ImageLoader loader;
    final ImageLoader.ImageCallback callback;
    final String url;

    ImageHandler(final ImageLoader loader,
            final ImageLoader.ImageCallback callback, final String url) {
        super();
        this.loader = loader;
        this.callback = callback;
        this.url = url;
    }

    @Override
    public void handleMessage(Message message) {
        // A null obj means the download failed, so nothing is cached and the callback is not
        // called. Without a callback the image is not cached either.
        if (this.callback != null && message.obj != null) {
            this.loader.imageCache.put(url, new SoftReference<Bitmap>(
                    (Bitmap) message.obj));
            this.callback.onImageLoaded((Bitmap) message.obj);
        }
    }

}
