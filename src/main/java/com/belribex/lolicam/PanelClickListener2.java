/*
 * Click handler that clears the canvas selection and then, if selectedSticker is a sticker object
 * and an edit callback is set, calls onToggle(false) on that callback as a CanvasCallback.
 */
package com.belribex.lolicam;

import android.view.View;

public class PanelClickListener2 implements View.OnClickListener {

    public final CutPasteCanvasFragment panel;

    public PanelClickListener2(CutPasteCanvasFragment panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View view) {
        this.panel.clearSelection();
        if (CutPasteCanvasFragment.isStickerObject(this.panel.selectedSticker)
                && this.panel.editCallback != null) {
            ((CanvasCallback) this.panel.editCallback).onToggle(false);
        }
    }
}
