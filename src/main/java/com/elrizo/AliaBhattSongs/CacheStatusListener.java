/*
 * Defines no methods of its own; its nested Callback carries each status change of a cache entry,
 * keyed by the track URI.
 */
package com.elrizo.AliaBhattSongs;

/**
 * Implemented by the party that owns an {@link AudioCacheMap} and hears about its entries.
 * {@link Callback} is what a map calls when the status of an entry changes.
 */
public interface CacheStatusListener {
    interface Callback {
        /**
         * @param key    the track URI whose entry changed
         * @param status its new status
         */
        void onStatusChanged(String key, CacheItem.Status status);
    }
}
