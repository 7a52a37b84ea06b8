/*
 * Immutable configuration for an image disk cache, built through its nested Builder. The Builder
 * starts with defaults for the name, version, three size limits and evictor. build supplies the
 * app cache directory from the context when no base directory was set. The constructor then
 * null-checks the name, directory supplier and evictor. It substitutes shared default instances
 * for any memory-cache parameters, trimming strategy or stats tracker left null.
 */
package com.belribex.lolicam;

import com.facebook.common.internal.Preconditions;

import android.content.Context;

import java.io.File;

public class ImageCacheConfig {
    public final CacheEviction diskTrimmingStrategy;
    public final Tag cacheEvictor;
    public final Supplier2<File> directorySupplier;
    public final Context context;
    public final MemoryCacheParams memoryCacheParams;
    public final String cacheName;
    public final int version;
    public final long maxCacheSize;
    public final long maxCacheSizeOnLowDisk;
    public final long maxCacheSizeOnVeryLowDisk;
    public final boolean lazyInit;
    public final StatsTracker statsTracker;

    public ImageCacheConfig(Builder builder) {
        this.version = builder.version;
        String name = builder.cacheName;
        // checkNotNull throws NullPointerException, so setting cacheName to null fails when build
        // runs, not later.
        Preconditions.checkNotNull((Object) name);
        this.cacheName = name;
        Supplier2<File> supplier = builder.directorySupplier;
        Preconditions.checkNotNull(supplier);
        this.directorySupplier = supplier;
        this.maxCacheSize = builder.maxCacheSize;
        this.maxCacheSizeOnLowDisk = builder.maxCacheSizeOnLowDisk;
        this.maxCacheSizeOnVeryLowDisk = builder.maxCacheSizeOnVeryLowDisk;
        Tag evictor = builder.cacheEvictor;
        Preconditions.checkNotNull(evictor);
        this.cacheEvictor = evictor;
        // The static Builder accessors read the same fields as direct access. A null value means
        // the singleton default is used.
        this.memoryCacheParams = Builder.getMemoryCacheParams(builder) == null ? DefaultMemoryCacheParams.getInstance() :
                Builder.getMemoryCacheParams(builder);
        this.diskTrimmingStrategy = Builder.getDiskTrimmingStrategy(builder) == null ? DefaultCacheEviction.getInstance()
                : Builder.getDiskTrimmingStrategy(builder);
        this.statsTracker = Builder.getStatsTracker(builder) == null ? DefaultStatsTracker.getInstance() : Builder.getStatsTracker(builder);
        // The context may be null only when a base directory was supplied, because build checks
        // that at least one is present.
        this.context = Builder.getContext(builder);
        this.lazyInit = builder.lazyInit;
    }

    public MemoryCacheParams getMemoryCacheParams() {
        return this.memoryCacheParams;
    }

    public static ImageCacheConfig.Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        public boolean lazyInit;
        public final Context context;
        public Supplier2<File> directorySupplier;
        public CacheEviction diskTrimmingStrategy;
        public Tag cacheEvictor;
        public int version;
        public long maxCacheSize;
        public long maxCacheSizeOnLowDisk;
        public long maxCacheSizeOnVeryLowDisk;
        public String cacheName;
        public MemoryCacheParams memoryCacheParams;
        public StatsTracker statsTracker;

        public static Context getContext(ImageCacheConfig.Builder builder) {
            return builder.context;
        }

        public static MemoryCacheParams getMemoryCacheParams(ImageCacheConfig.Builder builder) {
            return builder.memoryCacheParams;
        }

        public static CacheEviction getDiskTrimmingStrategy(ImageCacheConfig.Builder builder) {
            return builder.diskTrimmingStrategy;
        }

        public static StatsTracker getStatsTracker(ImageCacheConfig.Builder builder) {
            return builder.statsTracker;
        }

        public Builder(Context context) {
            this.version = 1;
            this.cacheName = "image_cache";
            // The defaults are 40 MB normally, 10 MB on low disk and 2 MB on very low disk
            // (41943040 = 40 × 1024 × 1024).
            this.maxCacheSize = 41943040L;
            this.maxCacheSizeOnLowDisk = 10485760L;
            this.maxCacheSizeOnVeryLowDisk = 2097152L;
            this.cacheEvictor = new DefaultTag();
            this.context = context;
        }

        public ImageCacheConfig.Builder setCacheName(String cacheName) {
            this.cacheName = cacheName;
            return this;
        }

        public ImageCacheConfig.Builder setBaseDirectory(File baseDirectory) {
            // Wraps the directory in a supplier that always returns the same File.
            this.directorySupplier = SupplierFactory.constant(baseDirectory);
            return this;
        }

        public ImageCacheConfig.Builder setMaxCacheSize(long maxCacheSize) {
            this.maxCacheSize = maxCacheSize;
            return this;
        }

        public ImageCacheConfig build() {
            // Throws IllegalArgumentException when neither a context nor a directory is available,
            // since the cache would then have no location.
            Preconditions.checkArgument(this.directorySupplier != null || this.context != null,
                    "Either a non-null context or a base directory path or supplier must be provided.");
            // This supplier resolves the application cache directory on each get call, not at
            // build time.
            if (this.directorySupplier == null && this.context != null) {
                this.directorySupplier = new Supplier2() {
                    public File get() {
                        return context.getApplicationContext().getCacheDir();
                    }
                };
            }

            return new ImageCacheConfig(this);
        }
    }
}
