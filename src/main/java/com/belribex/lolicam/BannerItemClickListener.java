/*
 * Click handler for a sticker panel's category list. It marks the tapped position as selected in
 * the owner's category adapter and then loads the items for that category's id.
 */
package com.belribex.lolicam;

import android.view.View;

public class BannerItemClickListener implements MultiTypeRecyclerAdapter.OnItemClickListener {
    public final StickerPanelFragment owner;

    public BannerItemClickListener(StickerPanelFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(View view, int position) {
        this.owner.categoryAdapter.setSelectedIndex(position);
        // The position must index the adapter's items list, or get throws.
        StickerCategory itemInfo = (StickerCategory) this.owner.categoryAdapter.items.get(position);
        this.owner.loadItems(itemInfo.getLscId());
    }
}
