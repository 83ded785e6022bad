/*
 * Holds the cache state of one track as an AudioCacheMap keeps it; copy gives a separate snapshot,
 * so code holding one can read or change it without touching the map's own entry.
 */
package com.elrizo.AliaBhattSongs;

/**
 * One entry of an {@link AudioCacheMap}: where the cached file of a track URI lives, whether it
 * is downloaded, the download progress and the entry's status.
 */
public class CacheItem {
    /**
     * QUEUED: handed to the downloader. DOWNLOADING: bytes are arriving. DOWNLOADED: the file is
     * complete. READY: nothing in progress (after a delete, or a file found already cached).
     * CANCELLED and ERROR: the last download stopped without a file.
     */
    public enum Status {
        QUEUED,
        DOWNLOADING,
        DOWNLOADED,
        READY,
        CANCELLED,
        ERROR
    }

    /**
     * The cached file's path, "" while the entry has none.
     */
    public String path = "";
    /**
     * True while the file at path holds the downloaded track.
     */
    public boolean cached;
    public int progress;
    public Status status = Status.READY;

    /**
     * An entry with no path, not cached, READY: what a track without an entry looks like.
     */
    public static CacheItem empty() {
        return new CacheItem();
    }

    /**
     * Copies field by field into a new item; the path string and the status constant are shared,
     * not duplicated.
     */
    CacheItem copy() {
        CacheItem item = new CacheItem();

        item.path = path;
        item.cached = cached;
        item.progress = progress;
        item.status = status;

        return item;
    }
}
