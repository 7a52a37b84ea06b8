package com.belribex.lolicam;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * One decoded frame of a SequenceImage: its index, how long it shows, and the bitmap area drawn.
 * The bitmap stays owned by the SequenceImage, which reuses it to decode the next frame.
 */
public class DecodedFrame {
    public final int index;
    public final int durationMs;
    public Bitmap bitmap;
    public final Rect srcRect;

    /** A null srcRect draws the whole width x height area. */
    public DecodedFrame(int index, int width, int height, int durationMs, Bitmap bitmap, Rect srcRect) {
        this.index = index;
        this.durationMs = durationMs;
        this.bitmap = bitmap;
        this.srcRect = srcRect != null ? srcRect : new Rect(0, 0, width, height);
    }

    public void release() {
        bitmap = null;
    }
}
