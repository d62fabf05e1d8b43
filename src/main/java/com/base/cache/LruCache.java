/*
 * Keeps at most maxSize entries and evicts the least recently used one, using a LinkedHashMap kept
 * in access order. Every public method locks on the cache instance.
 */
package com.base.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 有容量上限的缓存，满了先移除最久未使用的
 */
public class LruCache<K, V> {
    private final LinkedHashMap<K, V> mMap;

    public LruCache(final int maxSize) {
        // The true flag orders entries by access, so get and put move a key to the tail.
        // removeEldestEntry runs after each insertion and drops the head once size exceeds
        // maxSize. With maxSize 2, putting a third key evicts whichever of the first two was
        // touched least recently.
        mMap = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > maxSize;
            }
        };
    }

    public synchronized V put(K key, V value) {
        return mMap.put(key, value);
    }

    /**
     * get reorders the access-ordered map, so it needs the same lock as the writers.
     */
    public synchronized V get(K key) {
        return mMap.get(key);
    }

    public synchronized V remove(K key) {
        return mMap.remove(key);
    }

    public synchronized void clear() {
        mMap.clear();
    }
}
