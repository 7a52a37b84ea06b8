package com.belribex.lolicam;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.InputStream;

/**
 * Loader thread of the filter strip: decodes a small copy of the photo (a file, or an asset such
 * as the camera's sample picture) for the thumbnail renderer, then builds the filter list.
 */
public class LoadFilterTask implements Runnable {
    public final FilterFragment fragment;
    public final String path;

    public LoadFilterTask(FilterFragment fragment, String path) {
        this.fragment = fragment;
        this.path = path;
    }

    @Override
    public void run() {
        if (path != null && fragment.getActivity() != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
            Bitmap bitmap = null;
            try {
                if (new File(path).exists()) {
                    bitmap = BitmapFactory.decodeFile(path, options);
                } else {
                    InputStream in = fragment.getActivity().getAssets().open(path);
                    bitmap = BitmapFactory.decodeStream(in, null, options);
                    in.close();
                }
            } catch (Exception e) {
                Logger2.log(e);
            }
            if (bitmap != null) {
                fragment.filterAdapter.bitmapFilter = new BitmapFilter(fragment.getActivity(), bitmap);
            }
        }
        fragment.loadFilterList();
    }
}
