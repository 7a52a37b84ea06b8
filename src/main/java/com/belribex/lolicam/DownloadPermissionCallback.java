package com.belribex.lolicam;

import android.util.Pair;

import java.util.List;

/**
 * Answer to the update dialog's storage request: granted starts the APK install or download,
 * denied shows the settings prompt for a permanently refused permission.
 */
public class DownloadPermissionCallback implements PermissionRequester.PermissionListener {
    public final UpdateDialog dialog;
    public final String url;
    public final String md5;

    public DownloadPermissionCallback(UpdateDialog dialog, String url, String md5) {
        this.dialog = dialog;
        this.url = url;
        this.md5 = md5;
    }

    @Override
    public void onGranted(List<String> permissions) {
        FileUtils.installOrDownload(url, dialog.context, md5);
    }

    @Override
    public void onDenied(List<Pair<String, Boolean>> permissions) {
        UpdateDialog.showPairs(dialog, permissions);
    }
}
