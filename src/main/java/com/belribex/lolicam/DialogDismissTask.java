/*
 * A Runnable that dismisses the holder's dialog only while it is showing, first removing pending
 * messages with what 1 from the holder's handler. Exceptions thrown while dismissing are
 * swallowed, so running it late or twice has no effect.
 */
package com.belribex.lolicam;

import android.app.AlertDialog;

public final class DialogDismissTask implements Runnable {

    public final DialogHolder holder;

    public DialogDismissTask(DialogHolder dialogHolder) {
        this.holder = dialogHolder;
    }

    @Override
    public final void run() {
        AlertDialog dialog = this.holder.dialog;
        if (dialog != null && dialog.isShowing()) {
            try {
                this.holder.handler.removeMessages(1);
                this.holder.dialog.dismiss();
            } catch (Exception e) {
            }
        }
    }
}
