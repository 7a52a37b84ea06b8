/*
 * Binds server resource items to one grid cell layout, setting each preview's image URL and, when
 * the item gives a positive scale, its aspect ratio; cell taps do nothing in this adapter.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belribex.vapor.R;

/**
 * The template grid of the online template panel: each server template shows its preview image
 * at the template's width/height ratio.
 */
public class TemplateGridAdapter extends MultiTypeRecyclerAdapter<ApiResponse.ResourceItem> {
    public final Context context;

    public TemplateGridAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public ImageSize[] getViewTypes() {
        return new ImageSize[]{new ImageSize(0, R.layout.list_item_template)};
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public void onItemClick(View itemView, int viewType) {
    }

    @Override
    public void onBindItem(int position, View itemView, int viewType, ApiResponse.ResourceItem item) {
        SimpleDraweeView preview = (SimpleDraweeView) itemView.findViewById(R.id.sim_sticker);
        // Height is zeroed so the drawee derives it from its width and the ratio (width / height):
        // scale 0.75 in a 300 px wide cell gives a 400 px height.
        if (item.getScale() > 0) {
            preview.getLayoutParams().height = 0;
            preview.setAspectRatio(item.getScale());
        }
        preview.setImageURI(item.getImage());
    }
}
