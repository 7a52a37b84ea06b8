package com.belribex.lolicam;

import android.view.View;

/**
 * "Countdown" in the more panel: toggles the delayed shot and keeps the choice in the "isCount"
 * preference, which onCreateView reads back.
 */
public class AutoCountClickListener implements View.OnClickListener {
    public final PreviewFragment fragment;

    public AutoCountClickListener(PreviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        boolean enabled = !fragment.delayCountEnabled;
        fragment.delayCountEnabled = enabled;
        fragment.autoCountButton.setSelected(enabled);
        fragment.countText.setAlpha(enabled ? 1.0f : 0.5f);
        PreferenceHelper.putString2(fragment.getContext(), "isCount", enabled ? "true" : "false");
    }
}
