/*
 * Hides views once video rendering starts. onRenderStart makes the given target view and the
 * fragment's picContainer invisible and skips either one if it is null. INVISIBLE keeps their
 * layout space, where GONE would not.
 */
package com.belribex.lolicam;

import android.view.View;

public class HideViewsCallback implements VideoPlayer.RenderStartListener {
    public final ShareFragment container;
    public final View targetView;

    public HideViewsCallback(ShareFragment container, View targetView) {
        this.container = container;
        this.targetView = targetView;
    }

    @Override
    public void onRenderStart() {
        View targetView = this.targetView;
        if (targetView != null) {
            targetView.setVisibility(View.INVISIBLE);
        }
        View picContainer = this.container.picContainer;
        if (picContainer != null) {
            picContainer.setVisibility(View.INVISIBLE);
        }
    }
}
