package com.belribex.lolicam;

/**
 * On confirm, logs "edit_exit" first and then ends editing in the activity; cancel closes the
 * quit dialog.
 */
public class CutpasteExitListener implements QuitDialogFragment.QuitDialogListener {
    public final CutpasteActivity activity;

    public CutpasteExitListener(CutpasteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        Analytics.logEvent(this.activity, "edit_exit");
        CutpasteActivity.closeEditorAfterDialog(this.activity);
    }

    @Override
    public void onCancel() {
        this.activity.quitDialog.dismiss();
    }
}
