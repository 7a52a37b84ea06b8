/*
 * Background task that decodes an image file at a resolution chosen from available memory and
 * hands the result to a cut-paste canvas fragment on the UI thread. run picks a target size from
 * the heap limit, reads only the image bounds, computes a sample size and decodes the oriented
 * bitmap off the main thread. The UI-thread part installs the bitmap in the fragment's views and
 * replaces the fragment's filter renderer. It then broadcasts any template or online sticker the
 * fragment holds.
 */
package com.belribex.lolicam;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.belribex.vapor.R;

public class BitmapLoader implements Runnable {
    public final CutPasteCanvasFragment fragment;
    public final String imagePath;

    public BitmapLoader(CutPasteCanvasFragment fragment, String imagePath) {
        this.fragment = fragment;
        this.imagePath = imagePath;
    }

    @Override
    public void run() {
        long maxMemory = Runtime.getRuntime().maxMemory();
        // Converts the heap limit to megabytes; for example, 268435456 bytes becomes 256.
        maxMemory = maxMemory / 1024 / 1024;
        Log.e("Memory", "maxMemory: " + maxMemory);
        int maxCanvasSize = 1024;
        // A heap of 64 MB or less gets a 512 canvas, and any larger heap keeps 1024.
        if (maxMemory <= 64) {
            maxCanvasSize = 512;
        } else {
            int memoryTier = maxMemory < 128 ? -1 : maxMemory == 128 ? 0 : 1;
        }

        // The first pass reads only the dimensions, so the sample size can be chosen before any
        // pixels are allocated. inJustDecodeBounds must then be reset to false for the real
        // decode.
        final BitmapFactory.Options options = BitmapUtils.decodeBounds(imagePath, null);
        options.inSampleSize = BitmapUtils.calculateInSampleSize(options, maxCanvasSize,
                true);
        options.inJustDecodeBounds = false;
        final Bitmap decoded = AppUtils.decodeOrientedBitmap(imagePath, options);
        // If the fragment is already detached, the decoded bitmap is dropped and no UI work is
        // queued.
        final Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the UI thread, because the activity may finish between posting
                // and running.
                if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
                    return;
                }
                fragment.frontBitmap = decoded;
                fragment.updateCanvasRatio();
                fragment.bgView.setBitmapWithTouch(fragment.frontBitmap);
                fragment.bgView.reset();
                // The crop window is fitted to the photo's rect in the crop view.
                fragment.cropView.setImageBitmap(fragment.frontBitmap);
                Bitmap bitmap = fragment.frontBitmap;
                FilterRenderer oldController = fragment.recorderController;
                // The previous renderer's thread is stopped before the new renderer replaces it,
                // so two renderers never run against the fragment.
                if (oldController != null) {
                    oldController.stopThread();
                }
                String filterTags = fragment.getActivity().getString(R.string.image_filter_tags);
                fragment.recorderController = new FilterRenderer(fragment.getActivity(), bitmap, filterTags);
                // The listener and ready callback are attached before resume, so events from the
                // new renderer reach the fragment.
                fragment.recorderController.renderer.listener = new ResultFragment(fragment);
                fragment.recorderController.renderer.readyCallback = new ExportCompletionListener(fragment);
                fragment.recorderController.resume();
                // The template broadcast needs both a non-empty id and a non-empty URL. The
                // sticker broadcast below needs only a non-empty URL.
                if (fragment.templateId != null && fragment.templateUrl != null && !fragment.templateId.isEmpty() && !fragment.templateUrl.isEmpty()) {
                    StickerHelper.broadcastTemplate(fragment.getActivity(), fragment.templateUrl, fragment.templateId);
                }

                if (fragment.stickerUrl != null && !fragment.stickerUrl.isEmpty()) {
                    StickerHelper.broadcastOnlineStickerUrl(fragment.getActivity(), fragment.stickerUrl, fragment.stickerFileType);
                }

            }
        });
    }
}
