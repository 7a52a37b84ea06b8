/*
 * Shows the loading dialog, creating it on first use, and posts a delayed message when it appears.
 */
package com.belribex.lolicam;

public final class ShowDialogRunnable implements Runnable {
    public final LoadingDialog owner;

    public ShowDialogRunnable(LoadingDialog loadingDialog) {
        owner = loadingDialog;
    }

    @Override
    public final void run() {
        if (owner.dialog == null) {
            // DialogImpl is an inner class of LoadingDialog, so it is created through owner.
            owner.dialog = owner.new DialogImpl(owner.context);
            owner.dialog.setCancelable(owner.cancelable);
        }
        try {
            if (!owner.dialog.isShowing()) {
                owner.dialog.show();
                // Message 1 is sent 15000 ms (15 s) later, and only when the dialog was not
                // already showing, so repeated runs do not stack messages.
                owner.handler.sendEmptyMessageDelayed(1, 15000L);
            }
        } catch (Exception e) {
        }
    }
}
