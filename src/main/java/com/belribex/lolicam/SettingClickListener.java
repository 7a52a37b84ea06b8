/*
 * Logs the select_setting event and then opens the settings screen from the picker fragment's
 * activity.
 */
package com.belribex.lolicam;

import android.view.View;

/**
 * Settings button in the picker's title bar.
 */
public class SettingClickListener implements View.OnClickListener {
    public final SelectPhotoFragment fragment;

    public SettingClickListener(SelectPhotoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Without an attached activity there is nothing to log or launch from, so the tap is
        // dropped.
        if (fragment.getActivity() == null) {
            return;
        }
        Analytics.logEvent(fragment.getActivity(), "select_setting");
        SettingActivity.launch(fragment.getActivity());
    }
}
