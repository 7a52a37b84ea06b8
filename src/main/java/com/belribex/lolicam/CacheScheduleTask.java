/*
 * Runnable that adds one key-value pair to CacheStore.cache and then makes sure a flush follows,
 * either at once or after a delay.
 */
package com.belribex.lolicam;

import java.util.concurrent.TimeUnit;

public final class CacheScheduleTask implements Runnable {

    public final CacheKey key;
    public final CacheValue value;

    public CacheScheduleTask(CacheKey key, CacheValue value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public void run() {
        CacheStore.cache.put(key, value);
        // Flush at once when more than 100 entries are pending, otherwise schedule a delayed flush
        if (CachePolicy.getMode() != CachePolicy.Mode.EXPLICIT_ONLY) {
            if (CacheStore.cache.size() > 100) {
                CacheStore.flush(ReleaseTarget.EVENT_THRESHOLD);
                return;
            }
        }
        // A pending scheduledFuture is left alone, so many puts share one 15-second flush; in
        // EXPLICIT_ONLY mode this is the only way a flush gets triggered.
        if (CacheStore.scheduledFuture == null) {
            CacheStore.scheduledFuture = CacheStore.scheduler.schedule(CacheStore.flushTask, 15L, TimeUnit.SECONDS);
        }
    }
}
