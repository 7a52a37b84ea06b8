/*
 * Implements BgImageView's callback type and holds a CutPasteCanvasFragment given at construction.
 */
package com.belribex.lolicam;

import com.belribex.lolicam.widget.cropper.BgImageView;

public class BgImageViewListener implements BgImageView.BgImageViewCallback {

  public final CutPasteCanvasFragment target;

  public BgImageViewListener(CutPasteCanvasFragment target) {
    this.target = target;
  }
}
