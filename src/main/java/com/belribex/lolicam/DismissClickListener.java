/*
 * Click handler for a permission dialog: it dismisses the dialog, then asks the activity reached
 * through the holder to request the permissions in the given list.
 */
package com.belribex.lolicam;

import android.view.View;

import java.util.List;

public class DismissClickListener implements View.OnClickListener {
    public final MainActivity.ItemHolder holder;
    public final AlertDialog2 dialog;
    public final List items;

    public DismissClickListener(final MainActivity.ItemHolder holder, final AlertDialog2 dialog, final List items) {
        this.holder = holder;
        this.dialog = dialog;
        this.items = items;
    }

    @Override
    public void onClick(final View view) {
        dialog.dismiss();
        this.holder.mainActivity.requestPermissions(items);
    }
}
