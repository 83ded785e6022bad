/*
 * Runs a bound and started Android service that keeps a map of cached audio entries, keyed by
 * source URI, for one named cache file at a time. Work is handed to other services by intent:
 * FileDownloader fetches audio, AudioCacheLoader and AudioCacheSaver read and write cache files,
 * and AudioCacheUpdater writes a finished download into a cache file that is not current. Four
 * inner receivers take their local broadcasts back and update the map, the pending-download set,
 * the foreground download count and the save timestamps. Clients hear the results through local
 * broadcasts in the AudioCache namespace. onCreate must register the receivers before any work is
 * started.
 */
package com.elrizo.AliaBhattSongs;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every public entry point works on the single field cache, which setCurrentFile swaps out, so a
 * client holding an older CacheItem or path may see entries from a map that is no longer current.
 * Downloads keep the service in the foreground: each download() call that gets past the pending
 * check raises activeDownloads, and each finishing path, whether synchronous or through a
 * receiver, lowers it through finishDownload.
 */
public class AudioCacheService extends Service implements CacheStatusListener {
    /**
     * Handles results from AudioCacheUpdater, which startUpdaterService starts when a download
     * completes for a cache file other than the current one. Only SAVED tells clients about the
     * download; CANCELLED and ERROR only release the download's hold on the foreground count.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.elrizo.AliaBhattSongs.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String key = intent.getStringExtra("com.elrizo.AliaBhattSongs.extra.KEY");

                // A missing or empty key means the broadcast cannot be matched to any download, so
                // it is dropped.
                if (key != null && key.length() > 0) {
                    String path = intent.getStringExtra("com.elrizo.AliaBhattSongs.extra.PATH");

                    // The autoplay extras are read from the updater's broadcast. A PendingIntent
                    // that was cancelled in the meantime throws CanceledException, which is
                    // swallowed so the bookkeeping below still runs.
                    if (intent.getBooleanExtra("com.elrizo.AliaBhattSongs.extra.AUTOPLAY", false)) {
                        PendingIntent autoplayIntent = intent.getParcelableExtra("com.elrizo.AliaBhattSongs.extra.AUTOPLAY_INTENT");

                        try {
                            if (autoplayIntent != null) autoplayIntent.send();
                        } catch (PendingIntent.CanceledException ignored) {}
                    }

                    // Checking pendingDownloads first means each download lowers activeDownloads
                    // once. A second SAVED for the same key finds it already removed and only
                    // repeats the DOWNLOADED broadcast.
                    if (isPendingDownload(key)) {
                        removePendingDownload(key);
                        broadcastDownloaded(key, path);

                        finishDownload();
                    }
                    else {
                        broadcastDownloaded(key, path);
                    }

                }
            }
            else if ("com.elrizo.AliaBhattSongs.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String key = intent.getStringExtra("com.elrizo.AliaBhattSongs.extra.KEY");

                // Unlike SAVED, these two branches do nothing for a key that is not pending, so a
                // late or duplicate result has no effect.
                if (key != null && key.length() > 0 && isPendingDownload(key)) {
                    removePendingDownload(key);

                    finishDownload();
                }
            }
            else if ("com.elrizo.AliaBhattSongs.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String key = intent.getStringExtra("com.elrizo.AliaBhattSongs.extra.KEY");

                if (key != null && key.length() > 0 && isPendingDownload(key)) {
                    removePendingDownload(key);

                    finishDownload();
                }
            }
        }
    }

    /**
     * Handles FileDownloader broadcasts. Each action is acted on only when the download belongs to
     * the current cache file or its URI already has an entry in the current map, so downloads
     * started for another file do not create entries here.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String filename = intent.getStringExtra("com.elrizo.AliaBhattSongs.extra.AUDIO_CACHE_FILENAME");
            // download() and cancelDownload() send the then-current file name as
            // AUDIO_CACHE_FILENAME. If the user switched files after the download started, this is
            // false and only cache.contains can still match.
            boolean isCurrentFile = filename != null && filename.equals(currentFilename);

            if ("com.elrizo.AliaBhattSongs.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String fromPath = intent.getStringExtra("com.elrizo.AliaBhattSongs.extra.FROM_URI");

                if (fromPath != null && fromPath.length() > 0 &&
                        (isCurrentFile || cache.contains(fromPath))) {
                    String toPath = intent.getStringExtra("com.elrizo.AliaBhattSongs.extra.TO_PATH");

                    // download() has usually added the URI to pendingDownloads already. The set
                    // ignores the duplicate, so a DOWNLOADING broadcast does not cause a second
                    // finishDownload later.
                    cache.setStatus(fromPath, CacheItem.Status.DOWNLOADING);
                    addPendingDownload(fromPath);

                    broadcastDownloading(fromPath, toPath);
                }
            }
            // The actions are distinct strings, so at most one of the branches in this method
            // matches, even though this one begins a new if.
            if ("com.elrizo.AliaBhattSongs.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String fromPath = intent.getStringExtra("com.elrizo.AliaBhattSongs.extra.FROM_URI");

                if (fromPath != null && fromPath.length() > 0) {
                    if (isCurrentFile || cache.contains(fromPath)) {
                        String toPath = intent.getStringExtra("com.elrizo.AliaBhattSongs.extra.TO_PATH");

                        // Both the flag and the status are written on the current map, which is
                        // the map saved once finishDownload brings the count to zero.
                        cache.setFlag(fromPath, true);
                        cache.setStatus(fromPath, CacheItem.Status.DOWNLOADED);

                        // As in the updater receiver, the autoplay PendingIntent comes back in the
                        // downloader's broadcast, and a cancelled one is ignored.
                        if (intent.getBooleanExtra("com.elrizo.AliaBhattSongs.extra.AUTOPLAY", false)) {
                            PendingIntent autoplayIntent = intent.getParcelableExtra("com.elrizo.AliaBhattSongs.extra.AUTOPLAY_INTENT");

                            try {
                                if (autoplayIntent != null) autoplayIntent.send();
                            } catch (PendingIntent.CanceledException ignored) {}
                        }

                        // This is read before removePendingDownload, because afterwards
                        // isPendingDownload(fromPath) would be false and finishDownload would be
                        // skipped. A download for the current file finishes even if its URI was
                        // never recorded as pending.
                        boolean cachePending = isCurrentFile || isPendingDownload(fromPath);

                        removePendingDownload(fromPath);
                        broadcastDownloaded(fromPath, toPath);

                        if (cachePending) finishDownload();
                    }

                    // The download belongs to another cache file, so that file gets updated separately.
                    if (! isCurrentFile) {
                        // Both blocks can run for one broadcast. Example: a URI started under file
                        // "a" while the current file is "b", and already present in b's map, gets
                        // marked DOWNLOADED in b's map and is also passed to the updater so that
                        // file "a" records it.
                        String toPath = intent.getStringExtra("com.elrizo.AliaBhattSongs.extra.TO_PATH");

                        startUpdaterService(filename, fromPath, toPath, intent);
                    }
                }
            }
            else if ("com.elrizo.AliaBhattSongs.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fromPath = intent.getStringExtra("com.elrizo.AliaBhattSongs.extra.FROM_URI");

                if (fromPath != null && fromPath.length() > 0 &&
                        (isCurrentFile || cache.contains(fromPath))) {
                    // Missing extras default to 0. The long byte counts are cast to int for
                    // setProgress: 3,000,000 of 5,000,000 bytes shows a bar 60% full.
                    long progress = intent.getLongExtra("com.elrizo.AliaBhattSongs.extra.PROGRESS_BYTES", 0);
                    long size = intent.getLongExtra("com.elrizo.AliaBhattSongs.extra.TOTAL_BYTES", 0);
                    String toPath = intent.getStringExtra("com.elrizo.AliaBhattSongs.extra.TO_PATH");
                    // Only the last path segment is shown, for example "/files/cache/song.mp3"
                    // becomes "song.mp3".
                    String filenamePart = (toPath != null ? AudioCacheService.getFileName(toPath) : "");
                    Notification notification = getNotificationBuilder()
                            .setContentText(filenamePart)
                            .setProgress((int) size, (int) progress, false)
                            .build();

                    // This uses the same id that startForeground used, so the foreground
                    // notification is updated in place rather than a second one being added.
                    notificationManager.notify(R.id.audio_download_notification, notification);
                }
            }
            else if ("com.elrizo.AliaBhattSongs.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromPath = intent.getStringExtra("com.elrizo.AliaBhattSongs.extra.FROM_URI");

                if (fromPath != null && fromPath.length() > 0 &&
                        (isCurrentFile || cache.contains(fromPath))) {
                    // The status is set even for a URI that is not pending. The foreground count
                    // is released only for pending or current-file downloads, matching how it was
                    // taken.
                    cache.setStatus(fromPath, CacheItem.Status.CANCELLED);

                    if (isCurrentFile || isPendingDownload(fromPath)) {
                        removePendingDownload(fromPath);

                        finishDownload();
                    }
                }
            }
            else if ("com.elrizo.AliaBhattSongs.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromPath = intent.getStringExtra("com.elrizo.AliaBhattSongs.extra.FROM_URI");

                if (fromPath != null && fromPath.length() > 0 &&
                        (isCurrentFile || cache.contains(fromPath))) {
                    cache.setStatus(fromPath, CacheItem.Status.ERROR);

                    String errorMessage = intent.getStringExtra("com.elrizo.AliaBhattSongs.extra.ERROR_MESSAGE");

                    // With a message, clients get it together with the failing URI. Without one,
                    // broadcastError sends a generic error whose FILE extra is empty.
                    if (errorMessage != null && errorMessage.length() > 0) {
                        Intent errorIntent = new Intent();

                        errorIntent.setAction("com.elrizo.AliaBhattSongs.AudioCache.broadcast.ERROR");
                        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        errorIntent.putExtra("com.elrizo.AliaBhattSongs.extra.ERROR_MESSAGE", errorMessage);
                        errorIntent.putExtra("com.elrizo.AliaBhattSongs.extra.FILE", fromPath);

                        localBroadcast.sendBroadcast(errorIntent);
                    }
                    else {
                        broadcastError();
                    }

                    if (isCurrentFile || isPendingDownload(fromPath)) {
                        removePendingDownload(fromPath);

                        finishDownload();
                    }
                }
            }
        }
    }

    /**
     * Handles AudioCacheLoader results in two modes. MERGE_AND_DELETE is set by mergeCacheFile,
     * which folds another cache file into the current one; without it, the result is a normal load
     * started by loadCache.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.elrizo.AliaBhattSongs.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.elrizo.AliaBhattSongs.extra.FILENAME");

                if (filename != null && filename.length() > 0) {
                    // mergeAndRemoveCache returns false when the loaded name is the current file
                    // or has no registered map. In that case no LOADED broadcast is sent and
                    // lastChangeTime is left alone.
                    if (intent.getBooleanExtra("com.elrizo.AliaBhattSongs.extra.MERGE_AND_DELETE", false)) {
                        if (mergeAndRemoveCache(filename)) {
                            lastChangeTime = System.currentTimeMillis();
                            broadcastLoaded(filename);
                        }
                    }
                    else {
                        // A load that finishes after the user switched to another file is not
                        // applied, because the name no longer matches currentFilename.
                        if (filename.equals(currentFilename)) {
                            // With merge true, if the registry holds a map for this name, the
                            // current map's entries are folded into it and it becomes current. If
                            // that map is already current, only the listeners are reattached.
                            // Otherwise a fresh map is registered and another load is started.
                            setCurrentFile(filename, true);

                            if (filename.equals(queuedFilename)) queuedFilename = "";

                            // Stamping a change makes the next saveCacheIfChanged write the loaded
                            // and merged entries back to the file.
                            lastChangeTime = System.currentTimeMillis();

                            broadcastLoaded(filename);

                            loadingFilename = "";
                        }
                    }
                }
            }
            else if ("com.elrizo.AliaBhattSongs.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.elrizo.AliaBhattSongs.extra.FILENAME");

                // A cancel only matters for the file being loaded. Anything else is ignored and
                // loadingFilename stays set.
                if (filename != null && filename.equals(loadingFilename)) {
                    broadcastCancelled(filename);

                    loadingFilename = "";
                }
            }
            else if ("com.elrizo.AliaBhattSongs.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String filename = intent.getStringExtra("com.elrizo.AliaBhattSongs.extra.FILENAME");

                // Recording the name as not found makes mergeCacheFile skip that file on later
                // calls instead of asking the loader again.
                if (intent.getBooleanExtra("com.elrizo.AliaBhattSongs.extra.MERGE_AND_DELETE", false)) {
                    AudioCacheService.markNotFound(AudioCacheService.this, filename);
                }
                else {
                    if (filename != null && filename.equals(loadingFilename)) {
                        broadcastError();

                        loadingFilename = "";
                    }
                }
            }
            else if ("com.elrizo.AliaBhattSongs.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.elrizo.AliaBhattSongs.extra.FILENAME");

                // Errors during a merge load are dropped without telling clients; only a failed
                // normal load of the file being loaded is reported.
                if (! intent.getBooleanExtra("com.elrizo.AliaBhattSongs.extra.MERGE_AND_DELETE", false)) {
                    if (filename != null && filename.equals(loadingFilename)) {
                        broadcastError();

                        loadingFilename = "";
                    }
                }
            }
        }
    }
    
    /**
     * Handles AudioCacheSaver results for the file named in savingFilename. Each outcome clears
     * savingFilename and then starts any queued load, so a load waits until a save in progress has
     * ended.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.elrizo.AliaBhattSongs.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String filename = intent.getStringExtra("com.elrizo.AliaBhattSongs.extra.FILENAME");

                if (filename != null && filename.equals(savingFilename)) {
                    // lastSaveTime is compared with lastChangeTime in isChangedSinceSave. Stamping
                    // it with the time the save began marks only what changed before then as
                    // saved; a change made while the save ran is saved next.
                    lastSaveTime = savingSince;

                    // Clients get SAVED before savingFilename is cleared, and before any follow-up
                    // save is started.
                    broadcastSaved(filename);

                    // This must be cleared before saveCacheIfChanged, because startSave refuses a
                    // file name equal to savingFilename.
                    savingFilename = "";

                    // Example: a save begins at t=100, a status change at t=150 sets
                    // lastChangeTime to 150, and SAVED then sets lastSaveTime to 100. Since 150 >
                    // 100, a second save starts right here for the change the first save may have
                    // missed.
                    saveCacheIfChanged();

                    // A queued load runs only after the save has ended, so the file is not read
                    // while it is being written.
                    if (queuedFilename != null && queuedFilename.length() > 0) {
                        loadCache(queuedFilename);
                        queuedFilename = "";
                    }
                }
            }
            else if ("com.elrizo.AliaBhattSongs.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.elrizo.AliaBhattSongs.extra.FILENAME");

                // lastSaveTime is left unchanged on cancel, so any unsaved change still counts and
                // the next saveCacheIfChanged tries again.
                if (filename != null && filename.equals(savingFilename)) {
                    broadcastCancelled(filename);

                    savingFilename = "";

                    if (queuedFilename != null && queuedFilename.length() > 0) {
                        loadCache(queuedFilename);
                        queuedFilename = "";
                    }
                }
            }
            else if ("com.elrizo.AliaBhattSongs.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.elrizo.AliaBhattSongs.extra.FILENAME");

                // As with cancel, lastSaveTime stays as it was, so the failed save is retried on
                // the next saveCacheIfChanged.
                if (filename != null && filename.equals(savingFilename)) {
                    broadcastError();

                    savingFilename = "";

                    if (queuedFilename != null && queuedFilename.length() > 0) {
                        loadCache(queuedFilename);
                        queuedFilename = "";
                    }
                }
            }
        }
    }

    /**
     * Sent by broadcastStatusListener with STATUS holding the enum name, such as "DOWNLOADED", and
     * FILE holding the entry's key.
     */
    public static final String BROADCAST_STATUS_CHANGE = "com.elrizo.AliaBhattSongs.AudioCache.broadcast.STATUS_CHANGE";

    static final String STATUS = "com.elrizo.AliaBhattSongs.extra.STATUS";

    /**
     * Name of the cache file whose map is in cache. The empty string means no file has been chosen
     * yet, and setCurrentFileAndCache then adopts the first name with merging.
     */
    private String currentFilename = "";
    /**
     * File being written by AudioCacheSaver, or "" when idle. It blocks a second save of the same
     * file and picks out which saver broadcasts belong to this service.
     */
    private String savingFilename;
    /**
     * When the save in flight began.
     */
    private long savingSince;
    /**
     * File being read by AudioCacheLoader, or "" when idle. loadCache uses it to avoid starting
     * the same load twice, and the loader receiver uses it to match cancel and error results.
     */
    private String loadingFilename;
    private String queuedFilename = "";
    /**
     * Milliseconds from System.currentTimeMillis, set on every status change and after loads and
     * merges. Both fields start at 0, so nothing counts as changed until the first change.
     */
    private long lastChangeTime;
    private long lastSaveTime;
    /**
     * URIs whose downloads are in progress and still owe a finishDownload call. The field is null
     * rather than empty when nothing is pending.
     */
    private Set<String> pendingDownloads;
    /**
     * Number of holds on the foreground notification. Each download() call past the pending check
     * adds one, and each finishDownload removes one. At zero the cache is saved and foreground
     * mode ends.
     */
    private int activeDownloads;

    private NotificationManager notificationManager;
    /**
     * Created in onCreate; every broadcast and receiver in the service goes through it, so none of
     * them work before onCreate.
     */
    LocalBroadcastManager localBroadcast;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;
    private FileDownloaderReceiver downloaderReceiver;
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Given to every map the service creates or adopts, so deletions the map performs are reported
     * to clients as DELETED or as an error naming the path.
     */
    private AudioCacheMap.DeleteListener fileDeleteListener = new AudioCacheMap.DeleteListener() {
        @Override
        public final void onFileDeleted(String fromPath, String toPath, boolean deleted) {
            if (deleted) {
                broadcastDeleted(fromPath, toPath);
            }
            else {
                broadcastErrorMessage(fromPath,
                        getString(R.string.unable_to_delete_file, toPath));
            }
        }
    };

    /**
     * The map is built in the field initializer, before onCreate runs, with getDefaultCacheSize()
     * as its argument. setCurrentFile and mergeAndRemoveCache later replace it with a fresh or
     * registered map.
     */
    private AudioCacheMap cache = new AudioCacheMap(getDefaultCacheSize(), fileDeleteListener);

    /**
     * Takes the text after the last '/', or after the last '\' when there is no '/'.
     * "music/a/song.mp3" gives "song.mp3", "C:\x\y.mp3" gives "y.mp3", a name with no separator is
     * returned as is, and null gives "".
     */
    private static String getFileName(String path) {
        if (path == null) return "";

        int iName = path.lastIndexOf('/');

        if (iName < 0) iName = path.lastIndexOf('\\');
        if (iName >= 0) path = path.substring(iName + 1);

        return path;
    }

    /**
     * Static, so maps outlive a single service instance. startSave puts only the file name into
     * the saver's intent, so the map reaches other code through this registry. It stays null until
     * the first putCacheMap call.
     */
    private static Map<String, AudioCacheMap> cacheRegistry;

    /**
     * A null map removes the name instead of storing it, which is required because
     * ConcurrentHashMap does not accept null values. An empty or null name is ignored.
     */
    public static void putCacheMap(String filename, AudioCacheMap cache) {
        if (filename != null && filename.length() > 0) {
            if (cacheRegistry == null) cacheRegistry = new ConcurrentHashMap<>();
            if (cacheRegistry != null) {
                if (cache == null) {
                    cacheRegistry.remove(filename);
                } else {
                    cacheRegistry.put(filename, cache);
                }
            }
        }
    }

    /**
     * Returns null for an empty name, before anything has been registered, or when the name is not
     * present.
     */
    public static AudioCacheMap getCacheMap(String filename) {
        if (filename != null && filename.length() > 0 && cacheRegistry != null) {
            return cacheRegistry.get(filename);
        }

        return null;
    }

    /**
     * Preference keys are this prefix plus the cache file name, so "a.cache" is stored as
     * "notfound_a.cache".
     */
    private static final String NOTFOUND = "notfound_";

    /**
     * Writes the flag with apply(), which commits asynchronously, so a read made right after may
     * still see the old value only if it bypasses the same SharedPreferences instance.
     */
    private static void markNotFound(Context context, String filename) {
        if (filename != null && filename.length() > 0) {
            SharedPreferences prefs = context.getSharedPreferences("AudioCacheService",
                    Context.MODE_PRIVATE);

            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();

                if (editor != null) {
                    editor.putBoolean(NOTFOUND + filename, true);
                    editor.apply();
                }
            }
        }
    }

    /**
     * All of the downloader's extras, including the autoplay ones, are copied first, and then the
     * file name, KEY and PATH are set on top so they take precedence. If any of the three values
     * is empty, nothing is started.
     */
    private void startUpdaterService(String filename, String fromPath, String toPath, Intent intent) {
        if (filename != null && filename.length() > 0 && fromPath != null && fromPath.length() > 0 &&
                toPath != null && toPath.length() > 0) {
            Intent updaterIntent = new Intent("com.elrizo.AliaBhattSongs.AudioCacheUpdater.action.SET_DOWNLOADED",
                    null,
                    getApplicationContext(),
                    AudioCacheUpdater.class);

            if (intent != null) {
                updaterIntent.putExtras(intent.getExtras());
            }

            updaterIntent.putExtra("com.elrizo.AliaBhattSongs.extra.AUDIO_CACHE_FILENAME", filename);
            updaterIntent.putExtra("com.elrizo.AliaBhattSongs.extra.KEY", fromPath);
            updaterIntent.putExtra("com.elrizo.AliaBhattSongs.extra.PATH", toPath);

            // On API 26 and later this uses startForegroundService, which requires
            // AudioCacheUpdater to call startForeground soon after it starts.
            ContextCompat.startForegroundService(
                    AudioCacheService.this,
                    updaterIntent);
        }
    }

    /**
     * The map is registered before the saver starts so the saver can find it by name. savingSince
     * is taken right before the start, and the saver receiver copies it into lastSaveTime when
     * SAVED arrives.
     */
    private void startSave(String filename, AudioCacheMap cache) {
        if (filename != null && filename.length() > 0 && cache != null &&
                ! filename.equals(savingFilename)) {
            Intent intent = new Intent(this, AudioCacheSaver.class);

            AudioCacheService.putCacheMap(filename, cache);

            intent.putExtra("com.elrizo.AliaBhattSongs.extra.FILENAME", filename);

            savingFilename = filename;
            savingSince = System.currentTimeMillis();

            ContextCompat.startForegroundService(
                    AudioCacheService.this,
                    intent);
        }
    }

    /**
     * With no registered map for the name, a fresh map is registered and filled by the loader;
     * when merge is true, the previous map's entries are carried over. With a registered map, the
     * service's listeners are attached. When merge is true, the previous map's entries are folded
     * into the registered map before it becomes current.
     */
    private void setCurrentFile(String filename, boolean merge) {
        AudioCacheMap existingCache = AudioCacheService.getCacheMap(filename);

        if (existingCache == null) {
            AudioCacheMap previousCache = cache;

            cache = new AudioCacheMap(getDefaultCacheSize(), fileDeleteListener);
            cache.statusListener = broadcastStatusListener;

            if (merge && previousCache != null) cache.mergeFrom(previousCache);

            AudioCacheService.putCacheMap(filename, cache);

            // The loader's LOADED result comes back to AudioCacheLoaderReceiver, which calls
            // setCurrentFile again. By then the registry holds the map created here, so the second
            // call only reattaches listeners.
            loadCache(filename);
        }
        else {
            existingCache.deleteListener = fileDeleteListener;
            existingCache.statusListener = broadcastStatusListener;

            // The identity check keeps a map from being merged into itself when the registered map
            // is already current.
            if (merge && cache != null && existingCache != cache) existingCache.mergeFrom(cache);

            cache = existingCache;
        }

        currentFilename = filename;
    }

    /**
     * Folds a previously loaded cache file into the current one. The loaded map takes in the
     * current entries and replaces cache under currentFilename, then the other file is deleted,
     * marked not found and dropped from the registry. Example: with "a" current, merging "b"
     * leaves b's entries plus a's registered as "a", and "notfound_b" set.
     */
    private boolean mergeAndRemoveCache(String filename) {
        if (filename != null && filename.length() > 0 && ! filename.equals(currentFilename)) {
            AudioCacheMap existingCache = AudioCacheService.getCacheMap(filename);

            if (existingCache != null) {
                if (existingCache != null) {
                    existingCache.deleteListener = fileDeleteListener;
                    existingCache.statusListener = broadcastStatusListener;

                    if (existingCache != cache && cache != null) existingCache.mergeFrom(cache);

                    cache = existingCache;

                    AudioCacheService.putCacheMap(currentFilename, cache);
                }

                // getFileStreamPath resolves the name inside the app's private files directory,
                // which is where the path for the delete task comes from.
                File file = getFileStreamPath(filename);
                String path = file.getAbsolutePath();

                // The merged cache file is deleted; the result is ignored.
                if (file.exists()) {
                    new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                        @Override
                        public final void onDeleteResult(boolean deleted) {
                        }
                    }).execute(path);

                }

                // Marking the file keeps a later mergeCacheFile for the same name from asking the
                // loader to read a file that has just been removed.
                AudioCacheService.markNotFound(this, filename);

                // Removing the name keeps getCacheMap from returning the merged map under the old
                // name as well as under currentFilename.
                if (filename != null && filename.length() > 0 && cacheRegistry != null) {
                    cacheRegistry.remove(filename);
                }

                return true;
            }
        }

        return false;
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();

        intent.setAction("com.elrizo.AliaBhattSongs.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.elrizo.AliaBhattSongs.extra.FILENAME", filename);

        localBroadcast.sendBroadcast(intent);
    }

    /**
     * Strictly greater, so when a change and a save share the same millisecond the change counts
     * as saved.
     */
    private boolean isChangedSinceSave() {
        return lastChangeTime > lastSaveTime;
    }

    /**
     * Sent when download() finds the file already on disk, carrying the URI and the existing path,
     * so clients get a result without a download.
     */
    private void broadcastAlreadyInCache(String fromPath, String toPath) {
        Intent intent = new Intent();

        intent.setAction("com.elrizo.AliaBhattSongs.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.elrizo.AliaBhattSongs.extra.FROM_URI", fromPath);
        intent.putExtra("com.elrizo.AliaBhattSongs.extra.TO_PATH", toPath);

        localBroadcast.sendBroadcast(intent);
    }

    /**
     * The save goes through startSave, which does nothing when currentFilename is empty or that
     * file is already being saved.
     */
    private void saveCacheIfChanged() {
        if (isChangedSinceSave()) {
            System.currentTimeMillis();

            startSave(currentFilename, cache);
        }
    }

    /**
     * Repeated requests for the file being loaded are dropped. The loader is started with
     * startService, not as a foreground service.
     */
    final void loadCache(String filename) {
        if (filename != null && filename.length() > 0 && ! filename.equals(loadingFilename)) {
            Intent intent = new Intent(this, AudioCacheLoader.class);

            intent.putExtra("com.elrizo.AliaBhattSongs.extra.FILENAME", filename);

            loadingFilename = filename;

            startService(intent);

            if (filename.equals(queuedFilename)) queuedFilename = "";
        }
    }

    /**
     * The builder is created once and reused. PROGRESS updates change it, so those settings carry
     * into later builds unless overwritten, which is why download() resets the content text before
     * building.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            // "audio_cache" must match the channel id created in onCreate, because on API 26 and
            // later a notification is not shown on a channel that does not exist.
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }

        return notificationBuilder;
    }

    /**
     * The set is created on first use; an ArraySet ignores a URI that is already present.
     */
    private void addPendingDownload(String fromPath) {
        if (pendingDownloads == null) pendingDownloads = new ArraySet<>();

        pendingDownloads.add(fromPath);
    }

    /**
     * The set is dropped once empty, which is why every reader checks it for null.
     */
    private void removePendingDownload(String fromPath) {
        if (pendingDownloads != null) {
            pendingDownloads.remove(fromPath);

            if (pendingDownloads.isEmpty()) pendingDownloads = null;
        }
    }

    final boolean isPendingDownload(String fromPath) {
        return (pendingDownloads != null && fromPath != null && pendingDownloads.contains(fromPath));
    }

    /**
     * Clamping to zero keeps extra calls from driving the count negative. Example: with two
     * downloads the count is 2; the first finish leaves 1 and stays in the foreground, the second
     * reaches 0, starts a save if anything changed and removes the notification.
     */
    private void finishDownload() {
        --activeDownloads;

        if (activeDownloads <= 0) {
            activeDownloads = 0;

            saveCacheIfChanged();

            stopForeground(true);
        }
    }

    /**
     * Each call reuses the same notification id, so repeated calls replace one notification while
     * the count records how many downloads depend on it.
     */
    private void startForegroundNotification(Notification notification) {
        ++activeDownloads;

        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * FILE is "" because a generic error is not tied to any particular URI.
     */
    final void broadcastError() {
        Intent intent = new Intent();

        intent.setAction("com.elrizo.AliaBhattSongs.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.elrizo.AliaBhattSongs.extra.FILE", "");

        localBroadcast.sendBroadcast(intent);
    }

    /**
     * Sent for each completed download, from the downloader receiver and from the updater
     * receiver.
     */
    final void broadcastDownloaded(String fromPath, String toPath) {
        Intent intent = new Intent();

        intent.setAction("com.elrizo.AliaBhattSongs.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.elrizo.AliaBhattSongs.extra.FROM_URI", fromPath);
        intent.putExtra("com.elrizo.AliaBhattSongs.extra.TO_PATH", toPath);

        localBroadcast.sendBroadcast(intent);
    }

    /**
     * Uses the same ERROR action as broadcastError but adds a readable message and the URI
     * concerned.
     */
    final void broadcastErrorMessage(String fromPath, String errorMessage) {
        Intent intent = new Intent();

        intent.setAction("com.elrizo.AliaBhattSongs.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.elrizo.AliaBhattSongs.extra.ERROR_MESSAGE", errorMessage);
        intent.putExtra("com.elrizo.AliaBhattSongs.extra.FILE", fromPath);

        localBroadcast.sendBroadcast(intent);
    }

    final void broadcastCancelled(String filename) {
        Intent intent = new Intent();

        intent.setAction("com.elrizo.AliaBhattSongs.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.elrizo.AliaBhattSongs.extra.FILENAME", filename);

        localBroadcast.sendBroadcast(intent);
    }

    final void broadcastLoaded(String filename) {
        Intent intent = new Intent();

        intent.setAction("com.elrizo.AliaBhattSongs.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.elrizo.AliaBhattSongs.extra.FILENAME", filename);

        localBroadcast.sendBroadcast(intent);
    }

    final void broadcastDeleted(String fromPath, String toPath) {
        Intent intent = new Intent();

        intent.setAction("com.elrizo.AliaBhattSongs.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.elrizo.AliaBhattSongs.extra.FROM_URI", fromPath);
        intent.putExtra("com.elrizo.AliaBhattSongs.extra.TO_PATH", toPath);

        localBroadcast.sendBroadcast(intent);
    }

    final void broadcastDownloading(String fromPath, String toPath) {
        Intent intent = new Intent();

        intent.setAction("com.elrizo.AliaBhattSongs.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.elrizo.AliaBhattSongs.extra.FROM_URI", fromPath);
        intent.putExtra("com.elrizo.AliaBhattSongs.extra.TO_PATH", toPath);

        localBroadcast.sendBroadcast(intent);
    }

    /**
     * When set, it receives each status change after the local broadcast has been sent.
     */
    private Callback externalStatusListener;
    /**
     * Attached to every map the service adopts. Stamping lastChangeTime here is what later makes
     * saveCacheIfChanged and the ONLY_IF_CHANGED save request write the file.
     */
    private Callback broadcastStatusListener = new Callback() {
        @Override
        public final void onStatusChanged(String filename, CacheItem.Status status) {
            lastChangeTime = System.currentTimeMillis();

            Intent intent = new Intent();

            intent.setAction(BROADCAST_STATUS_CHANGE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(STATUS, status.name());
            intent.putExtra("com.elrizo.AliaBhattSongs.extra.FILE", filename);

            localBroadcast.sendBroadcast(intent);

            if (externalStatusListener != null) {
                externalStatusListener.onStatusChanged(filename, status);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Bound clients receive a ServiceBinder around this instance and call the public methods
        // directly, on whichever thread they call from.
        return new ServiceBinder<AudioCacheService>(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        localBroadcast = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel must exist before startForeground posts a notification on API 26 and later.
        // Low importance and secret lock-screen visibility keep download progress quiet and
        // private.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "audio_cache",
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);

            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);

            notificationManager.createNotificationChannel(channel);
        }

        // A missing map, or the shared EMPTY map, is replaced so that the status listener below is
        // attached to a map this service owns.
        if (cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap(getDefaultCacheSize(), fileDeleteListener);
        }

        cache.statusListener = broadcastStatusListener;

        // All four receivers are registered with CATEGORY_DEFAULT, which the matching broadcasts
        // must carry in order to pass the filter.
        if (downloaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.elrizo.AliaBhattSongs.FileDownloader.broadcast.DOWNLOADED");

            intentFilter.addAction("com.elrizo.AliaBhattSongs.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.elrizo.AliaBhattSongs.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("com.elrizo.AliaBhattSongs.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.elrizo.AliaBhattSongs.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new FileDownloaderReceiver();

            if (downloaderReceiver != null) localBroadcast.registerReceiver(downloaderReceiver, intentFilter);
        }

        if (saverReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.elrizo.AliaBhattSongs.AudioCacheSaver.broadcast.SAVED");

            intentFilter.addAction("com.elrizo.AliaBhattSongs.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter.addAction("com.elrizo.AliaBhattSongs.AudioCacheSaver.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            saverReceiver = new AudioCacheSaverReceiver();

            if (saverReceiver != null) {
                localBroadcast.registerReceiver(saverReceiver, intentFilter);

                // Starting from "" lets the equals checks in startSave and the saver receiver
                // compare against a non-null value.
                savingFilename = "";
            }
        }

        if (loaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.elrizo.AliaBhattSongs.AudioCacheLoader.broadcast.LOADED");

            intentFilter.addAction("com.elrizo.AliaBhattSongs.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            intentFilter.addAction("com.elrizo.AliaBhattSongs.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter.addAction("com.elrizo.AliaBhattSongs.AudioCacheLoader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            loaderReceiver = new AudioCacheLoaderReceiver();

            if (loaderReceiver != null) {
                localBroadcast.registerReceiver(loaderReceiver, intentFilter);

                // Starting from "" lets loadCache and the loader receiver compare against a
                // non-null value.
                loadingFilename = "";
            }
        }

        if (updaterReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.elrizo.AliaBhattSongs.AudioCacheUpdater.broadcast.SAVED");

            intentFilter.addAction("com.elrizo.AliaBhattSongs.AudioCacheUpdater.broadcast.CANCELLED");
            intentFilter.addAction("com.elrizo.AliaBhattSongs.AudioCacheUpdater.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            updaterReceiver = new AudioCacheUpdaterReceiver();

            if (updaterReceiver != null) {
                localBroadcast.registerReceiver(updaterReceiver, intentFilter);
            }
        }
    }

    /**
     * Receivers are unregistered first so no broadcast touches the map while it is being released.
     * Resetting savingFilename lets the final saveCacheIfChanged start even if an earlier save of
     * the same file was still in progress.
     */
    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            localBroadcast.unregisterReceiver(downloaderReceiver);

            downloaderReceiver = null;
        }

        if (saverReceiver != null) {
            localBroadcast.unregisterReceiver(saverReceiver);

            saverReceiver = null;
            savingFilename = "";
        }

        if (loaderReceiver != null) {
            localBroadcast.unregisterReceiver(loaderReceiver);

            loaderReceiver = null;
            loadingFilename = "";
        }

        if (updaterReceiver != null) {
            localBroadcast.unregisterReceiver(updaterReceiver);

            updaterReceiver = null;
        }

        saveCacheIfChanged();

        // Detaching the listeners keeps a map that stays in the static registry from calling back
        // into this destroyed instance.
        if (cache != null) {
            cache.statusListener = null;
            cache.deleteListener = null;
        }

        cache = null;

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every request must carry an action: START and SET_ITEM only start the service and do
        // nothing else.
        String action = intent.getAction();

        if (action.equals("com.elrizo.AliaBhattSongs.AudioCache.action.START")) {
        }
        else if (action.equals("com.elrizo.AliaBhattSongs.AudioCache.action.SAVE_CACHE")) {
            String filename = intent.getStringExtra("com.elrizo.AliaBhattSongs.extra.FILENAME");

            // With no FILENAME extra, the current file is saved; if there is no current file
            // either, startSave ignores the empty name.
            if ((filename == null || filename.length() == 0) &&
                    currentFilename != null && currentFilename.length() > 0) {
                filename = currentFilename;
            }

            // ONLY_IF_CHANGED=true saves only when lastChangeTime > lastSaveTime. Without the
            // extra, the save always goes ahead, unless that file is already being saved.
            boolean forced = ! intent.getBooleanExtra("com.elrizo.AliaBhattSongs.extra.ONLY_IF_CHANGED", false) || isChangedSinceSave();

            if (forced) {
                saveCache(filename);
            }
        }
        else if (action.equals("com.elrizo.AliaBhattSongs.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra("com.elrizo.AliaBhattSongs.extra.FILENAME");

            // Like SAVE_CACHE, this falls back to the current file, and loadCache ignores an empty
            // name.
            if ((filename == null || filename.length() == 0) &&
                    currentFilename != null && currentFilename.length() > 0) filename = currentFilename;

            loadCache(filename);
        }
        else if (action.equals("com.elrizo.AliaBhattSongs.AudioCache.action.SET_ITEM")) {
        }
        else if (action.equals("com.elrizo.AliaBhattSongs.AudioCache.action.DOWNLOAD")) {
            String fromPath = intent.getStringExtra("com.elrizo.AliaBhattSongs.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.elrizo.AliaBhattSongs.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.elrizo.AliaBhattSongs.extra.AUTOPLAY", false);
            PendingIntent autoplayIntent = intent.getParcelableExtra("com.elrizo.AliaBhattSongs.extra.AUTOPLAY_INTENT");
            
            download(fromPath, overwrite, autoplay, autoplayIntent);
        }
        else if (action.equals("com.elrizo.AliaBhattSongs.AudioCache.action.DELETE")) {
            String fromPath = intent.getStringExtra("com.elrizo.AliaBhattSongs.extra.FROM_URI");

            deleteCachedFile(fromPath);
        }

        // START_NOT_STICKY tells the system not to recreate the service after it is killed, so
        // requests still pending at that point are lost.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    /**
     * Asks the loader to read another cache file in merge-and-delete mode. Files marked not found
     * and the current file are skipped; the result is handled by AudioCacheLoaderReceiver and
     * mergeAndRemoveCache.
     */
    public final void mergeCacheFile(String filename) {
        if (filename.length() > 0) {
            boolean isNotfound = false;

            if (filename.length() > 0) {
                SharedPreferences prefs = getSharedPreferences("AudioCacheService", MODE_PRIVATE);

                if (prefs != null) {
                    isNotfound = prefs.getBoolean(NOTFOUND + filename, false);
                }
            }

            if (! isNotfound && ! filename.equals(currentFilename)) {
                Intent intent = new Intent(this, AudioCacheLoader.class);

                intent.putExtra("com.elrizo.AliaBhattSongs.extra.FILENAME", filename);
                intent.putExtra("com.elrizo.AliaBhattSongs.extra.MERGE_AND_DELETE", true);

                startService(intent);
            }
        }
    }

    /**
     * On the first call, with no current file, the new file is adopted and the in-memory entries
     * are merged into it. On later calls the current map is registered and saved, then the new
     * file is adopted without merging. The same name as the current file returns at once.
     */
    public final void setCurrentFileAndCache(String filename) {
        if (filename.length() > 0) {
            if (cache != null) {
                if (filename.equals(currentFilename)) return;

                if (currentFilename == null || currentFilename.length() <= 0) {
                    setCurrentFile(filename, true);

                    return;
                }

                // The current cache is registered and saved before switching files.
                AudioCacheService.putCacheMap(currentFilename, cache);

                saveCache(currentFilename);
            }
    
            setCurrentFile(filename, false);
        }
    }

    /**
     * Before onCreate, or after onDestroy has dropped the map, these read methods return defaults:
     * an empty item, false or "".
     */
    public final CacheItem getCacheItem(String key) {
        if (cache != null) {
            return cache.getItem(key);
        }

        return CacheItem.empty();
    }

    public final boolean hasEntry(String key) {
        boolean hasEntry = false;

        if (cache != null) hasEntry = cache.contains(key);

        return hasEntry;
    }

    public final boolean isCached(String key) {
        boolean isCached = false;

        if (cache != null) isCached = cache.isCached(key);

        return isCached;
    }

    public final String getFilePath(String fromPath) {
        String path = "";

        if (cache != null) path = cache.getFilePath(fromPath);

        return path;
    }

    public final String getCacheDirectory() {
        String path = "";

        if (cache != null) path = cache.getDirectory();

        return path;
    }

    public final String getTempFilePath(String fromPath) {
        String tempPath = "";

        if (cache != null) tempPath = cache.getTempFilePath(fromPath);

        return tempPath;
    }

    /**
     * These setters are no-ops when there is no map; otherwise they write to the current map.
     */
    public final void setItemIntAndStatus(String key, int progress, CacheItem.Status status) {
        if (cache != null) cache.setProgressAndStatus(key, progress, status);
    }

    public final void setItemInt(String key, int progress) {
        if (cache != null) cache.setProgress(key, progress);
    }

    public final void setItemStatus(String key, CacheItem.Status status) {
        if (cache != null) cache.setStatus(key, status);
    }

    public final void setItemFlag(String key, boolean flag) {
        if (cache != null) cache.setFlag(key, flag);
    }

    private void saveCache(String filename) {
        startSave(filename, cache);
    }

    /**
     * Returns true when the URI is already pending, is already on disk, or a download was started;
     * it returns false when there is no map, the URI is empty, or there is no network. The pending
     * check comes before startForegroundNotification so a repeated request does not add to the
     * count.
     */
    public final boolean download(String fromPath, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent) {
        if (isPendingDownload(fromPath)) return true;

        Notification notification = getNotificationBuilder()
                .setContentText("")
                .build();

        startForegroundNotification(notification);

        if (cache != null && fromPath != null && fromPath.length() > 0) {
            if (! overwrite && cache.isCached(fromPath)) {
                String path = cache.getFilePath(fromPath);

                // An entry marked cached whose file has been removed from disk falls through and
                // is downloaded again.
                if (new File(path).exists()) {
                    cache.setStatus(fromPath, CacheItem.Status.READY);

                    broadcastAlreadyInCache(fromPath, path);
                    finishDownload();

                    return true;
                }
            }

            if (NetworkUtils.isNetworkAvailable()) {
                cache.setStatus(fromPath, CacheItem.Status.QUEUED);

                // The cache directory is created if needed before the temporary path inside it is
                // handed to the downloader.
                new File(cache.getDirectory()).mkdirs();

                String tempPath = cache.createTempPath(fromPath);

                cache.setPath(fromPath, tempPath);

                Intent intent = new Intent(this, FileDownloader.class);

                intent.putExtra("com.elrizo.AliaBhattSongs.extra.FROM_URI", fromPath);
                // TO_PATH is read back from the map after setPath, so the downloader writes
                // wherever the map now says the file lives.
                intent.putExtra("com.elrizo.AliaBhattSongs.extra.TO_PATH", cache.getFilePath(fromPath));
                intent.putExtra("com.elrizo.AliaBhattSongs.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra("com.elrizo.AliaBhattSongs.extra.AUTOPLAY", autoplay);
                intent.putExtra("com.elrizo.AliaBhattSongs.extra.AUDIO_CACHE_FILENAME", currentFilename);
                intent.putExtra("com.elrizo.AliaBhattSongs.extra.TIMESTAMP", System.currentTimeMillis());
                // The downloader is always told not to overwrite; the overwrite parameter only
                // decides whether the cached-file check above is skipped.
                intent.putExtra("com.elrizo.AliaBhattSongs.extra.OVERWRITE", false);

                if (autoplayIntent != null) intent.putExtra("com.elrizo.AliaBhattSongs.extra.AUTOPLAY_INTENT", autoplayIntent);

                ArrayList<String> headers = new ArrayList<>();

                headers.add("text/html");

                intent.putStringArrayListExtra("com.elrizo.AliaBhattSongs.extra.UNACCEPTABLE_MIME_TYPES", headers);

                startService(intent);

                // The URI is recorded as pending so a second download() for it returns early, and
                // so the downloader receiver releases the count when the download ends.
                addPendingDownload(fromPath);

                return true;
            }
        }

        // Every path that fails to start a download releases the hold taken above, so a refused
        // request does not leave the service in the foreground.
        finishDownload();

        return false;
    }

    public final void cancelDownload(String fromPath) {
        if (cache != null && fromPath != null && fromPath.length() > 0) {
            CacheItem.Status status = cache.getStatus(fromPath);

            // Only QUEUED or DOWNLOADING entries are cancelled. The downloader's CANCELLED
            // broadcast then sets the status and releases the foreground hold through the
            // downloader receiver.
            if (status == CacheItem.Status.QUEUED || status == CacheItem.Status.DOWNLOADING) {
                Intent intent = new Intent("com.elrizo.AliaBhattSongs.FileDownloader.action.CANCEL",
                        null,
                        getApplicationContext(),
                        FileDownloader.class);

                intent.putExtra("com.elrizo.AliaBhattSongs.extra.FROM_URI", fromPath);
                intent.putExtra("com.elrizo.AliaBhattSongs.extra.TIMESTAMP", System.currentTimeMillis());
                intent.putExtra("com.elrizo.AliaBhattSongs.extra.AUDIO_CACHE_FILENAME", currentFilename);

                startService(intent);
            }
        }
    }

    /**
     * Returns true as soon as the key is known to be cached, before the asynchronous delete
     * finishes. The result arrives later as DELETED, or as an error naming the path. If the file
     * is already gone, the entry is reset at once and no broadcast is sent.
     */
    public final boolean deleteCachedFile(final String key) {
        if (cache != null) {
            if (key != null && key.length() > 0) {
                if (cache.isCached(key)) {
                    final String path = cache.getFilePath(key);

                    if (path != null && path.length() > 0) {
                        if (new File(path).exists()) {
                            new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                                @Override
                                public final void onDeleteResult(boolean deleted) {
                                    if (deleted) {
                                        cache.setFlag(key, false);
                                        cache.setStatus(key, CacheItem.Status.READY);

                                        broadcastDeleted(key, path);
                                    }
                                    else {
                                        broadcastErrorMessage(key,
                                                getString(R.string.unable_to_delete_file, path));
                                    }
                                }
                            }).execute(path);
                        }
                        else {
                            cache.setFlag(key, false);
                            cache.setStatus(key, CacheItem.Status.READY);
                        }
                    }

                    return true;
                }
            }
        }

        return false;
    }

    final static int getDefaultCacheSize() {
        // Passed to every AudioCacheMap the service creates.
        return 1024;
    }
}
