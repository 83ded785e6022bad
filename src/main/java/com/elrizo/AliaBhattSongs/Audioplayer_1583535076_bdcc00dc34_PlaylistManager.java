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

/**
 * Helper methods for managing {@link Playlist}s in asynchronous background
 * threads.
 * <p>
 * Loading, saving and expanding a {@link Playlist} is NOT done on the main
 * thread. The outcome is reported through local broadcasts.
 * </p>
 */
public class Audioplayer_1583535076_bdcc00dc34_PlaylistManager extends IntentService {

    /**
     * Prefix of the actions and broadcasts of this service.
     */
    private static final String ACTION_PREFIX = "com.elrizo.AliaBhattSongs.Audioplayer_1583535076_bdcc00dc34.PlaylistManager.";
    /**
     * Name of the shared preferences holding the status.
     */
    private static final String PREFS_NAME = "com.elrizo.AliaBhattSongs.Audioplayer_1583535076_bdcc00dc34.PlaylistManager";
    /**
     * Shared preferences key of the status.
     */
    private static final String STATUS = "STATUS";

    /**
     * The actions share ACTION_PREFIX. ACTION_CANCEL is acted on in onStartCommand and then
     * reaches onHandleIntent, where it does nothing.
     */
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    /**
     * These extra keys are used both on request intents and on the broadcasts this service sends.
     */
    private static final String EXTRA_FILENAME = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Maximum age of a playlist file when the load intent does not give one (one day).
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    /**
     * Broadcast Action: a {@link Playlist} was loaded and is now the current one.
     * Carries {@link #EXTRA_PLAYLIST_ID} and {@link #EXTRA_FILENAME}.
     */
    private static final String BCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    /**
     * Broadcast Action: a {@link Playlist} was saved.
     * Carries {@link #EXTRA_FILENAME}.
     */
    public static final String BCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    /**
     * Broadcast Action: a {@link Playlist} was expanded and is now the current one.
     * Carries {@link #EXTRA_PLAYLIST_ID}.
     */
    private static final String BCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    /**
     * Broadcast Action: message to indicate that a {@link Playlist} could not
     * be loaded.
     * <p>
     * Carries:
     * <ul>
     * <li>{@link #EXTRA_FILENAME}
     * <li>{@link #EXTRA_STATUS}
     * </ul>
     * </p>
     */
    public static final String BCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX
            + "broadcast.PLAYLIST_NOT_LOADED";
    /**
     * Broadcast Action: error on the playlist
     */
    public static final String BCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    /**
     * These fields are volatile because the worker thread writes them while onStartCommand and
     * onDestroy read or cancel them on the main thread.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    private volatile boolean cancelRequested;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * {@link LocalBroadcastManager} to send in-process broadcast messages.
     *
     * @see IntentService
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * The currently loaded {@link Playlist}.
     */
    private static Playlist currentPlaylist;

    /**
     * Creates the service, naming its worker thread after the class.
     */
    public Audioplayer_1583535076_bdcc00dc34_PlaylistManager() {
        // Names the single worker thread. Requests are handled one at a time, in the order they
        // arrive.
        super("Audioplayer_1583535076_bdcc00dc34_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before any intent is handled, so every broadcast method can rely on it. Broadcasts
        // stay inside this process.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // interrupt any existing load, unless a save is in progress
        if (status != PlaylistStatus.SAVING) {
            // Only unfinished loaders are cancelled. The check above leaves a loader that is
            // saving alone, so a save in progress can finish writing its file.
            if (playlistLoader != null
                    && (playlistLoader.isPending()
                    || playlistLoader.isRunning())) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        // interrupt any existing expand
        if (playlistExpander != null
                && (playlistExpander.isPending()
                || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            // Status goes to LOADING before the file name is checked, so readStatus reports the
            // load at once.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra means a one-day limit. createLoadIntent passes 0, which turns
                // the age check off.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

                // Both a null and an empty name end in ERROR_LOADING. The error broadcast carries
                // the name only when it is non-null.
                if (fileName == null
                        || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    final Playlist playlist = loadPlaylist(fileName, maxAgeMillisecs);

                    // Cancellation is checked only after loadPlaylist returns, because a cancel
                    // can arrive on the main thread during the load. A cancelled expander also
                    // makes this load count as cancelled.
                    if (!this.cancelRequested
                            && (this.playlistLoader == null
                            || !this.playlistLoader.isCancelled())
                            && (this.playlistExpander == null
                            || !this.playlistExpander.isCancelled())) {
                        // The playlist may be null here (stale, not found or failed).
                        // broadcastPlaylistLoaded then sends PLAYLIST_NOT_LOADED.
                        broadcastPlaylistLoaded(fileName, playlist);
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Takes one snapshot of the static current playlist, so the whole expansion works
                // on the same object even if setCurrentPlaylist runs meanwhile.
                final Playlist cp = currentPlaylist;
                if (cp == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                final String playlistId = cp.id;

                Playlist result = null;
                // Missing array IDs default to 0. That is not a valid resource ID, so callers must
                // supply all four.
                final int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Saves only when asked to and the name is not "". A null name still passes this
                // check, and savePlaylist then reports ERROR_SAVING.
                final boolean doSaveAfterExpanding = (!"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                // A cancel that arrived before this point skips the expansion entirely.
                if (this.cancelRequested) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, cp.id);
                    return;
                } else if (cp != null) {
                    final Resources resources = getResources();
                    if (resources != null) {
                        // Stored in the field so that onStartCommand and onDestroy can cancel it
                        // while expand() runs.
                        this.playlistExpander = new Playlist.PlaylistExpander(cp.id,
                                cp.title);
                        if (this.playlistExpander != null) {
                            final String[] files = resources
                                    .getStringArray(filesResourceId);
                            final String[] titles = resources
                                    .getStringArray(titlesResourceId);
                            final String[] descriptions = resources
                                    .getStringArray(descriptionsResourceId);
                            final String[] trackTypes = resources
                                    .getStringArray(trackTypesResourceId);
                            final Playlist.PlaylistExpander pe = this.playlistExpander;
                            // Copy the source playlist's location and naming settings so that the
                            // expanded playlist keeps them.
                            pe.description = cp.description;
                            pe.author = cp.author;
                            pe.artwork = cp.artwork;
                            pe.category = cp.category;

                            result = pe.expand(files, titles, descriptions,
                                    trackTypes).build();

                        }
                    }
                }

                // Cancellation wins over a result, even a complete one.
                if (this.playlistExpander != null
                        && this.playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (result != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService is given the expanded playlist. The broadcast below then
                    // makes it current.
                    AudioService.onPlaylistExpanded(result);

                    broadcastPlaylistExpanded(result);

                    // The save runs after the EXPANDED broadcast. A failed save therefore sends an
                    // ERROR broadcast after the success broadcast.
                    if (doSaveAfterExpanding) {
                        // persist the expanded version
                        savePlaylist(result, fileName);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is current when this intent is handled. If it is null,
                // the result is ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // do nothing -- cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as soon as the intent is delivered, so a cancel can interrupt the
     * work the worker thread is doing.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                this.cancelRequested = true;
                // interrupt any existing load
                if (this.playlistLoader != null) {
                    this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                // interrupt any existing expand
                if (this.playlistExpander != null) {
                    this.playlistExpander.cancel();
                }

                stopSelf();
            }
        }
        // Queues the intent for onHandleIntent, including CANCEL, which is a no-op there.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Gets the prefix of the actions and broadcasts of this service.
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Sets the current {@link Playlist} to the specified {@link Playlist}. No
     * broadcast is sent.
     *
     * @param value a {@link Playlist}
     */
    static void setCurrentPlaylist(Playlist value) {
        currentPlaylist = value;
    }

    /**
     * Saves the current {@link Playlist} to the specified file.
     *
     * @param playlist {@link Playlist} to save
     * @param fileName full path & filename of the file to save the
     *                 {@link Playlist} to
     */
    private void savePlaylist(final Playlist playlist, final String fileName) {
        // Stays false on every early exit and on IOException, so each failure produces exactly one
        // ERROR_SAVING broadcast.
        boolean savedOk = false;

        if (playlist != null) {
            if (fileName != null
                    && !"".equals(fileName)) {
                setStatus(PlaylistStatus.SAVING);
                // Kept in the field so that cancel requests can reach it. onDestroy skips it while
                // the status is SAVING.
                this.playlistLoader = new Playlist.PlaylistLoader(playlist);
                if (this.playlistLoader != null) {
                    try {
                        this.playlistLoader.save(this, fileName);
                        savedOk = true;
                        setStatus(PlaylistStatus.SAVED);

                        broadcastPlaylistSaved(fileName);
                    } catch (final IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (!savedOk) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }

    /**
     * Creates, but does NOT broadcast, an intent of type
     * {@link Audioplayer_1583535076_bdcc00dc34_PlaylistManager#ACTION_LOAD},
     * allowing calling code to later call methods to send the intent at a later
     * time, etc.
     *
     * @param context  application context
     * @param fileName playlist file name
     * @return intent, which should be manually sent later
     */
    static Intent createLoadIntent(final Context context, final String fileName) {
        // An explicit intent aimed at this service, with no data URI.
        final Intent result = new Intent(
                Audioplayer_1583535076_bdcc00dc34_PlaylistManager.ACTION_LOAD, null, context,
                Audioplayer_1583535076_bdcc00dc34_PlaylistManager.class);

        result.putExtra(EXTRA_FILENAME, fileName);
        // a maximum age of 0 turns off the staleness check
        result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return result;
    }

    /**
     * Sets the status (and persists it)
     *
     * @param value a {@link PlaylistStatus} value
     */
    private void setStatus(PlaylistStatus value) {
        // The field is set first because the broadcast methods read it. It is also persisted so
        // other components can read the status without a reference to the service.
        this.status = value;

        storeStatus(STATUS, value);
    }

    /**
     * Broadcasts an intent configured to indicate a {@link Playlist} was saved
     * successfully.
     *
     * @param fileName filename of {@link Playlist} that was saved
     */
    private void broadcastPlaylistSaved(String fileName) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(Audioplayer_1583535076_bdcc00dc34_PlaylistManager.BCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(Audioplayer_1583535076_bdcc00dc34_PlaylistManager.EXTRA_FILENAME, fileName);
        this.broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Stores a key:value pair of {@link PlaylistStatus}es.
     *
     * @param key   status key
     * @param value status
     */
    private void storeStatus(String key, PlaylistStatus value) {
        final SharedPreferences sp = getSharedPreferences(
                Audioplayer_1583535076_bdcc00dc34_PlaylistManager.PREFS_NAME,
                Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit() writes synchronously, so readStatus sees the new value once setStatus
                // returns.
                editor.commit();
            }
        }
    }

    /**
     * Reads a {@link PlaylistStatus} for the app
     *
     * @param receiver {@link ContextWrapper}
     * @return {@link PlaylistStatus#UNKNOWN} if it could not be read, otherwise it
     *         returns a valid {@link PlaylistStatus}
     */
    static PlaylistStatus readStatus(final ContextWrapper receiver) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        final SharedPreferences sp = receiver.getSharedPreferences(
                Audioplayer_1583535076_bdcc00dc34_PlaylistManager.PREFS_NAME,
                Context.MODE_PRIVATE);
        if (sp != null
                && sp.contains(STATUS)) {
            // Stored names must remain PlaylistStatus constants; valueOf throws
            // IllegalArgumentException for any other string.
            result = PlaylistStatus.valueOf(sp.getString(STATUS,
                    PlaylistStatus.UNKNOWN.name()));
        }

        return result;
    }

    /**
     * Loads a {@link Playlist} (synchronously)
     *
     * @param fileName         filename of the playlist to load
     * @param maxAgeMillisecs  Maximum age of playlist file in milliseconds.
     *                         Older files are reported as stale and not loaded;
     *                         0 or less turns the check off.
     */
    private Playlist loadPlaylist(final String fileName, final long maxAgeMillisecs) {
        Playlist result = null;
        this.playlistLoader = new Playlist.PlaylistLoader();
        if (this.playlistLoader != null) {
            PlaylistStatus errorStatus = null;
            try {
                // The time is taken before opening, so the time spent opening does not add to the
                // file's age.
                final long now = System.currentTimeMillis();
                this.playlistLoader.open(this, fileName);

                // If open was cancelled without throwing, nothing is loaded and the status is left
                // to the caller; if it failed, the status is ERROR_LOADING.
                if (!this.playlistLoader.isCancelled()
                        && !this.playlistLoader.hasFailed()) {
                    // check that the playlist file is not too old
                    long ageMillisecs = now
                            - this.playlistLoader.timestamp;

                    // handle out of whack system date
                    if (maxAgeMillisecs > 0
                            && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // otherwise, load it
                        result = this.playlistLoader.load(this);

                        setStatus(PlaylistStatus.FRESH);

                        // AudioService is notified before broadcastPlaylistLoaded makes the result
                        // current.
                        AudioService.onPlaylistLoaded(result);
                    }
                } else if (this.playlistLoader.hasFailed()) {
                    errorStatus = PlaylistStatus.ERROR_LOADING;
                }
            } catch (FileNotFoundException e) {
                // This catch must stay before the IOException catch, because FileNotFoundException
                // is a subclass of it.
                errorStatus = PlaylistStatus.NOT_FOUND;
            } catch (IOException e) {
                e.printStackTrace();
                errorStatus = PlaylistStatus.ERROR_LOADING;
            }

            if (errorStatus != null) {
                setStatus(errorStatus);
            }
        }

        return result;
    }

    /**
     * Invokes a Local Broadcast to indicate whether the specified playlist could
     * be loaded.
     *
     * @param fileName filename that was loaded
     * @param playlist Optional parameter. If this is non-null, then the current
     *                 {@link Playlist} is also set
     */
    private void broadcastPlaylistLoaded(final String fileName, final Playlist playlist) {
        if (playlist != null) {
            final Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(Audioplayer_1583535076_bdcc00dc34_PlaylistManager.BCAST_PLAYLIST_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

            // The current playlist is replaced only on success. After a failure the previous one
            // stays current.
            Audioplayer_1583535076_bdcc00dc34_PlaylistManager.currentPlaylist = playlist;

            // send broadcast
            broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            this.broadcastManager.sendBroadcast(broadcastIntent);
        } else {
            final Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(Audioplayer_1583535076_bdcc00dc34_PlaylistManager.BCAST_PLAYLIST_NOT_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // The status name lets receivers tell STALE, NOT_FOUND, ERROR_LOADING and cancelled
            // loads apart.
            broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
            broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
            this.broadcastManager.sendBroadcast(broadcastIntent);
        }
    }

    /**
     * Invokes a Local Broadcast to indicate that the specified playlist
     * could be expanded.
     *
     * @param playlist {@link Playlist} that was expanded
     */
    private void broadcastPlaylistExpanded(final Playlist playlist) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(Audioplayer_1583535076_bdcc00dc34_PlaylistManager.BCAST_PLAYLIST_EXPANDED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // The expanded playlist replaces the current one before receivers hear about it.
        Audioplayer_1583535076_bdcc00dc34_PlaylistManager.currentPlaylist = playlist;

        // send broadcast
        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        this.broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Invokes a Local Broadcast to indicate that an error occurred loading,
     * expanding or saving a playlist.
     *
     * @param fileName filename that was loading or saving, may be null
     * @param playlistId ID of the affected playlist, may be null
     */
    private void broadcastError(final String fileName, final String playlistId) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(Audioplayer_1583535076_bdcc00dc34_PlaylistManager.BCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // Status is always included. File name and playlist ID are added only when non-null.
        broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
        if (fileName != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        this.broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Gets the current {@link Playlist}.
     *
     * @return a {@link Playlist}
     */
    static Playlist getCurrentPlaylist() {
        return Audioplayer_1583535076_bdcc00dc34_PlaylistManager.currentPlaylist;
    }

    /**
     * Indicates that the Audioplayer_1583535076_bdcc00dc34_PlaylistManager is currently saving or
     * expanding a {@link Playlist}.
     *
     * @param receiver {@link ContextWrapper}
     * @return true iff a save or expand operation is in progress
     */
    static boolean isSaving(final ContextWrapper receiver) {
        final PlaylistStatus status = Audioplayer_1583535076_bdcc00dc34_PlaylistManager.readStatus(receiver);
        // Reads the persisted status, so it returns the last value written even if the service is
        // no longer running.
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Indicates that the Audioplayer_1583535076_bdcc00dc34_PlaylistManager is currently loading or
     * expanding a {@link Playlist}.
     *
     * @param receiver {@link ContextWrapper}
     * @return true iff a load or expand operation is in progress
     */
    static boolean isLoading(final ContextWrapper receiver) {
        final PlaylistStatus status = Audioplayer_1583535076_bdcc00dc34_PlaylistManager.readStatus(receiver);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Indicates that the Audioplayer_1583535076_bdcc00dc34_PlaylistManager is currently expanding a {@link Playlist}.
     *
     * @param receiver {@link ContextWrapper}
     * @return true iff an expand operation is in progress
     */
    static boolean isExpanding(final ContextWrapper receiver) {
        return Audioplayer_1583535076_bdcc00dc34_PlaylistManager.readStatus(receiver) == PlaylistStatus.EXPANDING;
    }

}
