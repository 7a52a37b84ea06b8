package com.belribex.lolicam;

public class ProgressListener implements RotatePanelFragment.Callback {
    public final ControlPanelFragment owner;
    public ProgressListener(ControlPanelFragment controlPanelFragment) {
        owner = controlPanelFragment;
    }

    public void onProgress(float progress) {
        // The cast requires a ControlPanelAdapter. Progress is dropped while there is no right
        // view.
        CanvasFragment fragment = ((ControlPanelAdapter) owner.adapter).cutHolder.cutRightView;
        if (fragment != null) {
            fragment.bgView.setProgress(progress);
        }
    }
}
