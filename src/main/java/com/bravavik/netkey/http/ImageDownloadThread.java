/*
 * Downloads one image away from the caller's thread. It posts the result to the given Handler as
 * message what 0, with the Bitmap, or null on failure, as obj.
 */
package com.bravavik.netkey.http;

import android.graphics.Bitmap;
import android.os.Handler;

class ImageDownloadThread extends Thread {
    final ImageLoader loader;
    final String url;
    final Handler handler;

    ImageDownloadThread(final ImageLoader loader, final String url,
            final Handler handler) {
        super();
        this.loader = loader;
        this.url = url;
        this.handler = handler;
    }

    @Override
    public void run() {
        Bitmap bitmap = this.loader.downloadBitmap(url);
        this.handler.sendMessage(this.handler.obtainMessage(0, bitmap));
    }

}
