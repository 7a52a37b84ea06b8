package com.belribex.lolicam;

/**
 * Clears the shared cache and replaces it with a new instance.
 */
public final class ClearCacheTask implements Runnable {

    @Override
    public void run() {
        // The old instance is emptied before the field is pointed at a fresh one.
        CacheUtil.clear(CacheHolder.cache);
        CacheHolder.cache = new DefaultCache();
    }
}
