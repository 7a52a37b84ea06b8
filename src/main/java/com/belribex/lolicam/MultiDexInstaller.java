package com.belribex.lolicam;

import android.content.Context;
import android.support.multidex.MultiDex;

import java.io.File;

/**
 * Installs the secondary dex files through the support multidex library, once per process.
 * The library itself finds the apk and data dirs and does nothing on VMs that load multidex
 * natively (API 21 and later).
 */
public final class MultiDexInstaller {
    public static boolean installed;

    /**
     * sourceDir, dataDir, folder and prefix are the values the library derives itself from the
     * application info ("secondary-dexes", no key prefix); they are kept for the caller's shape.
     */
    public static synchronized void install(Context context, File sourceDir, File dataDir,
                                            String folder, String prefix) {
        if (installed) {
            return;
        }
        MultiDex.install(context);
        installed = true;
    }
}
