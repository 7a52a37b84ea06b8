/*
 * Computes a Fresco scale matrix that fits the whole image inside the view bounds and centers it.
 * The image can shrink but is never enlarged, and one shared instance is exposed for callers.
 */
package com.belribex.lolicam;

import android.graphics.Matrix;
import android.graphics.Rect;

import com.facebook.drawee.drawable.ScalingUtils;

/**
 * Makes sure the entire target is always shown and centered.
 */
public class CenterInsideScale extends ScalingUtils.AbstractScaleType {
  public static final ScalingUtils.ScaleType CENTER_INSIDE = new CenterInsideScale();

  @Override
  public void getTransformImpl(
      Matrix outTransform,
      Rect imageBounds,
      int originalWidth,
      int originalHeight,
      float focusX,
      float focusY,
      float scaleX,
      float scaleY) {
    // Never scale up beyond the original size.
    float ratio = Math.min(Math.min(scaleX, scaleY), 1.0f);
    // The offset is half the leftover space. For example, bounds 200 wide starting at 0 with an
    // image 100 wide at ratio 1 gives dx = 50.
    float dx = imageBounds.left + (imageBounds.width() - originalWidth * ratio) * 0.5f;
    float dy = imageBounds.top + (imageBounds.height() - originalHeight * ratio) * 0.5f;
    outTransform.setScale(ratio, ratio);
    // Offsets are rounded to whole pixels by adding 0.5 and truncating.
    outTransform.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
  }

  @Override
  public String toString() {
    return "center_inside";
  }

}
