/*
 * Binds each ad list item's thumbnail URL into the cell's drawee view; every position uses the one
 * view type, layout list_item_sticker, and a cell tap does nothing here.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belribex.vapor.R;

/**
 * The sticker grid of the online sticker panel: one thumbnail per sticker.
 */
public class StickerListAdapter extends MultiTypeRecyclerAdapter<AdListResponse.AdListItem> {

    public StickerListAdapter(Context context) {
        super(context);
    }

    @Override
    public ImageSize[] getViewTypes() {
        return new ImageSize[]{new ImageSize(0, R.layout.list_item_sticker)};
    }

    @Override
    public int getViewType(int position) {
        // Always 0, matching the only entry getViewTypes returns.
        return 0;
    }

    @Override
    public void onItemClick(View itemView, int viewType) {
    }

    @Override
    public void onBindItem(int position, View itemView, int viewType, AdListResponse.AdListItem item) {
        ((SimpleDraweeView) itemView.findViewById(R.id.sim_sticker)).setImageURI(item.getThumb());
    }
}
