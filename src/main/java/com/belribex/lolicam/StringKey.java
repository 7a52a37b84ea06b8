package com.belribex.lolicam;

import android.net.Uri;

import com.facebook.cache.common.CacheKey;

/**
 * Case sensitive String key.
 * This class stores a String object as a key for caches.
 */
public class StringKey implements CacheKey {

    public final String key;

    /**
     * Null is rejected here, so equals, hashCode and toString never need null checks.
     */
    public StringKey(String key) {
        if (key == null) {
            throw new NullPointerException();
        }
        this.key = key;
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        // Equality is case-sensitive and only holds against another StringKey. A plain String with
        // the same text is not equal.
        if (object instanceof StringKey) {
            StringKey otherKey = (StringKey) object;
            return key.equals(otherKey.key);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return key;
    }

    @Override
    public String getUriString() {
        return key;
    }

    /** The key names no image, so it holds no uri. */
    @Override
    public boolean containsUri(Uri uri) {
        return false;
    }

}
