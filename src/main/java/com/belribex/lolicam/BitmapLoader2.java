package com.belribex.lolicam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Bitmap Loader
 */
public class BitmapLoader2 {
    public static int sampleSize = 8;

    // image size
    public static List<Integer> getImageSize(Context context, String path, int model) {
        BitmapFactory.Options options = null;
        try {
            options = new BitmapFactory.Options();
        } catch (OutOfMemoryError e) {
            return null;
        } catch (Exception e2) {
            return null;
        }
        // With inJustDecodeBounds set, decodeBitmap returns no bitmap and only fills outWidth and
        // outHeight.
        options.inJustDecodeBounds = true;
        decodeBitmap(context, path, model, options);
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;
        List<Integer> size = new ArrayList();
        size.add(Integer.valueOf(imageWidth));
        size.add(Integer.valueOf(imageHeight));
        return size;
    }

    // from-byte-array
    public static Bitmap decodeCachedBytes(Context context, String path, int model, BitmapFactory.Options options) {
        byte[] bytes = null;
        if (path != null) {
            try {
                ChunkHeader ch = new AppKeyProvider(context).loadSegment(context, path, 2, model);
                if (ch != null) {
                    bytes = ch.data;
                }
            } catch (IOException e) {
            }
        }
        return bytes != null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options) : null;
    }

    public static Bitmap decodeBitmap(Context context, String path, int model, BitmapFactory.Options options) {
        // The ".wf" suffix test is case-sensitive, and a null path throws NullPointerException
        // here before either loader runs.
        if (path.endsWith(".wf")) {
            return decodeCachedBytes(context, path, model, options);
        }
        return decodeFileOrAsset(context, path, options);
    }

    public static Bitmap decodeSampled(Context context, String path, int model, int smp) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Full ARGB_8888 decode downscaled by smp: with smp 4, a 4000x3000 image comes back at
        // about 1000x750. The decoder rounds a non-power-of-two sample size down to a power of
        // two.
        options.inSampleSize = smp;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inJustDecodeBounds = false;
        if (path.endsWith(".wf")) {
            return decodeCachedBytes(context, path, model, options);
        }
        return decodeFileOrAsset(context, path, options);
    }

    public static Bitmap decodeFileOrAsset(Context context, String path, BitmapFactory.Options options) {
        boolean file;
        Bitmap bitmap = null;
        if (!path.startsWith("file://")) {
            file = path.startsWith("/") ? true : false;
        } else {
            file = true;
        }
        if (file) {
            bitmap = BitmapFactory.decodeFile(path.startsWith("file://") ? path.substring(7) : path, options);
        } else if (context != null) {
            try {
                InputStream inputStream = context.getResources().getAssets().open(path);
                try {
                    BitmapFactory.Options decodeOptions;
                    // Options may be null, so the asset branch substitutes a fresh Options here.
                    if (options == null) {
                        decodeOptions = new BitmapFactory.Options();
                    } else {
                        decodeOptions = options;
                    }
                    bitmap = BitmapFactory.decodeStream(inputStream, null, decodeOptions);
                } finally {
                    // Closing in finally releases the asset stream even if decoding throws; an
                    // IOException from open or close leaves bitmap null.
                    inputStream.close();
                }
            } catch (IOException e) {

            }
        }
        return bitmap;
    }
}
