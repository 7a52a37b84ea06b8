package com.belribex.lolicam;

import android.util.Pair;

import java.util.List;

/**
 * Result of the editor's storage permission request: a denial offers the settings page.
 */
public class PermissionCallback implements PermissionRequester.PermissionListener {
    public final CutpasteActivity activity;

    public PermissionCallback(CutpasteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGranted(List<String> permissions) {
    }

    @Override
    public void onDenied(List<Pair<String, Boolean>> permissions) {
        CutpasteActivity.forwardMissingPermissions(activity, permissions);
    }
}
