package com.belribex.lolicam;

import android.view.View;

/**
 * The video's first frame is on screen: the preview picture and the play button give way to it.
 */
public class RenderStartCallback implements VideoPlayer.RenderStartListener {
    public final ShareFragment owner;
    public final View overlayView;

    public RenderStartCallback(ShareFragment owner, View overlayView) {
        this.owner = owner;
        this.overlayView = overlayView;
    }

    public void onRenderStart() {
        if (overlayView != null) {
            overlayView.setVisibility(View.INVISIBLE);
        }
        if (owner.picView != null) {
            owner.picView.setVisibility(View.INVISIBLE);
        }
    }
}
