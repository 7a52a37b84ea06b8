package com.belribex.lolicam;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows one pay result line with an OK button (payment test screen).
 */
public class ResultDialog extends AlertDialog {

    public ResultDialog(Context context, String result) {
        super(context);
        setMessage(result);
        setButton(DialogInterface.BUTTON_POSITIVE, "OK", (DialogInterface.OnClickListener) null);
    }
}
