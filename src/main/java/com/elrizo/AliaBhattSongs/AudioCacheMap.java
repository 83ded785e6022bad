/*
 * Keeps per-track cache state in an access-ordered LinkedHashMap guarded by the map's own monitor,
 * and builds eviction, persistence and file naming around it. Writes go through item(), which
 * creates entries on demand, so any setter can evict the least recently used entry and delete its
 * file. load and save round-trip the map through a tab-separated UTF-8 file in use order, oldest
 * first, so reloading with plain puts restores the same order. Listeners are read once into locals
 * and called outside the lock.
 */
package com.elrizo.AliaBhattSongs;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps a track URI to its {@link CacheItem}. At most size entries are kept: adding one more
 * drops the least recently used entry and deletes its file, reporting through the
 * {@link DeleteListener}. Status changes are reported to {@link #statusListener}.
 * <p>
 * The map is used from the main thread and from the loader, saver and updater threads, so every
 * access is synchronized. A cache file holds one line per entry, in use order:
 * URI, path, cached, progress and status, separated by tabs.
 * </p>
 */
public class AudioCacheMap {
    public interface DeleteListener {
        /**
         * @param fromPath the track URI of the dropped entry
         * @param toPath   the file that was deleted
         * @param deleted  false when the file could not be deleted
         */
        void onFileDeleted(String fromPath, String toPath, boolean deleted);
    }

    /**
     * A map that keeps nothing (size 0).
     */
    public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    /**
     * Volatile so that a listener set on one thread is seen by the threads that change statuses,
     * without taking the lock.
     */
    public volatile CacheStatusListener.Callback statusListener;
    public volatile DeleteListener deleteListener;

    private final int size;
    /**
     * The true argument selects access order: every get or put moves the entry to the end, so
     * reading an item counts as using it and the first entry is always the least recently used.
     */
    private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<String, CacheItem>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
            // Called after each insertion. With size 2, a third distinct key makes size() 3, so
            // the eldest entry goes. With size 0, the entry just added is itself the eldest and is
            // dropped at once, which is how EMPTY keeps nothing.
            if (size() <= size) return false;

            String path = eldest.getValue().path;

            // An empty path means nothing was downloaded, so only an existing file is deleted and
            // reported; the entry is dropped either way.
            if (path.length() > 0 && new File(path).exists()) {
                boolean deleted = new File(path).delete();
                DeleteListener listener = deleteListener;

                if (listener != null) listener.onFileDeleted(eldest.getKey(), path, deleted);
            }

            return true;
        }
    };

    public AudioCacheMap(int size, DeleteListener deleteListener) {
        this.size = size;
        this.deleteListener = deleteListener;
    }

    /**
     * Copies the other map's entries into this one; where both have a URI, the other's entry wins.
     */
    public void mergeFrom(AudioCacheMap other) {
        // Entries are gathered under the other map's lock and put under this one's, never holding
        // both, so two maps merging into each other cannot deadlock.
        List<Map.Entry<String, CacheItem>> entries = new ArrayList<>();

        synchronized (other) {
            for (Map.Entry<String, CacheItem> entry : other.items.entrySet()) {
                entries.add(new AbstractMap.SimpleEntry<>(entry.getKey(), entry.getValue().copy()));
            }
        }

        synchronized (this) {
            // Each put may evict this map's least recently used entries, and delete their files,
            // once the size is exceeded.
            for (Map.Entry<String, CacheItem> entry : entries) items.put(entry.getKey(), entry.getValue());
        }
    }

    public synchronized boolean contains(String key) {
        return items.containsKey(key);
    }

    /**
     * A copy of the entry, or {@link CacheItem#empty()} when the URI has none.
     */
    public synchronized CacheItem getItem(String key) {
        CacheItem item = items.get(key);

        // Never null: a missing key gives CacheItem.empty(). The get also marks a present key as
        // recently used.
        return item != null ? item.copy() : CacheItem.empty();
    }

    public synchronized boolean isCached(String key) {
        CacheItem item = items.get(key);

        return item != null && item.cached;
    }

    public synchronized CacheItem.Status getStatus(String key) {
        CacheItem item = items.get(key);

        // Null, not a default status, for a URI the map does not hold.
        return item != null ? item.status : null;
    }

    /**
     * Creates the entry if needed. The status listener hears only real changes.
     */
    public void setStatus(String key, CacheItem.Status status) {
        boolean changed;

        synchronized (this) {
            CacheItem item = item(key);

            // Compared under the lock, but the listener is called only after the lock is released,
            // so a listener may call back into this map or take other locks without holding this
            // one.
            changed = item.status != status;
            item.status = status;
        }

        CacheStatusListener.Callback listener = statusListener;

        if (changed && listener != null) listener.onStatusChanged(key, status);
    }

    public synchronized void setFlag(String key, boolean flag) {
        item(key).cached = flag;
    }

    public synchronized void setProgress(String key, int progress) {
        item(key).progress = progress;
    }

    public void setProgressAndStatus(String key, int progress, CacheItem.Status status) {
        setProgress(key, progress);
        setStatus(key, status);
    }

    public synchronized void setPath(String key, String path) {
        item(key).path = path;
    }

    /**
     * The entry's file path, "" when it has none.
     */
    public synchronized String getFilePath(String key) {
        CacheItem item = items.get(key);

        return item != null ? item.path : "";
    }

    /**
     * The folder of the cached files: "audio_cache" under java.io.tmpdir, which Android sets to
     * the app's cache directory.
     */
    public String getDirectory() {
        return new File(System.getProperty("java.io.tmpdir"), "audio_cache").getAbsolutePath();
    }

    /**
     * Where the track of a URI is downloaded to: the URI's last segment, prefixed by the hash of
     * the whole URI so that equal names from different folders do not collide.
     */
    public String getTempFilePath(String key) {
        // For a key ending in /a/song.mp3?x=1 the name is song.mp3. A key without '/' gives
        // lastIndexOf -1, so the whole key is used.
        String name = key.substring(key.lastIndexOf('/') + 1);
        int query = name.indexOf('?');

        if (query >= 0) name = name.substring(0, query);

        // %08x prints the 32-bit hash as eight hex digits, in two's complement for negative
        // hashes; a hash of 255 gives 000000ff_song.mp3.
        return new File(getDirectory(), String.format("%08x_%s", key.hashCode(), name)).getAbsolutePath();
    }

    /**
     * {@link #getTempFilePath(String)}, with its folder created.
     */
    public String createTempPath(String key) {
        File file = new File(getTempFilePath(key));

        // mkdirs returns false when the folder already exists; the result is not needed, because
        // the path is returned either way.
        file.getParentFile().mkdirs();

        return file.getAbsolutePath();
    }

    /**
     * Reads the named file of the app's files folder into a new map.
     *
     * @throws java.io.FileNotFoundException when there is no such file
     * @throws IOException when it cannot be read or a line is malformed
     */
    static AudioCacheMap load(Context context, String filename, int size) throws IOException {
        // The delete listener is null while loading, so evictions caused by the file itself are
        // not reported.
        AudioCacheMap map = new AudioCacheMap(size, null);

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                new FileInputStream(context.getFileStreamPath(filename)), "UTF-8"))) {
            String line;

            while ((line = reader.readLine()) != null) {
                // The -1 limit keeps trailing empty fields, so an entry with an empty path still
                // splits into five fields.
                String[] fields = line.split("\t", -1);

                if (fields.length != 5) throw new IOException("Malformed cache line: " + line);

                CacheItem item = new CacheItem();

                try {
                    item.path = fields[1];
                    // parseBoolean never throws: anything other than a case-insensitive "true"
                    // reads as false.
                    item.cached = Boolean.parseBoolean(fields[2]);
                    item.progress = Integer.parseInt(fields[3]);
                    item.status = CacheItem.Status.valueOf(fields[4]);
                } catch (IllegalArgumentException e) {
                    throw new IOException("Malformed cache line: " + line, e);
                }

                // Entries are put in file order, so the last line ends up most recent. A file with
                // more lines than size loses its first lines to eviction, and their files are
                // deleted.
                map.items.put(fields[0], item);
            }
        }

        return map;
    }

    /**
     * Writes the map to the named file of the app's files folder. The lines go to a new file
     * that then replaces the old one, so a reader never sees half a file.
     */
    synchronized void save(Context context, String filename) throws IOException {
        File file = context.getFileStreamPath(filename);
        // The temporary file is made in the target's own folder, so renameTo moves it within one
        // file system.
        File temp = File.createTempFile(filename + ".", ".tmp", file.getParentFile());

        try (Writer writer = new OutputStreamWriter(new FileOutputStream(temp), "UTF-8")) {
            // Iterating entrySet does not change access order, and the lock keeps other threads
            // from changing the map mid-write; lines come out least recently used first.
            for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
                CacheItem item = entry.getValue();

                writer.write(entry.getKey() + "\t" + item.path + "\t" + item.cached + "\t" +
                        item.progress + "\t" + item.status.name() + "\n");
            }
        }

        // On failure the partial temporary file is removed and the old file stays as it was.
        if (! temp.renameTo(file)) {
            temp.delete();

            throw new IOException("Unable to write " + file);
        }
    }

    /**
     * Callers hold the lock. The get marks an existing entry as used, and adding a new entry may
     * evict another.
     */
    private CacheItem item(String key) {
        CacheItem item = items.get(key);

        if (item == null) {
            item = new CacheItem();
            items.put(key, item);
        }

        return item;
    }
}
