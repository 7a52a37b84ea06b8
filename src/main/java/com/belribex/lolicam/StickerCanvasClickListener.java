package com.belribex.lolicam;

import android.view.View;

/**
 * A tap on the empty sticker canvas deselects the sticker and hides its controls.
 */
public class StickerCanvasClickListener implements View.OnClickListener {
    public final CutPasteCanvasFragment fragment;

    public StickerCanvasClickListener(CutPasteCanvasFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.hideControlButtons();
    }
}
