package com.xiaomi.mitv.http.cache;

/**
 * The HTTP response cache of NetExecutor: entries by key, each with its data and the time (epoch
 * milliseconds) it expires at.
 */
public interface Cache {
    final class CacheEntry {
        public byte[] data;
        public long ttl;
    }

    void initialize();

    CacheEntry get(String key);

    void put(String key, CacheEntry entry);

    void remove(String key);

    void clear();
}
