package com.belribex.lolicam;

/**
 * Receives the canvas's filtered preview from the renderer; the renderer posts it through
 * BitmapUpdater onto the background view.
 */
public class ResultFragment implements FilterRenderer.ResultListener {
    public final CutPasteCanvasFragment fragment;

    public ResultFragment(CutPasteCanvasFragment fragment) {
        this.fragment = fragment;
    }
}
