package com.belribex.lolicam;

import android.view.View;

/**
 * Click on the flash row of the "more" panel: cycles the flash mode and shows it in that row.
 */
public class OptionClickListener implements View.OnClickListener {
    public final PreviewFragment fragment;

    public OptionClickListener(PreviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        PreviewFragment.toggleFlash(fragment, new String[]{"tag"});
    }
}
