package com.belribex.lolicam;

import android.app.Activity;

import android.view.View;

/**
 * Any click simply closes the activity (home or main screen).
 */
public class FinishClickListener implements View.OnClickListener {
    public final Activity activity;

    public FinishClickListener(Activity navigationActivity) {
        this.activity = navigationActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.activity.finish();
    }
}
