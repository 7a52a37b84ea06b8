package com.belribex.lolicam;

/**
 * The canvas's callback on its scrawl view host.
 */
public class ScrawlListener implements ScrawlFragment.ScrawlCallback {
    public final CutPasteCanvasFragment fragment;

    public ScrawlListener(CutPasteCanvasFragment fragment) {
        this.fragment = fragment;
    }
}
