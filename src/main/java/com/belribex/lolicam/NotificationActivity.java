/*
 * Handles a tap on the update notification: onCreate reads a "type" string extra and a "typeStr"
 * path extra, then installApk acts on them and finishes the activity. Type 1 opens the system
 * package installer for an existing file. Type 2 reloads the cached update config and passes the
 * path and its MD5 to FileUtils.installOrDownload. Both branches cancel notification 1325 once
 * they hand off, while a missing path, a missing file or an unparseable config finishes without
 * cancelling it.
 */
package com.belribex.lolicam;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.Window;

import java.io.File;

public class NotificationActivity extends BaseActivity {
    public Intent intent;
    public String filePath;
    public int type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate because window features must be requested before any
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        parseIntent();
        installApk();
    }

    public void installApk() {
        NotificationHelper statTracker = new NotificationHelper(this);
        switch (type) {
            case 1://安装apk
                if (filePath == null) {
                    finish();
                    return;
                }

                File file = new File(filePath);
                if (!file.exists()) {
                    finish();
                    return;
                }
                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
                    installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    uri = Uri.parse(file.getAbsolutePath());
                    if (uri.getScheme() == null) {
                        uri = Uri.fromFile(new File(file.getAbsolutePath()));
                    }
                }
                installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                try {
                    startActivity(installIntent);
                } catch (ActivityNotFoundException e) {
                    // 没有可以安装apk的应用
                }
                // Runs even when no installer was found, since that exception is caught above.
                statTracker.cancelNotification(1325);
                break;
            case 2:
                // The retry is checked against the MD5 of the cached update info, as the first
                // download was; an empty MD5 would discard every retry.
                UserInfoStore.loadConfig(this);
                String md5 = "";
                try {
                    md5 = AppUtils.parseUserResponse(UserInfoStore.updateConfig).getData().getMd5();
                } catch (Exception e) {
                    finish();
                    return;
                }
                FileUtils.installOrDownload(filePath, this, md5);
                statTracker.cancelNotification(1325);
                break;
        }
        finish();
    }

    public void parseIntent() {
        intent = getIntent();
        // A missing or non-numeric "type" extra makes Integer.valueOf throw NumberFormatException
        // here, before installApk runs.
        type = Integer.valueOf(intent.getStringExtra("type"));
        filePath = intent.getStringExtra("typeStr");
    }
}
