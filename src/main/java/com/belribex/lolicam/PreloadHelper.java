package com.belribex.lolicam;

import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Looks up the newest picture on the device, which the home screen shows behind its photo button.
 * Works offline; without the storage permission or any picture the listener is not called.
 */
public class PreloadHelper {

    public static void preload(Context context, PreloadListener listener) {
        if (context.checkCallingOrSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null && cursor.moveToFirst()) {
                Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
                listener.onPreloaded(uri);
            }
        } catch (Exception e) {
            // No media store on this device: the button keeps its plain background.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
