package com.belribex.lolicam;

/**
 * The brush panel's link to the editor; ScrawlWidthListFragment reaches the activity and its
 * canvas through it.
 */
public class CutpasteScrawlCallback implements ScrawlWidthListFragment.OnScrawlListener {
    public final CutpasteActivity activity;

    public CutpasteScrawlCallback(CutpasteActivity activity) {
        this.activity = activity;
    }

    /** A width button of the panel (0 to 3) picks the pen width step of the scrawl view. */
    @Override
    public void onWidthSelected(int position) {
        CutPasteCanvasFragment canvas = activity.canvasFragment;
        if (canvas != null && canvas.scrawlFragment != null && canvas.scrawlFragment.scrawlView != null) {
            canvas.scrawlFragment.scrawlView.setWidthPosition(position);
        }
    }
}
