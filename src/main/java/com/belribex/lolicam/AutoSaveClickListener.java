package com.belribex.lolicam;

import android.view.View;

/**
 * "Auto save" in the more panel: toggles saving captures straight to the album instead of opening
 * the editor, and shows the hint for a moment when it is turned on.
 */
public class AutoSaveClickListener implements View.OnClickListener {
    public final PreviewFragment fragment;

    public AutoSaveClickListener(PreviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        boolean enabled = !fragment.captureOnly;
        fragment.captureOnly = enabled;
        fragment.autoSaveButton.setSelected(enabled);
        fragment.autoSaveText.setAlpha(enabled ? 1.0f : 0.5f);
        if (enabled) {
            fragment.showHintBriefly(fragment.toastSave);
        } else {
            fragment.toastSave.setVisibility(View.INVISIBLE);
        }
    }
}
