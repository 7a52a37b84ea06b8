/*
 * Closes the alpha panel of the cut-paste canvas fragment: it ends the preview's loading state,
 * applies the pending alpha target's alpha, clears that target and, for sticker selections,
 * switches edit mode off.
 */
package com.belribex.lolicam;

import android.annotation.SuppressLint;
import android.view.View;

public class HideOnClickListener
        implements View.OnClickListener {
    public final CutPasteCanvasFragment owner;

    public HideOnClickListener(CutPasteCanvasFragment owner) {
        this.owner = owner;
    }

    @Override
    @SuppressLint("NewApi")
    public void onClick(View view) {
        if (owner.previewCallback != null) {
            owner.previewCallback.onLoadingChanged(false);
        }
        if (owner.alphaTarget != null) {
            // The alpha is read here, before alphaTarget is cleared on the next line.
            CutPasteCanvasFragment.setStickerAlphaFor(owner, owner.alphaTarget.alpha);
        }
        owner.alphaTarget = null;
        if (CutPasteCanvasFragment.isStickerObject(owner.selectedSticker)) {
            if (owner.editCallback != null) {
                owner.editCallback.onToggle(false);
            }
        }
        owner.alphaPanel.setVisibility(View.GONE);
    }
}
