/*
 * Handles one of three parallel downloads for a text style. The body is streamed to a file in dir,
 * and items 1 and 2 are hash-checked. parseResponse then blocks on the shared barrier until all
 * parties arrive, so no single file completes before the whole set does. Errors, including a
 * barrier reset by a sibling, end in onError.
 */
package com.belribex.lolicam;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Saves one file of a text style (item 0 image, 1 json, 2 font) and waits on the network thread
 * for the other two; the json and font are checked against their md5 (items 3 and 4) first. Any
 * failure breaks the barrier and returns the style to its not-downloaded state.
 */
public class FileDownloadCallback extends ResponseCallback<File> {
    public final TextStyleFragment fragment;
    public final String dir;
    public final String fileName;
    public final CyclicBarrier barrier;
    public final int item;
    public final String targetDir;
    public final String styleId;
    public final List<String> items;
    public final TextStyle2 style;
    public final int index;

    public FileDownloadCallback(TextStyleFragment fragment, String dir, String fileName, CyclicBarrier barrier,
                                int item, String targetDir, String styleId, List<String> items, TextStyle2 style,
                                int index) {
        this.fragment = fragment;
        this.dir = dir;
        this.fileName = fileName;
        this.barrier = barrier;
        this.item = item;
        this.targetDir = targetDir;
        this.styleId = styleId;
        this.items = items;
        this.style = style;
        this.index = index;
    }

    @Override
    public File parseResponse(Response response, int id) throws Exception {
        File file = new File(dir, fileName);
        InputStream in = response.body().byteStream();
        // Only the output stream is closed here; a failing read or write propagates out of
        // parseResponse.
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            out.close();
        }
        // item + 2 maps item 1 to items[3] and item 2 to items[4]; item 0, the image, is never
        // checked.
        if ((item == 1 || item == 2) && !AppUtils.isValidFile(targetDir, fileName, items.get(item + 2))) {
            throw new IOException("md5 mismatch: " + fileName);
        }
        // On timeout await throws and the barrier breaks; a reset from another callback throws
        // BrokenBarrierException here.
        barrier.await(60, TimeUnit.SECONDS);
        return file;
    }

    @Override
    public void onSuccess(File file, int id) {
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        // The reset releases sibling callbacks still waiting, so they fail at once instead of
        // waiting out the timeout.
        barrier.reset();
        // With no activity the fragment is detached, so the UI is left alone.
        if (fragment.getActivity() != null) {
            TextStyleFragment.notifyDownloadDone(fragment, style, index);
        }
    }
}
