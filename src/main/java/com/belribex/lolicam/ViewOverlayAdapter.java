/*
 * Bridges drawable show and hide callbacks to a view's ViewOverlay. Shown drawables are added to
 * the overlay captured at construction and hidden ones are removed, so they draw above the view's
 * own content.
 */
package com.belribex.lolicam;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewOverlay;

public class ViewOverlayAdapter implements DrawableVisibilityListener {
    public final ViewOverlay overlay;

    public ViewOverlayAdapter(View view) {
        this.overlay = view.getOverlay();
    }

    @Override
    public void onDrawableShown(Drawable drawable) {
        overlay.add(drawable);
    }

    @Override
    public void onDrawableHidden(Drawable drawable) {
        overlay.remove(drawable);
    }
}
