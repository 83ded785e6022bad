/*
 * Runs each load request on the IntentService worker thread, one at a time. It reads the named
 * cache file into a new AudioCacheMap sized by the service's default size, hands the map to
 * AudioCacheService unless the service was stopped in the meantime, and always ends with one local
 * broadcast that names the outcome. The cancelled flag is the only state shared between onDestroy
 * on the main thread and the worker.
 */
package com.elrizo.AliaBhattSongs;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads a cache map file (extra FILENAME) in the background and registers the map under that
 * name with {@link AudioCacheService#putCacheMap}. Answers LOADED, FILE_NOT_FOUND, CANCELLED or
 * ERROR, each carrying the extras it was given (FILENAME, MERGE_AND_DELETE).
 */
public class AudioCacheLoader extends IntentService {
    private static final String BROADCAST_PREFIX = "com.elrizo.AliaBhattSongs.AudioCacheLoader.broadcast.";
    static final String EXTRA_FILENAME = "com.elrizo.AliaBhattSongs.extra.FILENAME";

    /**
     * Set when the service is stopped: a load still running then answers CANCELLED.
     */
    private volatile boolean cancelled;

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    public void onDestroy() {
        cancelled = true;

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        String result;

        try {
            AudioCacheMap map = AudioCacheMap.load(this, filename, AudioCacheService.getDefaultCacheSize());

            // Checked after the read, so a stop during a slow read throws the map away instead of
            // registering it.
            if (cancelled) {
                result = "CANCELLED";
            }
            else {
                AudioCacheService.putCacheMap(filename, map);
                result = "LOADED";
            }
        } catch (FileNotFoundException e) {
            result = "FILE_NOT_FOUND";
        } catch (IOException e) {
            result = "ERROR";
        }

        Intent reply = new Intent(BROADCAST_PREFIX + result);

        reply.addCategory(Intent.CATEGORY_DEFAULT);
        // Copying every request extra lets receivers tell which file and which merge option this
        // answer belongs to.
        reply.putExtras(intent);

        LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
    }
}
