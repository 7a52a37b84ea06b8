package com.belribex.lolicam;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.lang.ref.SoftReference;

/**
 * Fetches one URL off the main thread for ImageLoader, keeps the drawable in its soft cache and
 * hands it to the handler as message.obj.
 */
public class DrawableLoadThread extends Thread {
    public final ImageLoader loader;
    public final String url;
    public final Handler handler;

    public DrawableLoadThread(ImageLoader loader, String url, Handler handler) {
        this.loader = loader;
        this.url = url;
        this.handler = handler;
    }

    @Override
    public void run() {
        Drawable drawable = loader.fetchDrawable(url);
        loader.drawableCache.put(url, new SoftReference<>(drawable));
        handler.sendMessage(handler.obtainMessage(0, drawable));
    }
}
