package com.belribex.lolicam;

import android.net.Uri;

/**
 * Shows the picture PreloadHelper found in the home screen's photo button.
 */
public class PreloadListener {
    public final NavigationActivity activity;

    public PreloadListener(NavigationActivity activity) {
        this.activity = activity;
    }

    public void onPreloaded(Uri uri) {
        if (activity.photoImage != null) {
            activity.photoImage.setImageURI(uri);
        }
    }
}
