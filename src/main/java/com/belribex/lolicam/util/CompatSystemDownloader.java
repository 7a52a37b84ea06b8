package com.belribex.lolicam.util;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.belribex.lolicam.DownloadInfo;

/**
 * Downloads through the system DownloadManager, which keeps going when the app is closed and shows
 * its own progress notification.
 */
public class CompatSystemDownloader {
    public final DownloadManager manager;

    public CompatSystemDownloader(Context context) {
        manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Queues url into dirName (the public Downloads folder when null) as fileName (the url's last
     * segment when null). Returns the download id, or -1 when the system refuses the request.
     */
    public long enqueue(String url, String dirName, String title, String mimeType, String fileName,
                        boolean showNotification, boolean visibleInDownloadsUi) {
        try {
            Uri uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            String name = fileName != null ? fileName : uri.getLastPathSegment();
            request.setDestinationInExternalPublicDir(dirName != null ? dirName : Environment.DIRECTORY_DOWNLOADS, name);
            request.setTitle(title != null ? title : name);
            if (mimeType != null) {
                request.setMimeType(mimeType);
            }
            request.setNotificationVisibility(showNotification
                    ? DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                    : DownloadManager.Request.VISIBILITY_HIDDEN);
            request.setVisibleInDownloadsUi(visibleInDownloadsUi);
            return manager.enqueue(request);
        } catch (Exception e) {
            return -1;
        }
    }

    /** The state of download id, or null when the system knows no such download. */
    public DownloadInfo getInfo(long id) {
        Cursor cursor = null;
        try {
            cursor = manager.query(new DownloadManager.Query().setFilterById(id));
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            DownloadInfo info = new DownloadInfo();
            info.id = id;
            info.status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            return info;
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
