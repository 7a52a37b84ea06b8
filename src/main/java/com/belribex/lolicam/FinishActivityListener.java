package com.belribex.lolicam;

import android.app.Activity;

import android.view.View;

/**
 * Finishes the activity (home or main screen) on any click.
 */
public class FinishActivityListener implements View.OnClickListener {
    public final Activity activity;

    public FinishActivityListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
