/*
 * Fresco scale type that scales the image by the smaller of the two axis factors, so the whole
 * image fits inside the frame, then centers it. INSTANCE is a ready-made shared instance.
 */
package com.belribex.lolicam;

import android.graphics.Matrix;
import android.graphics.Rect;

import com.facebook.drawee.drawable.ScalingUtils;

/**
 * Scales uniformly to fit inside the frame and centers the result.
 */
public class FitCenter extends ScalingUtils.AbstractScaleType {

    public static final ScalingUtils.ScaleType INSTANCE = new FitCenter();

    @Override
    public void getTransformImpl(
            Matrix matrix, Rect frame,
            int intrinsicWidth, int intrinsicHeight,
            float focusX, float focusY,
            float scaleX, float scaleY) {
        float minScale = Math.min(scaleX, scaleY);
        // Example: a 100x50 frame at 0,0 and a 200x200 image give scaleX 0.5 and scaleY 0.25.
        // minScale is 0.25, so the image is 50x50, xOffset is (100-50)*.5 = 25 and yOffset is 0.
        float xOffset = frame.left + (frame.width() - intrinsicWidth * minScale) * .5f;
        float yOffset = frame.top + (frame.height() - intrinsicHeight * minScale) * .5f;
        matrix.setScale(minScale, minScale);
        // Adding .5 before the int cast rounds non-negative offsets to the nearest whole pixel.
        matrix.postTranslate((int) (xOffset + .5f), (int) (yOffset + .5f));
    }

    @Override
    public String toString() {
        return "fit_center";
    }

}
