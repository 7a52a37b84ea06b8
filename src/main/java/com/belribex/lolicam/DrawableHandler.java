package com.belribex.lolicam;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

/**
 * Sets a loaded drawable on the image view held by the callback.
 */
public class DrawableHandler extends Handler {

    /**
     * Never null-checked.
     */
    public final ImageLoader.ImageCallback target;

    public DrawableHandler(ImageLoader imageLoader, ImageLoader.ImageCallback target) {
        this.target = target;
    }

    @Override
    public void handleMessage(Message message) {
        // message.obj must hold a Drawable, or this cast throws.
        Drawable drawable = (Drawable) message.obj;
        target.imageLoaded(drawable);
    }

}
