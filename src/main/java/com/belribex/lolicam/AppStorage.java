package com.belribex.lolicam;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps its files: a working directory for caches and temporary frames, and the
 * public folder the finished pictures are saved to.
 */
public class AppStorage {
    /** Root of the shared external storage. */
    public static String getExternalRoot(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** The app's own working directory on external storage, or internal storage without one. */
    public static File getStorageDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        return dir;
    }

    /** The public folder saved pictures go to (AppConstants.appFolder). */
    public static File getSaveDir(Context context) {
        File dir = new File(AppConstants.appFolder);
        dir.mkdirs();
        return dir;
    }

    public static File getVideoDir(Context context) {
        File dir = new File(getStorageDir(context), "video");
        dir.mkdirs();
        return dir;
    }
}
