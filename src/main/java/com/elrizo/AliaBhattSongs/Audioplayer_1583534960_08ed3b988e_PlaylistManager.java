/*
 * LOAD reads a stored playlist and publishes it through the static sharedPlaylist. EXPAND builds a
 * fuller playlist from that shared one plus four string-array resources and may then save it, and
 * SAVE writes whatever sharedPlaylist holds. Because EXPAND and SAVE take no playlist extra, a
 * LOAD or a setSharedPlaylist call must come first, or they end in ERROR_EXPANDING or
 * ERROR_SAVING. CANCEL is acted on in onStartCommand on the main thread, which sets the cancelled
 * flag, marks the loader and expander cancelled and stops the service; the worker checks these
 * flags when a load or expansion returns.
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

/**
 * Runs load, expand and save requests one at a time on the IntentService worker thread. Each
 * result goes out as a local broadcast, and each status is also stored in shared preferences,
 * where the static helpers read it.
 */
public class Audioplayer_1583534960_08ed3b988e_PlaylistManager extends IntentService
{
    /**
     * Every action name starts with getPrefix(), and an intent is handled only when its action
     * equals one of these exact strings.
     */
    private static final String ACTION_CANCEL = "com.elrizo.AliaBhattSongs.Audioplayer_1583534960_08ed3b988e.PlaylistManager.action.CANCEL";
    private static final String ACTION_EXPAND = "com.elrizo.AliaBhattSongs.Audioplayer_1583534960_08ed3b988e.PlaylistManager.action.EXPAND";
    private static final String ACTION_LOAD = "com.elrizo.AliaBhattSongs.Audioplayer_1583534960_08ed3b988e.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.elrizo.AliaBhattSongs.Audioplayer_1583534960_08ed3b988e.PlaylistManager.action.SAVE";
    /**
     * Broadcast actions go out through LocalBroadcastManager, so only receivers registered in this
     * process see them, and every one carries the DEFAULT category.
     */
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.elrizo.AliaBhattSongs.Audioplayer_1583534960_08ed3b988e.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.elrizo.AliaBhattSongs.Audioplayer_1583534960_08ed3b988e.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.elrizo.AliaBhattSongs.Audioplayer_1583534960_08ed3b988e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.elrizo.AliaBhattSongs.Audioplayer_1583534960_08ed3b988e.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.elrizo.AliaBhattSongs.Audioplayer_1583534960_08ed3b988e.PlaylistManager.broadcast.ERROR";
    /**
     * Extra keys lack the screen-specific part of the action names, so callers must use these
     * exact strings when building intents for this service.
     */
    private static final String FILENAME = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.FILENAME";
    /**
     * Name of the preferences file where putStatus commits the status under the STATUS key;
     * readStatus opens the same file.
     */
    private static final String SHARED_PREFERENCES_NAME = "com.elrizo.AliaBhattSongs.Audioplayer_1583534960_08ed3b988e.PlaylistManager";
    private static final String SAVE_AFTER_EXPANDING = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String SHARED_PREF_STATUS = "STATUS";
    /**
     * In milliseconds; a zero or negative value turns the staleness check in loadPlaylist off.
     */
    private static final String MAX_TRACK_AGE = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String PLAYLIST_ID = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.PLAYLIST_ID";
    private static final String FILES_RES_ID = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.FILES_RES_ID";
    private static final String TITLES_RES_ID = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.TITLES_RES_ID";
    private static final String DESCRIPTIONS_RES_ID = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String TRACK_TYPES_RES_ID = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_STATUS = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.STATUS";
    /**
     * Volatile because onStartCommand and onDestroy touch these on the main thread while
     * onHandleIntent runs on the worker.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Replaced on every load and save, so onDestroy and a cancel reach only the most recent
     * loader.
     */
    private volatile Playlist.PlaylistLoader playlistStore;
    /**
     * Starts at UNKNOWN and holds the last status set by this instance, while readStatus reads the
     * committed copy instead.
     */
    private volatile PlaylistStatus status;
    /**
     * Assigned in onCreate and used by every broadcast method.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Static, so a playlist loaded by one service instance is still there for later EXPAND and
     * SAVE intents, which read it instead of an extra.
     */
    private static Playlist sharedPlaylist;
    /**
     * Checked by LOAD after loading and by EXPAND before expanding; SAVE never checks it.
     */
    private volatile boolean cancelled;

    public Audioplayer_1583534960_08ed3b988e_PlaylistManager()
    {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1583534960_08ed3b988e_PlaylistManager");
        this.status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Builds an explicit intent aimed at this service with the LOAD action; only the file name and
     * a zero age limit are set.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1583534960_08ed3b988e_PlaylistManager.class);
        intent.putExtra(FILENAME, filename);
        // Zero turns off the staleness check in loadPlaylist. Without this extra the default would
        // be one day.
        intent.putExtra(MAX_TRACK_AGE, 0L);
        return intent;
    }

    /**
     * Returns null when the playlist is stale, missing or unreadable, or when the read was
     * cancelled or failed. A cancel leaves the status as the caller set it; a failure is
     * ERROR_LOADING.
     */
    private Playlist loadPlaylist(final String fileName, final long maxAgeMillisecs) {
        // A new loader per call, kept in the field so onStartCommand and onDestroy can cancel this
        // read.
        this.playlistStore = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (this.playlistStore != null) {
            PlaylistStatus playlistStatus;
            try {
                // Taken before the read, so the time spent reading does not add to the playlist's
                // age.
                final long currentTimeMillis = System.currentTimeMillis();
                // After open, the loader's cancel and failure flags decide the outcome; with
                // neither set, the age test and the load go ahead.
                this.playlistStore.open(this, fileName);
                if (!this.playlistStore.isCancelled() && !this.playlistStore.hasFailed()) {
                    // Example: with a stored time of 1,000, a current time of 90,000 and a limit
                    // of 60,000, the age is 89,000, which exceeds the limit, so the status becomes
                    // STALE and null is returned.
                    final long age = currentTimeMillis - this.playlistStore.timestamp;
                    // a negative age means the stored time lies in the future
                    if (maxAgeMillisecs > 0L && (age < 0L || age > maxAgeMillisecs)) {
                        this.setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    // If load throws an IOException, FRESH is never set, and the catch blocks
                    // below record NOT_FOUND or ERROR_LOADING instead.
                    playlist = this.playlistStore.load(this);
                    this.setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                }
                else if (this.playlistStore.hasFailed()) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return playlist;
            }
            catch (FileNotFoundException ex) {
                // This catch must stay above the IOException one, because FileNotFoundException is
                // its subclass and Java rejects the reverse order.
                playlistStatus = PlaylistStatus.NOT_FOUND;
            }
            catch (IOException ex2) {
                ex2.printStackTrace();
                playlistStatus = PlaylistStatus.ERROR_LOADING;
            }
            // Reached only from the catch blocks, because the fresh and stale paths return inside
            // the try.
            this.setStatus(playlistStatus);
        }
        return playlist;
    }

    /**
     * Gives UNKNOWN when nothing is stored. valueOf throws for a stored string that is not a
     * constant name, so renaming a PlaylistStatus constant breaks values already saved.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        final PlaylistStatus unknown = PlaylistStatus.UNKNOWN;
        // Mode 0 is Context.MODE_PRIVATE.
        final SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(SHARED_PREFERENCES_NAME, 0);
        PlaylistStatus playlistStatus = unknown;
        if (sharedPreferences != null) {
            playlistStatus = unknown;
            if (sharedPreferences.contains(SHARED_PREF_STATUS)) {
                // Example: a stored "SAVING" gives PlaylistStatus.SAVING; the default passed to
                // getString is not used, because contains was checked first.
                playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString(SHARED_PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return playlistStatus;
    }

    /**
     * Matches the action and broadcast names above. The extra keys use a different prefix and do
     * not start with this one.
     */
    public static String getPrefix() {
        return "com.elrizo.AliaBhattSongs.Audioplayer_1583534960_08ed3b988e.PlaylistManager.";
    }

    /**
     * Replaces the static slot directly, with no broadcast, so the next EXPAND or SAVE uses this
     * value without receivers being told.
     */
    static void setSharedPlaylist(final Playlist sharedPlaylist) {
        Audioplayer_1583534960_08ed3b988e_PlaylistManager.sharedPlaylist = sharedPlaylist;
    }

    /**
     * A null playlist, or a null or empty file name, ends in ERROR_SAVING just like a failed
     * write. The error broadcast carries the file name only when it is not null.
     */
    private void savePlaylist(final Playlist playlist, final String fileName) {
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            // EXPAND reaches this method from EXPANDED, so SAVING is set here even though
            // ACTION_SAVE has already set it.
            this.setStatus(PlaylistStatus.SAVING);
            // The loader is built around the playlist and kept in the field, which onDestroy
            // checks but leaves alone while the status is SAVING.
            this.playlistStore = new Playlist.PlaylistLoader(playlist);
            if (this.playlistStore == null) {
                return;
            }
            try {
                this.playlistStore.save(this, fileName);
                this.setStatus(PlaylistStatus.SAVED);
                // SAVED is committed before the broadcast, so a receiver calling readStatus sees
                // SAVED.
                this.broadcastPlaylistSaved(fileName);
                return;
            }
            catch (IOException ex) {
                // A failed write falls through to the shared error path below.
                ex.printStackTrace();
            }
        }
        this.setStatus(PlaylistStatus.ERROR_SAVING);
        // The playlist id argument is always null here, so save errors carry only the status and
        // the file name.
        this.broadcastError(fileName, null);
    }

    /**
     * The field is set first because broadcastError and the NOT_LOADED broadcast read it. commit
     * writes synchronously, so readStatus sees the new value as soon as this returns.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        this.putStatus(SHARED_PREF_STATUS, status);
    }

    /**
     * Tells local receivers that a save finished; only the file name is attached, not the status
     * or the playlist id.
     */
    private void broadcastPlaylistSaved(final String fileName) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        // An intent with the DEFAULT category matches only filters that list it, so receivers must
        // declare it.
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(FILENAME, fileName);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Stores the enum's name, which readStatus turns back into a constant with valueOf.
     */
    private void putStatus(final String s, final PlaylistStatus playlistStatus) {
        final SharedPreferences sharedPreferences = this.getSharedPreferences(SHARED_PREFERENCES_NAME, 0);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString(s, playlistStatus.name());
                // Every status change is written from the worker thread, since only onHandleIntent
                // and its helpers call setStatus.
                edit.commit();
            }
        }
    }

    /**
     * Receivers tell failures apart by the status extra; load and save errors attach the file
     * name, and expand errors attach the playlist id when one is known.
     */
    private void broadcastError(final String fileName, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (fileName != null) {
            intent.putExtra(FILENAME, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(PLAYLIST_ID, playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Null until a LOAD succeeds or setSharedPlaylist is called; a successful EXPAND later swaps
     * in the expanded playlist.
     */
    static Playlist getSharedPlaylist() {
        return Audioplayer_1583534960_08ed3b988e_PlaylistManager.sharedPlaylist;
    }

    /**
     * These read the stored status, not the field, so they work from any component without a
     * service instance.
     */
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Example: a stored SAVING status gives false here but true from isSavingOrExpanding.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast below depends on this, and onCreate runs before any intent is handled.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader is left alone while the status is SAVING, so a write in progress is not
        // cancelled; a pending or running load is marked CANCELLED.
        if (this.status != PlaylistStatus.SAVING && this.playlistStore != null && (this.playlistStore.isPending() || this.playlistStore.isRunning())) {
            this.playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        // The expander is cancelled whenever it is still pending or running, whatever the status.
        if (this.playlistExpander != null && (this.playlistExpander.isPending() || this.playlistExpander.isRunning())) {
            this.playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // A null intent does nothing, and an unknown action falls through every branch without
        // changing the status.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the file name is checked, so even an empty name passes
                // through LOADING before ERROR_LOADING.
                this.setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(FILENAME);
                // Defaults to one day in milliseconds (86400000) when the extra is absent.
                // createLoadIntent always sends 0.
                final long maxAgeMillisecs = intent.getLongExtra(MAX_TRACK_AGE, 86400000L);
                // Null and empty names both go to the ERROR_LOADING branch below, and the error
                // broadcast leaves out the file name only when it is null.
                if (fileName != null && !"".equals(fileName)) {
                    final Playlist playlist = this.loadPlaylist(fileName, maxAgeMillisecs);
                    // The cancel flags are set from the main thread while the load runs, so they
                    // are checked after it returns. Any one of them replaces the result with
                    // CANCELLED_LOADING.
                    if (!this.cancelled && (this.playlistStore == null || !this.playlistStore.isCancelled()) && (this.playlistExpander == null || !this.playlistExpander.isCancelled())) {
                        if (playlist != null) {
                            final Intent loadedIntent = new Intent();
                            loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            loadedIntent.addCategory("android.intent.category.DEFAULT");
                            // Stored before broadcasting, so a receiver calling getSharedPlaylist
                            // gets this playlist.
                            Audioplayer_1583534960_08ed3b988e_PlaylistManager.sharedPlaylist = playlist;
                            loadedIntent.putExtra(FILENAME, fileName);
                            // The intent carries only the id and the file name; the playlist
                            // object itself travels through the static slot.
                            loadedIntent.putExtra(PLAYLIST_ID, playlist.id);
                            this.broadcastManager.sendBroadcast(loadedIntent);
                        }
                        else {
                            final Intent notLoadedIntent = new Intent();
                            notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                            // The status tells receivers why: STALE, NOT_FOUND or ERROR_LOADING.
                            notLoadedIntent.putExtra(EXTRA_STATUS, this.status.name());
                            notLoadedIntent.putExtra(FILENAME, fileName);
                            this.broadcastManager.sendBroadcast(notLoadedIntent);
                        }
                    }
                    else {
                        // The load result is dropped here even when a playlist was read, and
                        // sharedPlaylist keeps its old value.
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(fileName, null);
                    }
                }
                else {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(fileName, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                // EXPANDING is committed before any check, so isExpanding reports true even when
                // the shared playlist turns out to be null.
                this.setStatus(PlaylistStatus.EXPANDING);
                Playlist expanded = null;
                // Copied to a local, so the same playlist reference is used for the id, the copied
                // fields and the error broadcasts even if the static slot is replaced meanwhile.
                final Playlist sharedPlaylist = Audioplayer_1583534960_08ed3b988e_PlaylistManager.sharedPlaylist;
                if (sharedPlaylist != null) {
                    // Each id defaults to 0, and getStringArray throws Resources.NotFoundException
                    // for an id that is not a string array, so all four extras are required.
                    final int filesResId = intent.getIntExtra(FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);
                    // Example: with FILENAME "a.pl" and SAVE_AFTER_EXPANDING true, the result is
                    // saved; with an empty name it is not, whatever the flag says.
                    final String fileName = intent.getStringExtra(FILENAME);
                    // A null file name is not caught here. savePlaylist rejects it later with
                    // ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false);
                    // Checked before any resource array is read, so a cancel that came earlier
                    // skips the expansion entirely.
                    if (this.cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, sharedPlaylist.id);
                        return;
                    }
                    else if (sharedPlaylist != null) {
                        final Resources resources = this.getResources();
                        if (resources != null) {
                            // A new expander per request, kept in the field so a CANCEL that
                            // arrives during expansion can reach it.
                            this.playlistExpander = new Playlist.PlaylistExpander(sharedPlaylist.id, sharedPlaylist.title);
                            if (this.playlistExpander != null) {
                                // The four arrays are passed to expand as they are; their lengths
                                // are not compared here.
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                final Playlist.PlaylistExpander expander = this.playlistExpander;
                                // The expander gets the shared playlist's id, title, description,
                                // artwork, author and category before the tracks are added.
                                expander.description = sharedPlaylist.description;
                                expander.artwork = sharedPlaylist.artwork;
                                expander.author = sharedPlaylist.author;
                                expander.category = sharedPlaylist.category;
                                // A null from build is handled below as ERROR_EXPANDING, unless
                                // the expander was cancelled.
                                expanded = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Cancellation wins even when build returned a playlist.
                    if (this.playlistExpander != null && this.playlistExpander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, sharedPlaylist.id);
                    }
                    else if (expanded != null) {
                        this.setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expanded);
                        final Intent expandedIntent = new Intent();
                        expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        expandedIntent.addCategory("android.intent.category.DEFAULT");
                        // Replaced before broadcasting, so receivers see the expanded playlist.
                        Audioplayer_1583534960_08ed3b988e_PlaylistManager.sharedPlaylist = expanded;
                        // Only the id is sent; the expanded broadcast carries no file name.
                        expandedIntent.putExtra(PLAYLIST_ID, expanded.id);
                        this.broadcastManager.sendBroadcast(expandedIntent);
                        // Saving runs after the EXPANDED broadcast, so the status moves on to
                        // SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            this.savePlaylist(expanded, fileName);
                        }
                    }
                    else {
                        // Also reached when getResources returned null, because expanded then
                        // stays null.
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, sharedPlaylist.id);
                    }
                }
                else {
                    // With no shared playlist there is no id to report, so the error broadcast
                    // carries neither extra.
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // When the playlist or the name is invalid, savePlaylist skips its own SAVING and
                // goes straight to ERROR_SAVING, so this line is the only SAVING for that request.
                this.setStatus(PlaylistStatus.SAVING);
                // Saves whatever sharedPlaylist holds. If it is null, this ends in ERROR_SAVING.
                this.savePlaylist(Audioplayer_1583534960_08ed3b988e_PlaylistManager.sharedPlaylist, intent.getStringExtra(FILENAME));
            }
            else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int n, final int n2) {
        // This runs on the main thread before the intent is queued, so CANCEL can reach a request
        // still running on the worker. The flag is never reset for this instance.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Set before the loader and expander are cancelled, so a worker check that misses
                // both still sees the flag.
                this.cancelled = true;
                if (this.playlistStore != null) {
                    // The state is written directly, as onDestroy does, and the running load then
                    // reports it through isCancelled.
                    this.playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (this.playlistExpander != null) {
                    this.playlistExpander.cancel();
                }
                // stopSelf leads to onDestroy, which runs its own cancel checks on the loader and
                // the expander.
                this.stopSelf();
            }
        }
        // IntentService still queues the CANCEL intent, and its branch in onHandleIntent does
        // nothing.
        return super.onStartCommand(intent, n, n2);
    }
}
