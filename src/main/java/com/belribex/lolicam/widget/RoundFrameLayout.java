/*
 * Clips its children's drawing to a rounded rectangle that is rebuilt from the current size on
 * each draw. The radius starts at 8 dp, and setRadius redraws with a new one.
 */
package com.belribex.lolicam.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose children are clipped to a rounded rectangle, so images inside it get
 * rounded corners.
 */
public class RoundFrameLayout extends FrameLayout {
    public float radius;
    public final Path clipPath = new Path();
    public final RectF bounds = new RectF();

    public RoundFrameLayout(Context context) {
        this(context, null);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        // Rebuilt on every pass, so a resize needs no extra handling.
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        int save = canvas.save();
        // Only dispatchDraw is clipped, so the layout's own background keeps square corners.
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        // Restoring drops the clip before anything that is drawn after the children.
        canvas.restoreToCount(save);
    }
}
