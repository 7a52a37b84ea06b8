package com.belribex.lolicam;

/**
 * On exit, logs "edit_exit" first and then ends editing in the activity.
 */
public class CutpasteExitListener implements OnExitListener {
    public final CutpasteActivity activity;

    public CutpasteExitListener(CutpasteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onExit() {
        Analytics.logEvent(this.activity, "edit_exit");
        CutpasteActivity.exitEditing(this.activity);
    }
}
