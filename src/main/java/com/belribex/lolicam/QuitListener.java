package com.belribex.lolicam;

/**
 * Buttons of the home screen's plain quit dialog: confirm leaves the app, cancel keeps it.
 */
public class QuitListener implements QuitDialogFragment.QuitDialogListener {
    public final NavigationActivity host;

    public QuitListener(NavigationActivity activity) {
        host = activity;
    }

    @Override
    public void onConfirm() {
        Analytics.logEvent(host, "main_exit");
        // Leaves through the framework back handling so the quit dialog is not shown again.
        host.performDefaultBackPressed();
    }

    @Override
    public void onCancel() {
        host.quitDialogFragment.dismiss();
    }
}
