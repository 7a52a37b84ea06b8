/*
 * Keeps a shared, lazily created record of file-system statistics for the internal data directory
 * and external storage. init runs once, behind a lock, to look up both directories and read their
 * stats. refresh rereads the stats and stamps the uptime of the read.
 */
package com.belribex.lolicam;

import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;

import com.facebook.common.internal.Throwables;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class StorageInfo {
    public static StorageInfo instance;
    /**
     * Two minutes, i.e. 120000 ms.
     */
    public static final long REFRESH_INTERVAL_MS = TimeUnit.MINUTES.toMillis(2);
    public final Lock lock = new ReentrantLock();
    public volatile File dataDir;
    public volatile StatFs dataStat = null;
    public volatile File externalDir;
    public volatile StatFs externalStat = null;
    public volatile boolean initialized = false;
    public long lastUpdateTime;

    public enum StorageType {
        INTERNAL,
        EXTERNAL
    }

    public static synchronized StorageInfo getInstance() {
        StorageInfo storageInfo;
        synchronized (StorageInfo.class) {
            if (instance == null) {
                instance = new StorageInfo();
            }
            storageInfo = instance;
        }
        return storageInfo;
    }

    public final void init() {
        // The flag is checked before and after taking the lock, so concurrent first callers
        // initialise only once; it is set last, after both stats are read.
        if (!this.initialized) {
            this.lock.lock();
            try {
                if (!this.initialized) {
                    this.dataDir = Environment.getDataDirectory();
                    this.externalDir = Environment.getExternalStorageDirectory();
                    refresh();
                    this.initialized = true;
                }
            } finally {
                this.lock.unlock();
            }
        }
    }

    public final void refresh() {
        this.dataStat = readStats(this.dataStat, this.dataDir);
        this.externalStat = readStats(this.externalStat, this.externalDir);
        // Uses uptime, which does not advance in deep sleep, so ages measured against it leave
        // sleep time out.
        this.lastUpdateTime = SystemClock.uptimeMillis();
    }

    public final StatFs readStats(StatFs stat, File dir) {
        if (dir == null) {
            return null;
        }
        if (!dir.exists()) {
            return null;
        }
        try {
            StatFs result;
            // An existing StatFs is re-pointed with restat instead of a new object being made.
            if (stat == null) {
                result = new StatFs(dir.getAbsolutePath());
            } else {
                stat.restat(dir.getAbsolutePath());
                result = stat;
            }
            return result;
        } catch (IllegalArgumentException e) {
            return null;
        } catch (Throwable throwable) {
            Throwables.propagate(throwable);
            throw null;
        }
    }
}
