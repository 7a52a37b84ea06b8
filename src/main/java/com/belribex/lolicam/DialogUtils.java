/*
 * Builds and at once shows a confirmation dialog with up to two buttons, leaving out any button
 * whose text is empty. One shared static switch decides which text and listener go into the
 * positive and negative button slots.
 */
package com.belribex.lolicam;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

public final class DialogUtils {
    /**
     * This is shared by every caller. While it is true, the texts and listeners trade slots:
     * negativeText goes on the positive button and positiveText on the negative one.
     */
    public static boolean positiveFirst = true;

    public static Dialog createConfirmDialog(Context context, String title, String message,
                                             String positiveText, DialogInterface.OnClickListener positiveListener,
                                             String negativeText, DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (positiveFirst) {
            if (!TextUtils.isEmpty(negativeText)) {
                builder.setPositiveButton(negativeText, negativeListener);
            }
            if (!TextUtils.isEmpty(positiveText)) {
                builder.setNegativeButton(positiveText, positiveListener);
            }
        } else {
            if (!TextUtils.isEmpty(positiveText)) {
                builder.setPositiveButton(positiveText, positiveListener);
            }
            if (!TextUtils.isEmpty(negativeText)) {
                builder.setNegativeButton(negativeText, negativeListener);
            }
        }
        builder.setTitle(title);
        builder.setMessage(message);
        Dialog dialog = builder.create();
        // Outside taps do not close the dialog, and key events go to BackKeyDismissListener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new BackKeyDismissListener());
        // Any Throwable from show is swallowed, so the caller still gets the built dialog even
        // when it could not be displayed.
        try {
            dialog.show();
        } catch (Throwable t) {
        }
        return dialog;
    }
}
