/*
 * Wraps a CacheUtil.load call for a fixed data source and request so it can run on another thread.
 */
package com.belribex.lolicam;

public final class LoadRunnable implements Runnable {

    public final DataSource dataSource;

    public final Request request;

    public LoadRunnable(DataSource dataSource, Request request) {
        this.dataSource = dataSource;
        this.request = request;
    }

    @Override
    public void run() {
        CacheUtil.load(dataSource, request);
    }
}
