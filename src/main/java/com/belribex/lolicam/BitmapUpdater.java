/*
 * Runnable that stores a bitmap as the canvas fragment's back bitmap and shows it in the
 * background view, falling back to the front bitmap for display when the given one is null.
 */
package com.belribex.lolicam;

import android.graphics.Bitmap;

import com.belribex.lolicam.widget.cropper.BgImageView;

public class BitmapUpdater implements Runnable {

    public final ResultFragment loaderManagerReference;
    public final Bitmap picBitmap;

    public BitmapUpdater(ResultFragment loaderManager, Bitmap bitmap) {
        this.loaderManagerReference = loaderManager;
        this.picBitmap = bitmap;
    }

    @Override
    public void run() {
        Bitmap bitmap = picBitmap;
        CutPasteCanvasFragment canvasFragment = loaderManagerReference.fragment;
        // backBitmap takes the given value even when it is null; only the view falls back.
        canvasFragment.backBitmap = bitmap;
        BgImageView bgView = canvasFragment.bgView;
        if (bitmap == null) {
            bitmap = canvasFragment.frontBitmap;
        }
        bgView.setBitmap(bitmap);
    }
}
