/*
 * Builds a list of bitmaps from asset paths: each path goes through AppUtils.loadScrawlFromAsset,
 * and only paths that yield a non-null bitmap are kept, in list order, with index starting at
 * zero.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class BitmapGallery {
    public Bitmap currentBitmap;
    public List<Bitmap> bitmaps = new ArrayList();
    public int index = 0;

    public BitmapGallery(Context context, List<String> list) {
        for (int i = 0; i < list.size(); i++) {
            if (AppUtils.loadScrawlFromAsset(context, list.get(i)) != null) {
                this.bitmaps.add(AppUtils.loadScrawlFromAsset(context, list.get(i)));
            }
        }
        this.index = 0;
    }
}
