/*
 * Click handler for a PreviewFragment: it hides the ratio panel and the "more" panel, then flips
 * the bling panel between visible and invisible.
 */
package com.belribex.lolicam;

import android.view.View;

/**
 * Panel Click Listener.
 */
public class PanelClickListener implements  View.OnClickListener{
    public final PreviewFragment panel;

    public PanelClickListener(PreviewFragment fragment) {
        this.panel = fragment;
    }

    @Override
    public void onClick(View v) {
        // INVISIBLE rather than GONE, so the hidden panels keep their layout space.
        panel.ratioLayout.setVisibility(View.INVISIBLE);
        if (panel.moreLayout!=null) {
            panel.moreLayout.setVisibility(View.INVISIBLE);
        }
        if (panel.blingLayout!=null) {
            // VISIBLE becomes INVISIBLE; any other state, including GONE, becomes VISIBLE.
            panel.blingLayout.setVisibility(panel.blingLayout.getVisibility()==View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        }
    }

}
