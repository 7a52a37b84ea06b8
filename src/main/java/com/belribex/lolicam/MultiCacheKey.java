/*
 * Cache key made of a list of other NamedItem keys; equals and hashCode follow the list, so two
 * keys match only when they hold equal items in the same order.
 */
package com.belribex.lolicam;

import java.util.List;

public class MultiCacheKey implements NamedItem {

    public List<NamedItem> keys;

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof MultiCacheKey) {
            MultiCacheKey p = (MultiCacheKey) obj;
            return keys.equals(p.keys);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return keys.hashCode();
    }

    @Override
    public String toString() {
        return StringUtils.newBuilder("MultiCacheKey:").append(keys.toString()).toString();
    }

    @Override
    public String getName() {
        // Uses the first key's name, so an empty keys list throws IndexOutOfBoundsException here.
        return keys.get(0).getName();
    }
}
