/*
 * Handles a click on the exit dialog by cancelling it, clearing the host's finishing flag,
 * replacing the shared static shape with a fresh one and finishing the host activity.
 */
package com.belribex.lolicam;

import android.content.DialogInterface;

public final class ExitDialogClickListener implements DialogInterface.OnClickListener {
    public final ExitDialog owner;

    public ExitDialogClickListener(ExitDialog exitDialog) {
        this.owner = exitDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        owner.dialog.cancel();
        owner.host.finishing = false;
        // The static shape is reset before finish so later readers of ShapeFactory.shape see a new
        // instance.
        ShapeFactory.shape = ShapeFactory.createShape();
        owner.host.activity.finish();
    }
}
