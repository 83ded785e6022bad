/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and reports each outcome to receivers in this process through local broadcasts. Each request
 * moves the status from a working value such as LOADING, EXPANDING or SAVING to a final value.
 * setStatus keeps the status both in a volatile field and in private shared preferences, so static
 * helpers such as isLoadingOrExpanding can read it from other components without a service
 * instance. The last loaded or expanded playlist sits in a static field that EXPAND and SAVE both
 * work on, so a load or setCurrentPlaylist must come first. A CANCEL intent is acted on in
 * onStartCommand on the main thread, before it is queued, by marking the loader and expander that
 * are in progress.
 */
package com.elrizo.AliaBhattSongs;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1583534829_30e40f215a_PlaylistManager extends IntentService {
    /**
     * Shared start of every action and broadcast name below, but not of the extra keys, which use
     * a shorter prefix.
     */
    private static final String ACTION_PREFIX = "com.elrizo.AliaBhattSongs.Audioplayer_1583534829_30e40f215a.PlaylistManager.";
    /**
     * Request actions handled in onHandleIntent; CANCEL is also intercepted earlier, in
     * onStartCommand.
     */
    private static final String ACTION_LOAD = "com.elrizo.AliaBhattSongs.Audioplayer_1583534829_30e40f215a.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.elrizo.AliaBhattSongs.Audioplayer_1583534829_30e40f215a.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.elrizo.AliaBhattSongs.Audioplayer_1583534829_30e40f215a.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.elrizo.AliaBhattSongs.Audioplayer_1583534829_30e40f215a.PlaylistManager.action.CANCEL";

    /**
     * Result actions sent through LocalBroadcastManager, so only receivers in this process get
     * them; each one carries CATEGORY_DEFAULT.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.elrizo.AliaBhattSongs.Audioplayer_1583534829_30e40f215a.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.elrizo.AliaBhattSongs.Audioplayer_1583534829_30e40f215a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.elrizo.AliaBhattSongs.Audioplayer_1583534829_30e40f215a.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.elrizo.AliaBhattSongs.Audioplayer_1583534829_30e40f215a.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.elrizo.AliaBhattSongs.Audioplayer_1583534829_30e40f215a.PlaylistManager.broadcast.ERROR";

    /**
     * FILENAME is read from requests and also echoed on broadcasts; STATUS and PLAYLIST_ID are
     * only written to outgoing broadcasts; the rest are only read from requests.
     */
    private static final String EXTRA_FILES_RES_ID = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_FILENAME = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.STATUS";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Key and preferences file for the persisted status, stored as the enum constant's name() and
     * parsed back with valueOf in readStatus.
     */
    private static final String PREF_STATUS = "STATUS";
    private static final String PREFS_NAME_SUFFIX = "com.elrizo.AliaBhattSongs.Audioplayer_1583534829_30e40f215a.PlaylistManager";

    /**
     * Static, so it outlives each service instance; IntentService stops itself when its queue
     * empties, and this field keeps the last playlist for the next EXPAND or SAVE request.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Volatile because onStartCommand and onDestroy read them on the main thread while
     * onHandleIntent replaces them on the worker thread; cancelling works by changing state on
     * whatever objects these hold.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by a CANCEL intent and never cleared, so it stays true for the rest of this service
     * instance.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the persisted value; the error and NOT_LOADED broadcasts read it to report why a
     * request ended.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1583534829_30e40f215a_PlaylistManager() {
        super("Audioplayer_1583534829_30e40f215a_PlaylistManager");
    }

    /**
     * Max age 0 turns off the staleness check in loadPlaylist, whereas a LOAD intent without this
     * extra gets the one-day default in onHandleIntent.
     */
    static Intent createLoadIntent(Context context, String filePath) {
        Intent result = new Intent(ACTION_LOAD, null,
                context, Audioplayer_1583534829_30e40f215a_PlaylistManager.class);
        result.putExtra(EXTRA_FILENAME, filePath);
        result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return result;
    }

    /**
     * Returns null when the file is stale, missing or unreadable, or when the loader was cancelled
     * or failed. A cancel leaves the status unchanged; a failure is ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filePath, long maxAgeMillisecs) {
        Playlist playlist = null;
        // Stored in the field, not a local, so a CANCEL or onDestroy can mark it while open or
        // load is running.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before open so the age counts from when loading began; e.g. a saved
                // timestamp of 1,000 and a start of 5,000 give an age of 4,000 ms, which is stale
                // for a max age of 3,000.
                long loadStart = System.currentTimeMillis();
                loader.open(this, filePath);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long savedAge = loadStart - loader.timestamp;
                    // A negative age means the saved timestamp lies in the future, and that counts
                    // as stale too; a max age of 0 or less skips the check entirely.
                    if (maxAgeMillisecs > 0 && (savedAge < 0 || savedAge > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                        return null;
                    }
                    playlist = loader.load(this);

                    // FRESH is set and AudioService told before onHandleIntent broadcasts; storing
                    // currentPlaylist is left to the caller.
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                playlist = null;
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                playlist = null;
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Lets components outside the service poll the last status that setStatus wrote, giving
     * UNKNOWN when none was written. The stored string must match a PlaylistStatus constant,
     * because valueOf throws IllegalArgumentException for any other name.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME_SUFFIX,
                Context.MODE_PRIVATE);
        if (settings != null && settings.contains(PREF_STATUS)) {
            String resultString = settings.getString(PREF_STATUS,
                    PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(resultString);
        }
        return result;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Lets callers provide the playlist that EXPAND and SAVE work on without sending a LOAD first.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String filePath) {
        // A missing playlist or an empty path ends the save at once, with ERROR_SAVING in the
        // broadcast's status extra.
        if (playlist == null || filePath == null || "".equals(filePath)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filePath, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // The loader field now holds a wrapper around the playlist; because status is SAVING,
        // onDestroy leaves this loader unmarked.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader != null) {
            try {
                loader.save(this, filePath);
                setStatus(PlaylistStatus.SAVED);
                sendSavedBroadcast(filePath);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                sendErrorBroadcast(filePath, null);
            }
        }
    }

    /**
     * Updates the field and the preference together, so readStatus in other components agrees with
     * what broadcasts report.
     */
    private void setStatus(PlaylistStatus newValue) {
        status = newValue;
        saveStatusPref(PREF_STATUS, newValue);
    }

    private void sendSavedBroadcast(String filePath) {
        Intent outgoingIntent = new Intent();
        outgoingIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        outgoingIntent.addCategory(Intent.CATEGORY_DEFAULT);
        outgoingIntent.putExtra(EXTRA_FILENAME, filePath);
        broadcastManager.sendBroadcast(outgoingIntent);
    }

    private void saveStatusPref(String key, PlaylistStatus value) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME_SUFFIX,
                 Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit() blocks this worker thread until the value is written, so a readStatus
                // right after a status change already sees it.
                editor.commit();
            }
        }
    }

    /**
     * The status extra comes from the current field, so callers call setStatus before this; path
     * and playlist id are added only when non-null.
     */
    private void sendErrorBroadcast(String filePath, String playlistId) {
        Intent outgoingIntent = new Intent();
        outgoingIntent.setAction(BROADCAST_ERROR);
        outgoingIntent.addCategory(Intent.CATEGORY_DEFAULT);
        outgoingIntent.putExtra(EXTRA_STATUS, status.name());
        if (filePath != null) {
            outgoingIntent.putExtra(EXTRA_FILENAME, filePath);
        }
        if (playlistId != null) {
            outgoingIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(outgoingIntent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These helpers read the persisted status, not the instance field, so any ContextWrapper such
     * as an Activity can call them.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Obtained here because onHandleIntent, which sends every broadcast, only runs after
        // onCreate.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Marks a pending or running loader as cancelled, unless a save is in progress, in which
        // case the loader is left alone.
        if (status != PlaylistStatus.SAVING && loader != null) {
            if (loader.isPending() || loader.isRunning()) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null) {
            if (expander.isRunning() || expander.isPending()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService hands intents to this method one at a time on a single worker thread, so
        // requests never overlap.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted first, so isLoadingOrExpanding reports true for the whole
                // request, even when the path check below fails at once.
                setStatus(PlaylistStatus.LOADING);
                final String filePath = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        86400000L);
                if (filePath == null || "".equals(filePath)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filePath, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filePath, maxAgeMillisecs);
                // Cancellation wins over the result: the shared flag, the loader and the expander
                // are all checked, so a CANCEL that arrives mid-load reports CANCELLED_LOADING
                // even if a playlist came back.
                if (cancelled || (loader != null && loader.isCancelled()) ||
                        (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    sendErrorBroadcast(filePath, null);
                } else if (playlist != null) {
                    if (playlist != null) {
                        Intent outgoingIntent = new Intent();
                        outgoingIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        outgoingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replaced only on success; when loading fails, the previous playlist
                        // stays current.
                        currentPlaylist = playlist;
                        outgoingIntent.putExtra(EXTRA_FILENAME, filePath);
                        outgoingIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(outgoingIntent);
                    }
                } else {
                    Intent outgoingIntent = new Intent();
                    outgoingIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    outgoingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Here the status is STALE, NOT_FOUND or ERROR_LOADING.
                    outgoingIntent.putExtra(EXTRA_STATUS, status.name());
                    outgoingIntent.putExtra(EXTRA_FILENAME, filePath);
                    broadcastManager.sendBroadcast(outgoingIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPANDING is persisted before the null check, so a missing playlist still goes
                // EXPANDING, then ERROR_EXPANDING.
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist playlist = currentPlaylist;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                    return;
                }
                final String playlistId = playlist.id;
                // Each missing id defaults to 0, and Resources.getStringArray(0) throws
                // NotFoundException, so an EXPAND request must carry all four ids.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filePath = intent.getStringExtra(EXTRA_FILENAME);
                // Saves only when the flag is set and the path is not empty; a null path still
                // passes this test, and savePlaylist then reports ERROR_SAVING.
                final boolean saveAfterExpanding =
                        !("".equals(filePath)) &&
                                intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                Playlist newPlaylist = null;
                // A CANCEL received earlier in this instance stops the expansion before any
                // resources are read.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, playlistId);
                    return;
                } else if (playlist != null) {
                    final Resources resources = getResources();
                    if (resources != null) {
                        // Kept in the field so onStartCommand and onDestroy can cancel it while
                        // expand runs; it starts from the current playlist's id, title and
                        // metadata.
                        expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                        if (expander != null) {
                            final String[] files = resources.getStringArray(filesResId);
                            final String[] titles = resources.getStringArray(titlesResId);
                            final String[] descriptions = resources.getStringArray(descriptionsResId);
                            final String[] trackTypes = resources.getStringArray(trackTypesResId);
                            expander.description = playlist.description;
                            expander.author = playlist.author;
                            expander.artwork = playlist.artwork;
                            expander.category = playlist.category;
                            newPlaylist = expander.expand(files, titles,
                                    descriptions, trackTypes)
                                    .build();
                        }
                    }
                }
                // Checked after expand returns, so a cancel during expansion reports
                // CANCELLED_EXPANDING even if a playlist was built.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, playlistId);
                } else if (newPlaylist != null) {
                    // EXPANDED is persisted and the broadcast sent before the optional save, so
                    // listeners see EXPANDED, then SAVING, then SAVED or ERROR_SAVING.
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(newPlaylist);
                    if (newPlaylist != null) {
                        Intent outgoingIntent = new Intent();
                        outgoingIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        outgoingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = newPlaylist;
                        outgoingIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                        broadcastManager.sendBroadcast(outgoingIntent);
                    }
                    if (saveAfterExpanding) {
                        savePlaylist(newPlaylist, filePath);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set here and again in savePlaylist; a null currentPlaylist makes
                // savePlaylist switch to ERROR_SAVING and send an error.
                setStatus(PlaylistStatus.SAVING);
                final String filePath = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filePath);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread while the worker may be busy, so the cancel marks take effect at
        // once instead of waiting in the queue; super still queues the intent, which
        // onHandleIntent then ignores.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // stopSelf() stops the service regardless of other start ids, so onDestroy runs and
            // requests still in the queue are dropped.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
