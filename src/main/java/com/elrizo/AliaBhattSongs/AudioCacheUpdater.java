/*
 * Updates one entry of a cache file on the worker thread without making that file the current
 * cache. It finds the file's map (the registered one, else loaded from the file, else new), sets
 * the entry's path, flag and DOWNLOADED status, and writes the whole map back. Like the saver, it
 * enters the foreground on each start with the shared notification, and onDestroy sets a cancelled
 * flag that is read before the work begins.
 */
package com.elrizo.AliaBhattSongs;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Records a download in a cache file that is not the current one. SET_DOWNLOADED marks the entry
 * KEY of the file AUDIO_CACHE_FILENAME downloaded at PATH and saves that file. The file's map is
 * the one registered under its name, else the file itself, else a new one. Answers SAVED,
 * CANCELLED or ERROR carrying all the extras it was given (KEY and PATH among them).
 */
public class AudioCacheUpdater extends IntentService {
    private static final String ACTION_SET_DOWNLOADED = "com.elrizo.AliaBhattSongs.AudioCacheUpdater.action.SET_DOWNLOADED";
    private static final String BROADCAST_PREFIX = "com.elrizo.AliaBhattSongs.AudioCacheUpdater.broadcast.";

    /**
     * Set when the service is stopped: an update not yet made then answers CANCELLED.
     */
    private volatile boolean cancelled;

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    /**
     * Started with startForegroundService, so every start goes to the foreground at once.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(R.id.audio_cache_save_notification, AudioCacheSaver.savingNotification(this));

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        cancelled = true;

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Any other action is dropped without a reply.
        if (! ACTION_SET_DOWNLOADED.equals(intent.getAction())) return;

        String filename = intent.getStringExtra("com.elrizo.AliaBhattSongs.extra.AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra("com.elrizo.AliaBhattSongs.extra.KEY");
        String path = intent.getStringExtra("com.elrizo.AliaBhattSongs.extra.PATH");
        String result = "CANCELLED";

        if (! cancelled) {
            try {
                AudioCacheMap map = AudioCacheService.getCacheMap(filename);

                // A map loaded or created here is used only for this save; it is not registered
                // with AudioCacheService.
                if (map == null) {
                    try {
                        map = AudioCacheMap.load(this, filename, AudioCacheService.getDefaultCacheSize());
                    } catch (FileNotFoundException e) {
                        // A missing file is not an error: the entry starts a new map, which the
                        // save below creates on disk.
                        map = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
                    }
                }

                // The path and flag are set before the status, so a listener on a registered map
                // hears DOWNLOADED only after both are in place. Each setter may evict the least
                // recently used entry of a full map.
                map.setPath(key, path);
                map.setFlag(key, true);
                map.setStatus(key, CacheItem.Status.DOWNLOADED);
                map.save(this, filename);

                result = "SAVED";
            } catch (IOException e) {
                result = "ERROR";
            }
        }

        Intent reply = new Intent(BROADCAST_PREFIX + result);

        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtras(intent);

        LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
    }
}
