/*
 * Relays preview callbacks from the cut-paste canvas to its activity: a text change refreshes the
 * filter adapter's items, and the loading state hides or shows the close and down buttons.
 */
package com.belribex.lolicam;

import android.view.View;

public class CutpasteCallbackListener implements CutPasteCanvasFragment.PreviewCallback {
    public final CutpasteActivity activity;

    public CutpasteCallbackListener(CutpasteActivity activity) {
        this.activity = activity;
    }

    public void onTextChanged(String text) {
        // The filter fragment or its adapter may still be null, and then the text change is
        // dropped, not queued for later.
        if (activity.filterFragment != null) {
            if (activity.filterFragment.filterAdapter != null) {
                activity.filterFragment.filterAdapter.setItems(text, false);
            }
        }
    }

    public void onLoadingChanged(boolean loading) {
        if (loading) {
            activity.closeButton.setVisibility(View.GONE);
            activity.downButton.setVisibility(View.GONE);
        } else {
            activity.closeButton.setVisibility(View.VISIBLE);
            activity.downButton.setVisibility(View.VISIBLE);
        }
    }
}
