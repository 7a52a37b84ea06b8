/*
 * Handles a dialog button click by cancelling the owner's dialog, clearing the activity's
 * bindingInProgress flag, sending a result URL made from callbackUrl plus the resultCode query,
 * and then finishing the activity.
 */
package com.belribex.lolicam;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnClickListener {
    public final DialogHolder owner;

    public CancelDialogListener(final DialogHolder owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        owner.dialog.cancel();

        owner.listener.activity.bindingInProgress = false;
        final String url = StringUtils.appendTwo(new StringBuilder(), owner.listener.activity.callbackUrl, "?resultCode=150");
        ActivityResultUtils.sendResult(owner.listener.activity, url);
        owner.listener.activity.finish();
    }
}
