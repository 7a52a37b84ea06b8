/*
 * Queues a download through the system downloader wrapper and registers any AdInfo tag in a shared
 * list, stamped with the download id. It then reports whether that download is already complete.
 */
package com.belribex.lolicam;

import android.app.DownloadManager;
import android.content.Context;

import com.belribex.lolicam.util.CompatSystemDownloader;

import java.util.ArrayList;

public class DownloadHelper {

    public CompatSystemDownloader downloader ;

    public DownloadHelper(Context context) {

        downloader = new CompatSystemDownloader(context);

    }

    public boolean startDownload(String url , String directory, String name, String description, Object tag) {
        long id = downloader.enqueue(url, directory, name, null, description, true, true);

        // Matched by simple class name, so a subclass of AdInfo is not registered.
        if (tag != null &&
                tag.getClass().getSimpleName().equals(AdInfo.class.getSimpleName())) {

            AdInfo adStatCallback = (AdInfo) tag;

            // The shared list in AdUtils is created on the first AdInfo tag that arrives.
            if (AdUtils.adEvents == null) {
                AdUtils.adEvents = new ArrayList<>();
            }

            // The download id is stored on the tag so later download events can be matched to it.
            adStatCallback.setId(id);

            AdUtils.adEvents.add(adStatCallback);
        }

        // The status is read right after enqueueing, so false covers pending, running, failed and
        // missing info alike, not only failure.
        DownloadInfo downloadInfo = downloader.getInfo(id);

        if (downloadInfo != null && downloadInfo.status == DownloadManager.STATUS_SUCCESSFUL) {

            return true;
        }

        return false;
    }
}
