/*
 * Handles save requests one at a time on the IntentService worker thread: it writes the map that
 * AudioCacheService holds for the given file name and broadcasts the outcome locally. Every start
 * first puts the service in the foreground with the shared saving notification, which
 * AudioCacheUpdater reuses under the same id. onDestroy raises the cancelled flag, which the
 * worker reads before writing.
 */
package com.elrizo.AliaBhattSongs;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Writes the map registered under a cache file name (extra FILENAME, see
 * {@link AudioCacheService#getCacheMap}) to that file in the background. Answers SAVED,
 * CANCELLED or ERROR (no map under the name, or the write failed), each carrying FILENAME.
 * Started as a foreground service, so it shows a notification while it runs.
 */
public class AudioCacheSaver extends IntentService {
    private static final String BROADCAST_PREFIX = "com.elrizo.AliaBhattSongs.AudioCacheSaver.broadcast.";

    /**
     * Set when the service is stopped: a save not yet written then answers CANCELLED.
     */
    private volatile boolean cancelled;

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    /**
     * The notification of the saver and the updater, on the channel AudioCacheService creates.
     */
    static Notification savingNotification(Context context) {
        return new NotificationCompat.Builder(context, "audio_cache")
                .setContentTitle(context.getString(R.string.status_saving_cache))
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setOngoing(true)
                .build();
    }

    /**
     * Started with startForegroundService, so every start goes to the foreground at once.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A service started through startForegroundService must call startForeground soon
        // afterwards, or the system stops the app; calling it on every start keeps that true for
        // each queued request.
        startForeground(R.id.audio_cache_save_notification, savingNotification(this));

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        cancelled = true;

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.elrizo.AliaBhattSongs.extra.FILENAME");
        AudioCacheMap map = AudioCacheService.getCacheMap(filename);
        // Stays ERROR when no map is registered or when the save throws.
        String result = "ERROR";

        // Checked only before writing: a save already under way runs to the end and answers SAVED.
        if (cancelled) {
            result = "CANCELLED";
        }
        else if (map != null) {
            try {
                map.save(this, filename);
                result = "SAVED";
            } catch (IOException ignored) {}
        }

        Intent reply = new Intent(BROADCAST_PREFIX + result);

        reply.addCategory(Intent.CATEGORY_DEFAULT);
        // Only the file name is copied back, whereas the loader and the updater return all extras.
        reply.putExtra("com.elrizo.AliaBhattSongs.extra.FILENAME", filename);

        LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
    }
}
