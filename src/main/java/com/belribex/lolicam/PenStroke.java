/*
 * Builds one stroke from touch input: touchDown starts the path and the stamp cursor at the
 * finger, touchMove extends the path with curves and lays stamps at fixed distances, and drawLayer
 * paints the path each frame. Stamps are drawn into displayCanvas as soon as they are added and
 * are also kept in stamps, so a redraw can paint them again after that bitmap is cleared.
 * lastX/lastY and stampX/stampY are separate cursors; touchDown has to come first so both start at
 * the finger.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * One doodle stroke of a brush: an optional outline, the line itself (colour or pattern image,
 * dash and shadow) and optional images stamped along the path. Widths and spacing are in dp.
 * The path is drawn on the view's canvas each frame; the stamps go into the display bitmap as the
 * finger moves and are drawn there again when the view redraws all strokes.
 */
public class PenStroke extends LayerRenderer {
    /**
     * Canvas of the display bitmap: stamps always go here, never onto the canvas handed to
     * drawLayer. When it is null the stamps are still recorded but not drawn.
     */
    public final Canvas displayCanvas;
    /**
     * Pixels per dp; every width and the spacing are multiplied by it.
     */
    public final float density;
    public final Paint linePaint;
    public final Paint outlinePaint;
    public final Paint stampPaint;
    public final List<Bitmap> stampBitmaps = new ArrayList<Bitmap>();
    /** x, y, angle and image index of each stamp, in drawing order. */
    public final List<float[]> stamps = new ArrayList<float[]>();
    public final boolean rotateStamps;
    public final float stampWidth;
    public final float stampSpacing;
    /**
     * Width in dp, 0 when hasLineWidths was false, which makes drawLayer skip the line.
     */
    public final int lineWidth;
    /**
     * Outline width in dp on each side of the line; 0 skips the outline.
     */
    public final int strokeLineWidth;
    public String penType;
    public boolean finished;
    /**
     * Last accepted touch point, used as the control point of the next curve segment.
     */
    public float lastX;
    public float lastY;
    /**
     * Point from which the distance to the next stamp is measured; it moves only by whole
     * spacings.
     */
    public float stampX;
    public float stampY;
    public Path path = new Path();

    public PenStroke(Context context, Bitmap cacheBitmap, Canvas cacheCanvas, Bitmap displayBitmap,
                     Canvas displayCanvas, int lineWidth, int lineColor, boolean hasLineWidths, Bitmap pattern,
                     DashPathEffect dashEffect, int shadowRadius, int shadowColor, boolean hasStrokeLineWidths,
                     int strokeLineWidth, int strokeColor, List<String> imageNames, boolean rotateStamps,
                     int imageWidth, float spacing, String penType) {
        this.displayCanvas = displayCanvas;
        this.density = context.getResources().getDisplayMetrics().density;
        this.lineWidth = hasLineWidths ? lineWidth : 0;
        this.strokeLineWidth = hasStrokeLineWidths ? strokeLineWidth : 0;
        this.rotateStamps = rotateStamps;
        // Each stamp is scaled so its bitmap width becomes this many pixels, keeping its aspect.
        this.stampWidth = imageWidth * density;
        // A spacing of 0 or less falls back to the image width, so stamps just touch: imageWidth
        // 40 at density 2 gives 80 px apart.
        this.stampSpacing = (spacing > 0 ? spacing : imageWidth) * density;
        this.penType = penType;

        linePaint = newStrokePaint(this.lineWidth * density, lineColor);
        linePaint.setPathEffect(dashEffect);
        if (shadowRadius > 0) {
            linePaint.setShadowLayer(shadowRadius * density, 0, 0, shadowColor);
        }
        if (pattern != null) {
            linePaint.setShader(new BitmapShader(pattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        }
        outlinePaint = newStrokePaint((this.lineWidth + 2 * this.strokeLineWidth) * density, strokeColor);
        outlinePaint.setPathEffect(dashEffect);
        stampPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // A name whose asset fails to load is skipped; with no images loaded, addStamp never
        // records anything.
        if (imageWidth > 0 && imageNames != null) {
            for (String name : imageNames) {
                Bitmap bitmap = AppUtils.loadScrawlFromAsset(context, name);
                if (bitmap != null) {
                    stampBitmaps.add(bitmap);
                }
            }
        }
    }

    public static Paint newStrokePaint(float width, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(width);
        paint.setColor(color);
        return paint;
    }

    public void touchDown(View view, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
        stampX = x;
        stampY = y;
        // The first stamp has angle 0, because no direction is known yet.
        addStamp(x, y, 0.0F);
        view.invalidate();
    }

    /** Smooths the path through the midpoints and stamps images every spacing along the way. */
    public void touchMove(View view, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Steps under 3 px on both axes are dropped without updating lastX/lastY, so small moves
        // add up until one passes the threshold.
        if (Math.abs(x - lastX) < 3.0F && Math.abs(y - lastY) < 3.0F) {
            return;
        }
        // Each segment ends at the midpoint between the previous and current points, with the
        // previous point as control, so the joins stay smooth.
        path.quadTo(lastX, lastY, (x + lastX) / 2.0F, (y + lastY) / 2.0F);
        lastX = x;
        lastY = y;
        if (!stampBitmaps.isEmpty() && stampSpacing > 0) {
            float dx = x - stampX;
            float dy = y - stampY;
            float distance = (float) Math.sqrt(dx * dx + dy * dy);
            float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
            // Stamps fall at each whole spacing along the straight line from the stamp cursor to
            // the finger, all with this move's angle. With spacing 80 and distance 200, stamps go
            // at 80 and 160.
            for (float d = stampSpacing; d <= distance; d += stampSpacing) {
                addStamp(stampX + dx * d / distance, stampY + dy * d / distance, angle);
            }
            // With that example, count is 2 and the cursor advances 160, carrying the remaining 40
            // into the next move.
            int count = (int) (distance / stampSpacing);
            if (count > 0) {
                stampX += dx * count * stampSpacing / distance;
                stampY += dy * count * stampSpacing / distance;
            }
        }
        view.invalidate();
    }

    public final void addStamp(float x, float y, float angle) {
        if (stampBitmaps.isEmpty()) {
            return;
        }
        // The image index cycles in the order stamps are added: with 3 images, the fourth stamp
        // uses image 0 again.
        float[] stamp = {x, y, rotateStamps ? angle : 0.0F, stamps.size() % stampBitmaps.size()};
        stamps.add(stamp);
        drawStamp(displayCanvas, stamp);
    }

    public final void drawStamp(Canvas canvas, float[] stamp) {
        if (canvas == null) {
            return;
        }
        Bitmap bitmap = stampBitmaps.get((int) stamp[3]);
        float scale = stampWidth / bitmap.getWidth();
        Matrix matrix = new Matrix();
        // The order matters: the bitmap is centred on the origin, scaled, rotated about its
        // centre, and only then moved to the stamp point.
        matrix.postTranslate(-bitmap.getWidth() / 2.0F, -bitmap.getHeight() / 2.0F);
        matrix.postScale(scale, scale);
        matrix.postRotate(stamp[2]);
        matrix.postTranslate(stamp[0], stamp[1]);
        canvas.drawBitmap(bitmap, matrix, stampPaint);
    }

    /**
     * Draws the outline and the line onto canvas; with redraw set, the stamps are drawn into the
     * display bitmap again after it was cleared.
     */
    @Override
    public void drawLayer(Canvas canvas, boolean redraw) {
        // The outline goes first so the narrower line covers its middle.
        if (strokeLineWidth > 0) {
            canvas.drawPath(path, outlinePaint);
        }
        if (lineWidth > 0) {
            canvas.drawPath(path, linePaint);
        }
        // Stamps are repainted in recorded order, so their overlaps come out as when they were
        // first drawn.
        if (redraw) {
            for (float[] stamp : stamps) {
                drawStamp(displayCanvas, stamp);
            }
        }
    }
}
