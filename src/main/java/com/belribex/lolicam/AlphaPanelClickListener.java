package com.belribex.lolicam;

import android.view.View;

/**
 * Takes taps on the alpha panel, so they do not reach the sticker canvas below and deselect the
 * sticker being edited.
 */
public class AlphaPanelClickListener implements View.OnClickListener {
    public final CutPasteCanvasFragment fragment;

    public AlphaPanelClickListener(CutPasteCanvasFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
    }
}
