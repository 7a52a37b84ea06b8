/*
 * When the more panel exists, a click flips it between visible and invisible and also hides the
 * ratio panel and, if present, the bling panel.
 */
package com.belribex.lolicam;

import android.view.View;

public class ToggleVisibilityListener implements View.OnClickListener {
    public final PreviewFragment holder;

    public ToggleVisibilityListener(PreviewFragment holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        if (holder.moreLayout != null) {
            holder.ratioLayout.setVisibility(View.INVISIBLE);
            // A GONE panel counts as not visible here, so it becomes VISIBLE.
            holder.moreLayout.setVisibility(holder.moreLayout.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
            if (holder.blingLayout != null) {
                holder.blingLayout.setVisibility(View.INVISIBLE);
            }
        }
    }
}
