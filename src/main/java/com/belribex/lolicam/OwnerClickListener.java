/*
 * Forwards every click on its view to SelectPhotoFragment.toggleAlbumPanel, passing the fragment
 * given at construction.
 */
package com.belribex.lolicam;

import android.view.View;

/**
 * 作用: 带绑定目标类的OnClickListener.  <br>
 */
public class OwnerClickListener implements View.OnClickListener {

    public final SelectPhotoFragment owner;

    public OwnerClickListener(SelectPhotoFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        SelectPhotoFragment.toggleAlbumPanel(owner);
    }
}
