/*
 * Provides static helpers for view snapshots and for merging animators. createViewSnapshot maps
 * the view's bounds into scene-root coordinates and draws the view into a bitmap capped near one
 * megapixel. It returns an ImageView laid out at those bounds. A detached view is briefly moved
 * into the scene root's overlay so it can be drawn, then put back at its old index.
 */
package com.belribex.lolicam;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ViewBitmapUtils {
    /**
     * API-level flags are computed once at class load and select the drawing and overlay paths
     * below.
     */
    public static final boolean hasJellyBeanMr2 = (Build.VERSION.SDK_INT >= 18);
    public static final boolean hasKitKat = (Build.VERSION.SDK_INT >= 19);
    public static final boolean hasPie = (Build.VERSION.SDK_INT >= 28);

    public static View createViewSnapshot(ViewGroup sceneRoot, View view, View parentView) {
        Matrix matrix = new Matrix();
        // The parent's scroll offset is undone first so the bounds line up with what is on screen.
        matrix.setTranslate((float) (-parentView.getScrollX()), (float) (-parentView.getScrollY()));
        ViewTransformUtils.impl.transformChild(view, matrix);
        ViewTransformUtils.impl.transformParent(sceneRoot, matrix);
        RectF bounds = new RectF(0.0f, 0.0f, (float) view.getWidth(), (float) view.getHeight());
        // The view's local rectangle becomes its position and size in scene-root space. Its
        // rounded edges later place the returned copy.
        matrix.mapRect(bounds);
        int left = Math.round(bounds.left);
        int top = Math.round(bounds.top);
        int right = Math.round(bounds.right);
        int bottom = Math.round(bounds.bottom);
        Bitmap bitmap = null;
        ImageView copy = new ImageView(view.getContext());
        copy.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ViewGroup parent = null;
        int indexOfChild = 0;
        boolean isInOverlay = false;
        boolean needsOverlay = false;
        if (hasKitKat) {
            // Before KitKat the attachment checks are skipped, so needsOverlay stays false.
            needsOverlay = !view.isAttachedToWindow();
            if (sceneRoot != null) {
                isInOverlay = sceneRoot.isAttachedToWindow();
            }
        }
        // A detached view is drawn only when the scene root is attached; otherwise the copy stays empty.
        if (!hasJellyBeanMr2 || !needsOverlay || isInOverlay) {
            // Move the detached view into the scene root's overlay while it is drawn.
            if (hasJellyBeanMr2 && needsOverlay) {
                // The parent and index are kept so the view can be reinserted at the same place
                // after drawing.
                parent = (ViewGroup) view.getParent();
                indexOfChild = parent.indexOfChild(view);
                sceneRoot.getOverlay().add(view);
            }
            int width = Math.round(bounds.width());
            int height = Math.round(bounds.height());
            if (width > 0 && height > 0) {
                // The pixel area is capped at 1048576. For example, 2048x1024 has area 2097152,
                // giving scale 0.5 and a 1024x512 bitmap. Smaller views keep scale 1.
                float scale = Math.min(1.0f, 1048576.0f / ((float) (width * height)));
                int scaledWidth = Math.round(((float) width) * scale);
                int scaledHeight = Math.round(((float) height) * scale);
                // The translate runs before the scale, so the bounds' top-left maps to the bitmap
                // origin and is then shrunk.
                matrix.postTranslate(-bounds.left, -bounds.top);
                matrix.postScale(scale, scale);
                // On Pie and later the view is recorded into a Picture, and the bitmap is built
                // from that recording.
                if (hasPie) {
                    Picture picture = new Picture();
                    Canvas recordingCanvas = picture.beginRecording(scaledWidth, scaledHeight);
                    recordingCanvas.concat(matrix);
                    view.draw(recordingCanvas);
                    picture.endRecording();
                    bitmap = Bitmap.createBitmap(picture);
                } else {
                    bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    canvas.concat(matrix);
                    view.draw(canvas);
                }
            }
            if (hasJellyBeanMr2 && needsOverlay) {
                sceneRoot.getOverlay().remove(view);
                parent.addView(view, indexOfChild);
            }
        }
        if (bitmap != null) {
            copy.setImageBitmap(bitmap);
        }
        // 1073741824 is MeasureSpec.EXACTLY, so the copy is sized exactly to the mapped bounds,
        // even when no bitmap was drawn.
        copy.measure(View.MeasureSpec.makeMeasureSpec(right - left, 1073741824), View.MeasureSpec.makeMeasureSpec(bottom - top, 1073741824));
        copy.layout(left, top, right, bottom);
        return copy;
    }

    /**
     * A null argument returns the other one unchanged. Two animators are wrapped in a set that
     * plays them together.
     */
    public static Animator mergeAnimators(Animator animator, Animator animator2) {
        if (animator == null) {
            return animator2;
        }
        if (animator2 == null) {
            return animator;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(new Animator[]{animator, animator2});
        return animatorSet;
    }
}
