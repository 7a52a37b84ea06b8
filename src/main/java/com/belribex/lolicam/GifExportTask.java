/*
 * A Runnable that assembles a GIF from the raw frame files in the storage directory's gifImg
 * folder. It sorts the frames by their numeric prefix and passes their paths, with the save
 * directory, to ShareFragment.buildGif. It then deletes the frame folder. On the UI thread it has
 * the output scanned and sends message 100 to the fragment's dismissHandler.
 */
package com.belribex.lolicam;

import android.app.Activity;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 导出 GIF 文件
 */

public class GifExportTask implements Runnable {
    public final ShareFragment host;

    public GifExportTask(ShareFragment shareFragment) {
        this.host = shareFragment;
    }

    @Override
    public void run() {

        String productPath = AppStorage.getSaveDir(host.getActivity()).getAbsolutePath();
        String frameDirectory = AppStorage.getStorageDir(host.getActivity()).getAbsolutePath() + "/gifImg";
        File[] frameFiles = new File(frameDirectory).listFiles();
        // listFiles() returns null if the directory is missing or unreadable. The task then ends
        // without building a GIF.
        if (frameFiles == null) {
            return;
        }
        // listFiles() guarantees no ordering; frames are named "<index>_<w>_<h>.raw", so they are
        // sorted by that index.
        Arrays.sort(frameFiles, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // The comparison is numeric, so "10_…" sorts after "2_…", where a string compare
                // would put it first. A name without a leading integer throws
                // NumberFormatException.
                return Integer.parseInt(a.getName().split("_")[0]) - Integer.parseInt(b.getName().split("_")[0]);
            }
        });
        String[] framePaths = new String[frameFiles.length];
        for (int i = 0; i < frameFiles.length; i++) {
            framePaths[i] = frameFiles[i].getAbsolutePath();
        }
        final String gifOutputPath = host.buildGif(framePaths, productPath);
        host.showSaveToast = true;
        try {
            // Frames are removed whatever buildGif produced, and a failed delete is ignored.
            FileUtils.deleteDirectory(frameDirectory);
        } catch (IOException e) {
            // 主动清理，抛什么异常都不理会
        }

        final Activity activity = host.getActivity();
        // The fragment may have detached during the build. Without an activity there is no context
        // to scan with and no UI thread to post to.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MediaScanner.scanFile(activity, gifOutputPath);
                host.dismissHandler.sendEmptyMessage(100);
            }
        });
    }
}
