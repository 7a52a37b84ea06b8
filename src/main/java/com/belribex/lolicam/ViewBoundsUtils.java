/*
 * Maps a descendant view's bounds into an ancestor ViewGroup's coordinates. getDescendantRect
 * starts from the descendant's local rect, has prepareMatrix build the combined transform, then
 * maps and rounds the rect. Per-thread cached Matrix and RectF objects avoid allocating on each
 * call.
 */
package com.belribex.lolicam;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class ViewBoundsUtils {
    public static final ThreadLocal<Matrix> matrixCache = new ThreadLocal<>();
    public static final ThreadLocal<RectF> rectCache = new ThreadLocal<>();

    public static void getDescendantRect(ViewGroup parent, View descendant, Rect out) {
        out.set(0, 0, descendant.getWidth(), descendant.getHeight());
        Matrix matrix = matrixCache.get();
        if (matrix == null) {
            matrix = new Matrix();
            matrixCache.set(matrix);
        } else {
            matrix.reset();
        }
        prepareMatrix(parent, descendant, matrix);
        RectF rectF = rectCache.get();
        if (rectF == null) {
            rectF = new RectF();
            rectCache.set(rectF);
        }
        rectF.set(out);
        matrix.mapRect(rectF);
        // Adding 0.5 before the int cast rounds positive coordinates, for example 10.4 becomes 10
        // and 10.6 becomes 11.
        out.set((int) (rectF.left + 0.5f), (int) (rectF.top + 0.5f),
                (int) (rectF.right + 0.5f), (int) (rectF.bottom + 0.5f));
    }

    public static void prepareMatrix(ViewParent viewParent, View view, Matrix matrix) {
        ViewParent parent = view.getParent();
        // Recursing first puts the outer parents' offsets outermost. Each intermediate parent's
        // scroll is subtracted, but the ancestor's own scroll is not. Example: a view at 10,20
        // inside a child at 5,5 that is scrolled down 30 maps 0,0 to 15,-5.
        if ((parent instanceof View) && parent != viewParent) {
            View parentView2 = (View) parent;
            prepareMatrix(viewParent, parentView2, matrix);
            matrix.preTranslate(-parentView2.getScrollX(), -parentView2.getScrollY());
        }
        matrix.preTranslate(view.getLeft(), view.getTop());
        if (!view.getMatrix().isIdentity()) {
            matrix.preConcat(view.getMatrix());
        }
    }
}
