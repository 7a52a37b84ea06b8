package com.belribex.lolicam;

/**
 * Holds the reasons for which cache entries are evicted.
 */
public interface CacheEviction {
    /** Why an entry was evicted from the cache. */
    enum Reason {
        /** The cache was full. */
        CACHE_FULL,

        /** The cached content was stale. */
        CONTENT_STALE,

        /** The user initiated the eviction. */
        USER_FORCED,

        /** The cache manager trimmed the cache. */
        CACHE_MANAGER_TRIMMED
    }
}
