/*
 * Provides fixed-size map factories and a copying constructor. Each of overload fills a new
 * HashMap and returns it wrapped by Collections.unmodifiableMap, so writes through the result
 * throw UnsupportedOperationException. copyOf instead returns a MapCompat, which is an ordinary
 * mutable HashMap copy.
 */
package com.belribex.lolicam;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * HashMap with static factories that build unmodifiable maps.
 * @param <K> Key
 * @param <V> Value
 */
public class MapCompat<K, V> extends HashMap<K, V> {

    /**
     * Copies the entries of m, so later changes to m do not reach this map.
     */
    public MapCompat(Map<? extends K, ? extends V> m) {
        super(m);
    }

    public static <K, V> MapCompat<K, V> copyOf(Map<? extends K, ? extends V> map) {
        return new MapCompat<>(map);
    }

    public static <K, V> Map<K, V> of() {
        return Collections.unmodifiableMap(new HashMap<>());
    }

    /**
     * Null keys and values are accepted, since HashMap allows them.
     */
    public static <K, V> Map<K, V> of(K k1, V v1) {
        Map<K, V> map = new HashMap<>(1);
        map.put(k1, v1);
        return Collections.unmodifiableMap(map);
    }

    /**
     * Duplicate keys are not rejected: the later put wins, so of("a", 1, "a", 2) holds only a=2.
     */
    public static <K, V> Map<K, V> of(K k1, V v1, K k2, V v2) {
        Map<K, V> map = new HashMap<>(2);
        map.put(k1, v1);
        map.put(k2, v2);
        return Collections.unmodifiableMap(map);
    }

    public static <K, V> Map<K, V> of(K k1, V v1, K k2, V v2, K k3, V v3) {
        Map<K, V> map = new HashMap<>(3);
        map.put(k1, v1);
        map.put(k2, v2);
        map.put(k3, v3);
        return Collections.unmodifiableMap(map);
    }

    public static <K, V> Map<K, V> of(K k1, V v1, K k2, V v2, K k3, V v3, K k4, V v4) {
        Map<K, V> map = new HashMap<>(4);
        map.put(k1, v1);
        map.put(k2, v2);
        map.put(k3, v3);
        map.put(k4, v4);
        return Collections.unmodifiableMap(map);
    }

    public static <K, V> Map<K, V> of(K k1, V v1, K k2, V v2, K k3, V v3, K k4, V v4, K k5, V v5) {
        Map<K, V> map = new HashMap<>(5);
        map.put(k1, v1);
        map.put(k2, v2);
        map.put(k3, v3);
        map.put(k4, v4);
        map.put(k5, v5);
        return Collections.unmodifiableMap(map);
    }

    public static <K, V> Map<K, V> of(K k1, V v1, K k2, V v2, K k3, V v3, K k4, V v4, K k5, V v5, K k6, V v6) {
        Map<K, V> map = new HashMap<>(6);
        map.put(k1, v1);
        map.put(k2, v2);
        map.put(k3, v3);
        map.put(k4, v4);
        map.put(k5, v5);
        map.put(k6, v6);
        return Collections.unmodifiableMap(map);
    }
}
