package com.belribex.lolicam;

import android.view.View;

/**
 * OnClick callback for {@link android.view.View} in {@link com.belribex.lolicam.WelcomeActivity}.
 * @see com.belribex.lolicam.WelcomeActivity
 */

public class WelcomeClickListener implements View.OnClickListener {

    public final WelcomeActivity activity;

    public WelcomeClickListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    /**
     * Every click on a view using this listener advances WelcomeActivity, whichever view it is.
     */
    @Override
    public void onClick(View view) {
        activity.navigateNext();
    }

}
