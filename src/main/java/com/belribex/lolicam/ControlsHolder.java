package com.belribex.lolicam;

import android.view.View;

/**
 * The share page's controls over its video: the play button (overlayView) and the preview
 * picture. They show while the player is paused or stopped and hide while it plays.
 */
public class ControlsHolder implements VideoPlayer.ControlsListener {
    public final ShareFragment owner;
    public final View overlayView;

    public ControlsHolder(ShareFragment owner, View overlayView) {
        this.owner = owner;
        this.overlayView = overlayView;
    }

    public void hide() {
        if (overlayView != null) {
            overlayView.setVisibility(View.INVISIBLE);
        }
    }
}
