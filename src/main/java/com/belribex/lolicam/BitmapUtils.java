package com.belribex.lolicam;

import android.graphics.BitmapFactory;

/**
 * Bitmap size helpers for decoding large photos at a reduced size.
 */
public final class BitmapUtils {

    /** Reads only the image size of path into options (new options when null). */
    public static BitmapFactory.Options decodeBounds(String path, BitmapFactory.Options options) {
        if (options == null) {
            options = new BitmapFactory.Options();
        }
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    /**
     * The smallest power of two that brings the long side (or, with longSide false, the short
     * side) of the decoded size down to maxSize or less.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int maxSize, boolean longSide) {
        int side = longSide ? Math.max(options.outWidth, options.outHeight)
                : Math.min(options.outWidth, options.outHeight);
        int sampleSize = 1;
        while (side / sampleSize > maxSize) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
