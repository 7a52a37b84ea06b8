package com.belribex.lolicam;

public class ProgressListener implements RotatePanelFragment.Callback {
    public final ControlPanelFragment owner;
    public ProgressListener(ControlPanelFragment controlPanelFragment) {
        owner = controlPanelFragment;
    }

    public void onProgress(float progress) {
        // The cast requires a ControlPanelCallback. Progress is dropped while there is no canvas.
        CutPasteCanvasFragment fragment = ((ControlPanelCallback) owner.listener).host.canvasFragment;
        if (fragment != null) {
            fragment.bgView.setProgress(progress);
        }
    }
}
