/*
 * Adapts a ViewGroup's overlay to the OverlayTarget interface, forwarding each drawable or view
 * addition and removal directly. The overlay is fetched once in the constructor, so every call
 * acts on that same ViewGroupOverlay.
 */
package com.belribex.lolicam;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;

public class OverlayHost implements OverlayTarget {

  public final ViewGroupOverlay overlay;

  public OverlayHost(ViewGroup viewGroup) {
    this.overlay = viewGroup.getOverlay();
  }

  @Override
  public void addDrawable(Drawable drawable) {
    this.overlay.add(drawable);
  }

  @Override
  public void removeDrawable(Drawable drawable) {
    this.overlay.remove(drawable);
  }

  @Override
  public void addView(View view) {
    this.overlay.add(view);
  }

  @Override
  public void removeView(View view) {
    this.overlay.remove(view);
  }
}
