package com.belribex.lolicam;

/**
 * Confirm on the third-party quit-ad dialog: logs the exit and leaves the editor.
 */
public class ThirdPartyAdListener implements AdActionListener {
    public final CutpasteActivity activity;

    public ThirdPartyAdListener(CutpasteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAction() {
        Analytics.logEvent(activity, "edit_exit");
        CutpasteActivity.closeEditor(activity);
    }
}
