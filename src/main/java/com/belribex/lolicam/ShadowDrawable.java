/*
 * Drawable wrapper with no wrapped drawable, plus a helper that shifts a value by part of a
 * 45-degree diagonal.
 */
package com.belribex.lolicam;

import android.support.v7.graphics.drawable.DrawableWrapper;

public class ShadowDrawable extends DrawableWrapper {
    public static final double cos45 = Math.cos(Math.toRadians(45)); //0.70710678118
    protected ShadowDrawable() {
        super(null);
    }
    /**
     * When apply is true, adds about 0.293 times offset: value 10 with offset 4 gives about 11.17.
     * When apply is false, value is returned unchanged.
     */
    public static float blend(float value, float offset, boolean apply){
        return apply ? (float) ((1.0 - cos45) * offset + value) : value;
    }
}
