/*
 * A view holder that follows overlay views: each attach adds the view to overlayViewGroup and each
 * detach removes it, so the group tracks these calls.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class ViewEventDelegate extends BaseViewHolder implements OverlayTarget {

    public ViewEventDelegate(Context context, ViewGroup viewGranular, View itemView) {
        super(context, viewGranular, itemView);
    }

    @Override
    public void onViewAttached(View view) {
        overlayViewGroup.add(view);
    }

    @Override
    public void onViewDetached(View view) {
        overlayViewGroup.remove(view);
    }
}
