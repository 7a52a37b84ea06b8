package com.belribex.lolicam;

import android.view.View;

/**
 * Finishes the navigation activity on any click.
 */
public class FinishActivityListener implements View.OnClickListener {
    public final NavigationActivity activity;

    public FinishActivityListener(NavigationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
