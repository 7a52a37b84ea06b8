package com.belribex.lolicam;

/**
 * Buttons of the second privacy dialog, shown after a first refusal: refusing again closes the
 * app, agreeing completes the installation as the first dialog's agree does.
 */
public class PrivacyExitListener implements PrivacyDialog.PrivacyDialogListener {
    public final MainActivity activity;
    public final PrivacyDialog dialog;

    public PrivacyExitListener(MainActivity activity, PrivacyDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onDisagree() {
        dialog.dismiss();
        activity.finish();
    }

    @Override
    public void onAgree() {
        dialog.dismiss();
        activity.completeInstallation();
    }
}
