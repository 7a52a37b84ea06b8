/*
 * Handles clicks for one list position. Clicks on items without an unlock type are ignored; other
 * clicks pass the position and item to the controller's onUnlockClicked with true.
 */
package com.belribex.lolicam;

import android.text.TextUtils;
import android.view.View;

/**
 * Click listener for an item that may need unlocking.
 */
public class UnlockClickListener implements View.OnClickListener {
    public final FilterController listener;
    public final FilterParams unlockItem;
    public final int position;

    public UnlockClickListener(FilterController listener, FilterParams unlockItem, int position) {
        this.listener = listener;
        this.unlockItem = unlockItem;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // TextUtils.isEmpty treats null and "" alike, so either value makes the click do nothing.
        if (TextUtils.isEmpty(unlockItem.getUnlockType())) {
            return;
        }
        listener.onUnlockClicked(position, unlockItem, true);
    }
}
