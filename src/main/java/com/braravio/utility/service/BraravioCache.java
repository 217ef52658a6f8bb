package com.braravio.utility.service;

import java.util.HashMap;
import java.util.Map;

/**
 * Generic cache.
 *
 * @param <K>
 *            to specify key type.
 * @param <T>
 *            to specify value type.
 */
public abstract class BraravioCache<K, T> {

    /**
     * This map is the monitor for every method here and for subclasses that lock on getCacheMap(),
     * so it must stay the same instance.
     */
    private Map<K, T> cacheMap;

    public BraravioCache() {
        cacheMap = new HashMap<K, T>();
    }

    /**
     * Puts a value in cache.
     *
     * @param key
     * @param value
     */
    public void put(K key, T value) {
        synchronized (cacheMap) {
            cacheMap.put(key, value);
        }
    }

    /**
     * Gets value from cache.
     *
     * @param key
     * @return null if the key not exists.
     */
    public T get(K key) {
        synchronized (cacheMap) {
            // A missing key and a key stored with a null value both return null.
            if (cacheMap.containsKey(key)) {
                return cacheMap.get(key);
            } else {
                return null;
            }
        }
    }

    /**
     * Checks whether key exists in cache.
     *
     * @param key
     * @return 'true' if key exists.
     */
    public boolean contains(K key) {
        synchronized (cacheMap) {
            return cacheMap.containsKey(key);
        }
    }

    /**
     * Removes given key from cache.
     *
     * @param key
     */
    public void remove(K key) {
        synchronized (cacheMap) {
            cacheMap.remove(key);
        }
    }

    /**
     * Gets the size of cache.
     *
     * @return
     */
    public int size() {
        synchronized (cacheMap) {
            return cacheMap.size();
        }
    }

    /**
     * Clears the cache.
     */
    public void cleanup() {
        synchronized (cacheMap) {
            cacheMap.clear();
        }
    }

    /**
     * @return the cacheMap
     */
    public Map<K, T> getCacheMap() {
        // Returns the live map, not a copy; subclasses lock on it to share this class's monitor.
        return cacheMap;
    }
}
