/*
 * Implements the crop view's callback interface and keeps a reference to the owning cut-paste
 * fragment.
 */
package com.belribex.lolicam;

import com.belribex.lolicam.widget.cropper.CropImageView;

public class CropListenerAdapter implements CropImageView.CropCallback {
	public final CutPasteCanvasFragment fragment;

	public CropListenerAdapter(final CutPasteCanvasFragment fragment) {
		this.fragment = fragment;
	}

}
