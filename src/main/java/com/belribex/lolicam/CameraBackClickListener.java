package com.belribex.lolicam;

import android.view.View;

/**
 * Camera button of the picker: the same path as a tap on the picker's background, that is the
 * camera permission check, then the picker slides away and the camera shows.
 */
public class CameraBackClickListener implements View.OnClickListener {
    public final SelectPhotoFragment fragment;

    public CameraBackClickListener(SelectPhotoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        new CameraPermissionClickListener(fragment).onClick(v);
    }
}
