/*
 * Handles the quit dialog's buttons. Confirming logs a main_exit event and then runs the
 * activity's default back handling. Cancelling only dismisses the dialog.
 */
package com.belribex.lolicam;

public class MainExitDialogListener implements QuitDialogFragment.QuitDialogListener {
    public final MainActivity activity;

    public MainExitDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        Analytics.logEvent(activity, "main_exit");
        activity.superOnBackPressed();
    }

    @Override
    public void onCancel() {
        activity.quitDialogFragment.dismiss();
    }
}
