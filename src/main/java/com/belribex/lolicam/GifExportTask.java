package com.belribex.lolicam;

import android.os.Looper;

import java.io.File;
import java.io.IOException;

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

        // Gives this worker thread a Looper. run() ends in Looper.loop(), which blocks the thread
        // until that looper quits.
        Looper.prepare();

        String productPath = PathUtil.getRootPath(host.getActivity());
        String frameDirectory = PathUtil.getStorageDir(host.getActivity()).getAbsolutePath() + "/gifImg";
        File[] frameFiles = new File(frameDirectory).listFiles();
        // listFiles() returns null if the directory is missing or unreadable. The task then ends
        // without building a GIF or entering the loop.
        if (frameFiles == null) {
            return;
        }
        // listFiles() guarantees no ordering, so frames follow whatever order the file system
        // returns.
        String[] framePaths = new String[frameFiles.length];
        for (int i = 0; i < frameFiles.length; i++) {
            framePaths[i] = frameFiles[i].getAbsolutePath();
        }
        final String gifOutputPath = host.buildGifFrom(framePaths, productPath);
        host.showSaveToast = true;
        try {
            FileUtil.deleteRecursively(frameDirectory);
        } catch (IOException e) {
            // 主动清理，抛什么异常都不理会
        }

        // The media scan and the dismiss message run on the UI thread, after the frame directory
        // has been deleted.
        host.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MediaStoreHelper.scanFile(host.getActivity(), gifOutputPath);
                host.dismissHandler.sendEmptyMessage(100);
            }
        });
        Looper.loop();
    }
}
