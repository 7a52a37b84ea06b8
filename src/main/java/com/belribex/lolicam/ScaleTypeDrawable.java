/*
 * Wraps a drawable and draws it scaled into this drawable's bounds according to a scale type and
 * an optional focus point. updateDrawMatrix computes either no matrix, so the child fills the
 * bounds, or a transform from the child's intrinsic size to the bounds. Bounds changes and child
 * swaps recompute it right away. draw and getTransform first check whether the child's size or a
 * stateful scale type's state has changed.
 */
package com.belribex.lolicam;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.facebook.drawee.drawable.ForwardingDrawable;
import com.facebook.drawee.drawable.ScalingUtils;

public class ScaleTypeDrawable extends ForwardingDrawable {
    public Matrix drawMatrix;
    public Object lastState;
    public Matrix tempMatrix;
    public int intrinsicWidth;
    public int intrinsicHeight;
    public ScalingUtils.ScaleType scaleType;
    public PointF focusPoint;

    public ScaleTypeDrawable(Drawable drawable, ScalingUtils.ScaleType actionType) {
        super(drawable);
        this.focusPoint = null;
        this.intrinsicWidth = 0;
        this.intrinsicHeight = 0;
        this.tempMatrix = new Matrix();
        if (drawable == null) {
            // The wrapped drawable is required; a null one throws even though the parent
            // constructor already received it.
            throw new NullPointerException();
        } else {
            this.scaleType = actionType;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        this.maybeUpdateState();
        if (this.drawMatrix != null) {
            int saveCount = canvas.save();
            // Clipping to the bounds keeps a transformed child from painting outside them, and the
            // save count restores the canvas afterwards.
            canvas.clipRect(this.getBounds());
            canvas.concat(this.drawMatrix);
            getCurrent().draw(canvas);
            canvas.restoreToCount(saveCount);
        } else {
            getCurrent().draw(canvas);
        }

    }

    @Override
    public void onBoundsChange(Rect bounds) {
        this.updateDrawMatrix();
    }

    @Override
    public void getTransform(Matrix transform) {
        this.getParentTransform(transform);
        this.maybeUpdateState();
        if (this.drawMatrix != null) {
            // preConcat applies this matrix before the parent transform.
            transform.preConcat(this.drawMatrix);
        }

    }

    @Override
    public Drawable setCurrent(Drawable currentDrawable) {
        Drawable oldDrawable = super.setCurrent(currentDrawable);
        this.updateDrawMatrix();
        return oldDrawable;
    }

    public final void maybeUpdateState() {
        boolean scaleTypeChanged = false;
        boolean stateChanged = false;
        if (this.scaleType instanceof ScalingUtils.StatefulScaleType) {
            Object state = ((ScalingUtils.StatefulScaleType) this.scaleType).getState();
            // A null state counts as changed on every call, so the matrix is then rebuilt on each
            // draw.
            if (state == null || !state.equals(this.lastState)) {
                stateChanged = true;
            }

            this.lastState = state;
        }

        if (this.intrinsicWidth != getCurrent().getIntrinsicWidth() || this.intrinsicHeight != getCurrent().getIntrinsicHeight()) {
            scaleTypeChanged = true;
        }

        if (scaleTypeChanged || stateChanged) {
            this.updateDrawMatrix();
        }

    }

    public void updateDrawMatrix() {
        Drawable drawable = getCurrent();
        Rect bounds = this.getBounds();
        int vwidth = bounds.width();
        int vheight = bounds.height();
        int dwidth = drawable.getIntrinsicWidth();
        int dheight = drawable.getIntrinsicHeight();
        // The sizes are stored so maybeUpdateState can tell when the child's intrinsic size
        // changes.
        this.intrinsicWidth = dwidth;
        this.intrinsicHeight = dheight;
        // Without an intrinsic size, or when no scaling is needed, the drawable just fills the bounds
        boolean fits = dwidth <= 0 || dheight <= 0 || (dwidth == vwidth && dheight == vheight || ScalingUtils.ScaleType.FIT_XY == this.scaleType);
        if (fits) {
            drawable.setBounds(bounds);
            this.drawMatrix = null;
        } else {
            // Otherwise the child keeps its intrinsic size, e.g. 100x50 inside 200x200 bounds. The
            // scale type's matrix then maps it into the bounds, centred on the focus point, or on
            // 0.5, 0.5 when none is set.
            drawable.setBounds(0, 0, dwidth, dheight);
            this.scaleType.getTransform(this.tempMatrix, bounds, dwidth, dheight, this.focusPoint != null ? this.focusPoint.x : 0.5F, this.focusPoint != null ? this.focusPoint.y : 0.5F);
            // The temp matrix is reused as the draw matrix, so each update overwrites it in place
            // without allocating.
            this.drawMatrix = this.tempMatrix;
        }

    }
}
