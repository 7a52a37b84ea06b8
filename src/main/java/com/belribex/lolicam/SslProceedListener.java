/*
 * Dialog click handler that marks the handler's state as proceeded, calls proceed on its
 * sslHandler, then dismisses the dialog. The button index is ignored.
 */
package com.belribex.lolicam;

import android.content.DialogInterface;

public final class SslProceedListener implements DialogInterface.OnClickListener {
    public final ExitDialog handler;

    public SslProceedListener(ExitDialog handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        handler.state.proceeded = true;
        handler.sslHandler.proceed();
        dialogInterface.dismiss();
    }
}
