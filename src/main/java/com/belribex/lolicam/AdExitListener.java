package com.belribex.lolicam;

/**
 * Confirm on the main screen's third-party quit-ad dialog: logs the exit and leaves the app.
 */
public class AdExitListener implements AdActionListener {
    public final MainActivity activity;

    public AdExitListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAction() {
        Analytics.logEvent(activity, "main_exit");
        // The default back handling, so the quit dialogs are not offered again.
        activity.superOnBackPressed();
    }
}
