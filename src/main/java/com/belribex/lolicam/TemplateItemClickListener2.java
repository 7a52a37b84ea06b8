/*
 * When an album row is tapped, fills the photo grid with that album's photos, sets the title to
 * the album name followed by a space, and hides the album list, recording albumsVisible as false.
 * The index must be valid for albumAdapter.items.
 */
package com.belribex.lolicam;

import android.view.View;

public class TemplateItemClickListener2 implements MultiTypeRecyclerAdapter.OnItemClickListener {

    public final SelectPhotoFragment owner;

    public TemplateItemClickListener2(SelectPhotoFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(View view, int index) {
        Album template = this.owner.albumAdapter.items.get(index);
        this.owner.photoAdapter.setItems(template.getPhotos(), true);
        this.owner.titleText.setText(template.getName() + " ");
        SelectPhotoFragment selectPhotoFragment = this.owner;
        selectPhotoFragment.albumsVisible = false;
        selectPhotoFragment.albumsLayout.setVisibility(View.GONE);
    }
}
