/*
 * Scales content uniformly by the larger of two factors so it fills the bounds, centres the
 * overflowing axis and snaps the offset to whole pixels; CENTER_CROP is the shared instance.
 */
package com.belribex.lolicam;

import android.graphics.Matrix;
import android.graphics.Rect;

import com.facebook.drawee.drawable.ScalingUtils;

public class CenterCrop extends ScalingUtils.AbstractScaleType {
    public static final ScalingUtils.ScaleType CENTER_CROP = new CenterCrop();

    @Override
    public void getTransformImpl(Matrix matrix, Rect bounds, int intrinsicWidth, int intrinsicHeight, float viewWidth, float viewHeight, float oldScale, float newScale) {
        float dx;
        float dy;
        float scale;
        // Use the larger scale so the content fills the bounds, centring the overflowing axis.
        if (newScale > oldScale) {
            // E.g. bounds 100 wide from left 0, intrinsicWidth 50, newScale 3: the content is 150
            // wide, so dx = (100 - 150) * 0.5 = -25.
            dx = ((float) bounds.left) + (((float) bounds.width()) - (((float) intrinsicWidth) * newScale)) * 0.5f;
            dy = (float) bounds.top;
            scale = newScale;
        } else {
            dx = (float) bounds.left;
            dy = ((float) bounds.top) + (((float) bounds.height()) - (((float) intrinsicHeight) * oldScale)) * 0.5f;
            scale = oldScale;
        }
        matrix.setScale(scale, scale);
        // Adding 0.5 and casting to int rounds positive offsets to the nearest pixel, but negative
        // ones truncate toward zero, so -25 becomes -24.
        matrix.postTranslate((float) ((int) (0.5f + dx)), (float) ((int) (0.5f + dy)));
    }

    @Override
    public String toString() {
        return "center_crop";
    }
}
