package com.belribex.lolicam;

import android.view.View;

/**
 * "Open permission" in the picker's storage hint: the host asks for the storage permissions.
 */
public class OpenPermissionClickListener implements View.OnClickListener {
    public final SelectPhotoFragment fragment;

    public OpenPermissionClickListener(SelectPhotoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.fragmentListener != null) {
            fragment.fragmentListener.onRequest();
        }
    }
}
