/*
 * After normal ImageView drawing, fills the inside or the outside of a path, first with a solid
 * color and then with a bitmap that is tiled or stretched. Callers set the public fields directly.
 * onLayout keeps width and height at the view's size, and onDraw uses them as the bounds of every
 * layer. With inverted set, painting goes inside the path; otherwise a layer is filled and the
 * path is erased from it with DST_OUT, which leaves only the outside painted.
 */
package com.belribex.lolicam;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

/**
 * ImageView that fills a path, or everything outside it, with a color and a bitmap.
 */
@SuppressLint({"NewApi", "AppCompatCustomView"})
public class MaskedImageView extends ImageView {

    protected MaskedImageView() {
        super(null);
    }

    // While path is null, onDraw draws nothing beyond the ImageView's own content.
    public Path path;

    public int width;
    public int height;
    public int fillColor;
    public boolean inverted;
    public Bitmap bitmap;
    // Only "tile" and "stretch" produce a bitmap; it must be non-null whenever bitmap is set,
    // since onDraw calls equals on it.
    public String scaleMode;

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (path != null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            path.setFillType(Path.FillType.WINDING);

            // The bounds come from the size recorded in onLayout, so they stay 0x0 until the first
            // layout.
            RectF bounds = new RectF(0, 0, width, height);

            // draw fillColor
            if (fillColor != Color.TRANSPARENT) {
                if(inverted) {
                    paint.setColor(fillColor);
                    canvas.drawPath(path, paint);
                } else {
                    // The separate layer confines the DST_OUT erase to the color drawn here, so
                    // the ImageView content underneath is not cut.
                    int saver = canvas.saveLayer(bounds, new Paint(), Canvas.ALL_SAVE_FLAG);
                    canvas.drawColor(fillColor);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                    canvas.drawPath(path, paint);
                    canvas.restoreToCount(saver);
                    // The same paint is reused for the bitmap step, so the transfer mode is
                    // cleared here.
                    paint.setXfermode(null);
                }
            }

            // draw bitmap
            if (bitmap != null) {
                if(inverted) {
                    if (scaleMode.equals("tile")) {
                        // REPEAT tiles the bitmap from the canvas origin across the path in both
                        // directions.
                        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                        paint.setShader(shader);
                        canvas.drawPath(path, paint);
                    } else if (scaleMode.equals("stretch")) {
                        // Draws the bitmap stretched over the whole bounds in a layer, then DST_IN
                        // keeps only the pixels that lie under the path.
                        int saver = canvas.saveLayer(bounds, new Paint(), Canvas.ALL_SAVE_FLAG);
                        canvas.drawBitmap(bitmap, null, bounds, paint);
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                        canvas.drawPath(path, paint);
                        canvas.restoreToCount(saver);
                        paint.setXfermode(null);
                    }
                } else {
                    // Both scale modes fill the full bounds in this layer before the path is cut
                    // out of it below.
                    int saver = canvas.saveLayer(bounds, new Paint(), Canvas.ALL_SAVE_FLAG);

                    if (scaleMode.equals("tile")) {
                        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                        paint.setShader(shader);
                        canvas.drawRect(bounds, paint);
                    } else if (scaleMode.equals("stretch")) {
                        canvas.drawBitmap(bitmap, null, bounds, paint);
                    }

                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                    canvas.drawPath(path, paint);
                    canvas.restoreToCount(saver);
                    paint.setXfermode(null);
                }
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Records the laid-out size that onDraw uses for its layer bounds.
        width  = r - l;
        height = b - t;

        String size = width + "," + height;
    }

}
