/*
 * Loads drawables into image views. displayImage uses a cached drawable while its soft reference
 * still holds one. Otherwise it starts a load thread whose handler passes the result to a
 * callback, and that callback sets the drawable on the view. fetchDrawable does the blocking
 * network read and decode.
 */
package com.belribex.lolicam;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ImageLoader {

    public static volatile ImageLoader instance;
    /**
     * Keyed by URL string. Soft references let the collector drop drawables under memory pressure,
     * so a key can still be present after its drawable is gone.
     */
    public Map<String, SoftReference<Drawable>> drawableCache = new HashMap<>();

    /** Gets the drawable a load thread fetched, on the thread that asked for it. */
    public interface ImageCallback {
        void imageLoaded(Drawable drawable);
    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }

        return instance;
    }

    /**
     * Blocking call that returns null on any exception, such as a malformed URL, a failed
     * connection or undecodable data; the stream is closed in every case where it was opened.
     */
    public Drawable fetchDrawable(String urlstring) {
        InputStream is = null;
        try {
            URL url = new URL(urlstring);//将参数url的String形式包装成URL对象
            is = url.openStream();
            Drawable drawable = Drawable.createFromStream(is, "src");//从输入流中创建Drawable对象
            return drawable;
        }
        catch (Exception e) {
            return null;
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                }
                catch (Exception ignored) {
                }
            }
        }
    }

    public void displayImage(String url, final ImageView imageView) {
        ImageCallback imageCallback = new ImageCallback() {
            @Override
            public void imageLoaded(Drawable drawable) {
                imageView.setImageDrawable(drawable);
            }
        };
        SoftReference<Drawable> softReference;
        Drawable cachedDrawable;
        // Both checks are needed because a cached key whose reference was already cleared counts
        // as a miss and starts a new load.
        if (drawableCache.containsKey(url) && (softReference = drawableCache.get(url)).get() != null) {
            cachedDrawable = softReference.get();
        }
        else {
            DrawableHandler handler = new DrawableHandler(this, imageCallback);
            new DrawableLoadThread(this, url, handler).start();
            cachedDrawable = null;
        }

        if (cachedDrawable != null) {
            imageView.setImageDrawable(cachedDrawable);
        }
    }
}
