package com.belribex.lolicam;

import android.view.View;

/**
 * A tap on the sticker strip: "more" opens the online sticker panel, a server sticker is
 * downloaded onto the canvas, a bundled one is added from its file.
 */
public class StickerStripClickListener implements MultiTypeRecyclerAdapter.OnItemClickListener {
    public final StickerFragment fragment;

    public StickerStripClickListener(StickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(View itemView, int position) {
        Object item = fragment.adapter.items.get(position);
        if (item == null) {
            fragment.onMoreStickerClick();
        } else if (item instanceof TypedFileItem) {
            TypedFileItem sticker = (TypedFileItem) item;
            StickerHelper.broadcastRtimeSticker(fragment.getActivity(), sticker.getPhotoId(), sticker.getPhotoPath(),
                    sticker.getFileType());
        } else {
            AssetSticker sticker = (AssetSticker) item;
            StickerHelper.broadcastLocalSticker(fragment.getActivity(), sticker.getPhotoPath(), sticker.getPhotoId());
        }
    }
}
