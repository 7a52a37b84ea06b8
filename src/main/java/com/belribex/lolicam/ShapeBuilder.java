/*
 * Collects fill, corner and stroke settings in fields, and build() makes a new GradientDrawable
 * from them on each call, so one builder can produce several drawables. Setters return this for
 * chaining. setSolidColor clears any gradient, while setGradient leaves solidColor in place but
 * build ignores it as long as gradientColors is set.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;

/**
 * Builds a GradientDrawable: a solid or gradient fill, rounded corners and a stroke. Sizes passed
 * with a Context are dp; the public fields hold pixels.
 */
public class ShapeBuilder {
    /** A GradientDrawable shape constant: 0 rectangle, 1 oval. */
    public int shape = GradientDrawable.RECTANGLE;
    public float radius;
    /**
     * When set, build uses these instead of radius.
     */
    public float[] cornerRadii;
    public int solidColor;
    public int[] gradientColors;
    public GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
    public int strokeWidth;
    public int strokeColor;

    /**
     * Converts dp to pixels with the display density; 4dp at density 2.0 gives 8px.
     */
    public static float dp(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public ShapeBuilder setSolidColor(int color) {
        this.solidColor = color;
        this.gradientColors = null;
        return this;
    }

    /** Takes "#RRGGBB" or "#AARRGGBB". */
    public ShapeBuilder setSolidColor(String color) {
        return setSolidColor(Color.parseColor(color));
    }

    public ShapeBuilder setSolidColor(Context context, int colorRes) {
        return setSolidColor(context.getResources().getColor(colorRes));
    }

    public ShapeBuilder setGradient(GradientDrawable.Orientation orientation, int... colors) {
        this.orientation = orientation;
        this.gradientColors = colors;
        return this;
    }

    public ShapeBuilder setCornerRadius(Context context, float radiusDp) {
        this.radius = dp(context, radiusDp);
        return this;
    }

    /** Eight values, x/y pairs from the top-left corner clockwise. */
    public ShapeBuilder setCornerRadii(Context context, float[] radiiDp) {
        this.cornerRadii = new float[radiiDp.length];
        for (int i = 0; i < radiiDp.length; i++) {
            this.cornerRadii[i] = dp(context, radiiDp[i]);
        }
        return this;
    }

    public ShapeBuilder setStroke(Context context, float widthDp, int color) {
        // Rounded to whole pixels: 1.5dp at density 1.5 is 2.25px, stored as 2.
        this.strokeWidth = Math.round(dp(context, widthDp));
        this.strokeColor = color;
        return this;
    }

    public GradientDrawable build() {
        GradientDrawable drawable = gradientColors != null
                ? new GradientDrawable(orientation, gradientColors) : new GradientDrawable();
        drawable.setShape(shape);
        // A gradient drawable already got its colours from the constructor, so the solid fill
        // applies only without one.
        if (gradientColors == null) {
            drawable.setColor(solidColor);
        }
        if (cornerRadii != null) {
            drawable.setCornerRadii(cornerRadii);
        } else if (radius > 0) {
            drawable.setCornerRadius(radius);
        }
        // A width that rounds to 0 draws no stroke, whatever strokeColor holds.
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        return drawable;
    }

    /** Builds the drawable and sets it as the view's background. */
    public GradientDrawable applyTo(View view) {
        GradientDrawable drawable = build();
        // Replaces the view's background; the drawable is also returned for further changes.
        view.setBackground(drawable);
        return drawable;
    }
}
