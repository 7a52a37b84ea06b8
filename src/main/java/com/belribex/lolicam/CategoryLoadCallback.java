/*
 * The reply string is parsed and then handed to the grid adapter registered under lscId in the
 * fragment. A parse error, a missing data block or a missing adapter drops the reply with no
 * effect, and a failed request does nothing either.
 */
package com.belribex.lolicam;

import java.util.List;

import okhttp3.Call;

/**
 * Fills the grid adapter of one sticker category with the reply of getStickerList.php
 * (data.list of {id, thumb, image, fileType}).
 */
public class CategoryLoadCallback extends HttpCallback {
    public final StickerPanelFragment fragment;
    public final String lscId;

    public CategoryLoadCallback(StickerPanelFragment fragment, String lscId) {
        this.fragment = fragment;
        this.lscId = lscId;
    }

    @Override
    public void onSuccess(Object body, int id) {
        String json = (String) body;
        AdListResponse response;
        try {
            response = AppUtils.parseJson(json, AdListResponse.class);
        } catch (Exception e) {
            return;
        }
        StickerListAdapter adapter = fragment.itemAdapters.get(lscId);
        if (response == null || response.getData() == null || adapter == null) {
            return;
        }
        List<AdListResponse.AdListItem> list = response.getData().getList();
        // A missing list leaves the items the grid already shows.
        if (list != null) {
            adapter.setItems(list, true);
        }
    }

    @Override
    public void onFailure(Call call, Exception e, int id) {
    }
}
