/*
 * Mutable holder bundling an executor, a cache, resources, a config and other collaborators into
 * one object; fields start null and nothing here checks them.
 */
package com.belribex.lolicam;

import android.content.res.Resources;

import java.util.concurrent.Executor;

public class AppComponents {
    public CloseableImage account;
    public Supplier2<Boolean> enabled;
    public Executor executor;
    public Cache<NamedItem, CacheEntry> cache;
    public Supplier<CloseableImage> observers;
    public Resources resources;
    public AppConfig config;
}
