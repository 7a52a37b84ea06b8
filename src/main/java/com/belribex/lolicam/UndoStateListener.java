/*
 * Forwards the scrawl view's undo and redo states to the brush panel of the host's
 * CutpasteActivity, and drops them whenever that panel can't be reached.
 */
package com.belribex.lolicam;

import com.belribex.lolicam.brush.ScrawlView;

/**
 * Passes the scrawl view's undo and redo availability to the brush panel's undo and restore
 * buttons, when the panel exists.
 */
public class UndoStateListener implements ScrawlView.Callback {
    public final ScrawlFragment host;

    public UndoStateListener(ScrawlFragment host) {
        this.host = host;
    }

    /**
     * Null when the host is not in a CutpasteActivity (also when it is detached), when the
     * activity has no panel yet, or when the panel's view is gone.
     */
    public final ScrawlWidthListFragment getPanel() {
        if (!(host.getActivity() instanceof CutpasteActivity)) {
            return null;
        }
        ScrawlWidthListFragment panel = ((CutpasteActivity) host.getActivity()).scrawlFragment;
        return panel != null && panel.getView() != null ? panel : null;
    }

    public void setUndoEnabled(boolean enabled) {
        ScrawlWidthListFragment panel = getPanel();
        if (panel != null) {
            panel.setUndoEnabled(enabled);
        }
    }

    /**
     * Redo drives the panel's restore button.
     */
    public void setRedoEnabled(boolean enabled) {
        ScrawlWidthListFragment panel = getPanel();
        if (panel != null) {
            panel.setRestoreEnabled(enabled);
        }
    }
}
