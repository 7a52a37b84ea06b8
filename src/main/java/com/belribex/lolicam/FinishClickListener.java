package com.belribex.lolicam;

import android.view.View;

/**
 * Any click simply closes the navigation activity.
 */
public class FinishClickListener implements View.OnClickListener {
    public final NavigationActivity activity;

    public FinishClickListener(NavigationActivity navigationActivity) {
        this.activity = navigationActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.activity.finish();
    }
}
