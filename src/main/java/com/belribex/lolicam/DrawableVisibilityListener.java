/*
 * Callback pair reporting when a given drawable is shown or hidden.
 */
package com.belribex.lolicam;

import android.graphics.drawable.Drawable;

public interface DrawableVisibilityListener {
  void onDrawableShown(Drawable drawable);
  void onDrawableHidden(Drawable drawable);
}
