package com.belribex.lolicam;

/**
 * Cut panel callbacks into the editor: the panel turns the canvas on and off and confirms the cut.
 */
public class ControlPanelCallback implements ControlPanelFragment.ControlPanelListener {
    public final CutpasteActivity host;

    public ControlPanelCallback(CutpasteActivity host) {
        this.host = host;
    }

    public void setCanvasEnabled(boolean enabled) {
        CutPasteCanvasFragment canvas = host.canvasFragment;
        if (canvas != null) {
            canvas.setAllEnabled(enabled);
        }
    }

    /**
     * The crop is already on the canvas; confirming leaves the cut tab for the filter tab.
     */
    public void onConfirm() {
        host.showSelectedIcon(host.filterTabIcon);
        host.highlightTab(3);
        host.selectEditTab(3);
    }
}
