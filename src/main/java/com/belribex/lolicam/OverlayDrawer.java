package com.belribex.lolicam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Draws a layer's overlay image over the page, scaled from canvas to output pixels.
 */
public class OverlayDrawer {

    public static void draw(Context context, Canvas canvas, String overlayPath, float scale) {
        Bitmap overlay = BitmapFactory.decodeFile(overlayPath);
        if (overlay == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        canvas.drawBitmap(overlay, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        overlay.recycle();
    }
}
