/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast. A load reads a playlist file through
 * Playlist.PlaylistLoader and keeps the result in a static field. An expand builds a fuller
 * playlist from that field plus string-array resources, and can then save it to a file. Every step
 * writes a PlaylistStatus to SharedPreferences, so the static isLoading/isExpanding helpers can
 * read progress from any context. Cancel requests are caught in onStartCommand on the main thread,
 * and the worker checks the volatile state they set.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1583534870_073487589b_PlaylistManager extends IntentService {
    /**
     * Actions are matched in onHandleIntent, and ACTION_CANCEL also in onStartCommand, so an
     * intent must carry one of these exact strings.
     */
    private final static String ACTION_PREFIX = "com.elrizo.AliaBhattSongs.Audioplayer_1583534870_073487589b.PlaylistManager.";
    private final static String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private final static String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private final static String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private final static String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    /**
     * These extra keys are used both on incoming request intents and on the outgoing broadcasts.
     */
    private final static String EXTRA_PREFIX = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.";
    private final static String EXTRA_FILES_RES_ID = 
		EXTRA_PREFIX + "FILES_RES_ID";
    private final static String EXTRA_TRACK_TYPES_RES_ID = 
		EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private final static String EXTRA_TITLES_RES_ID = 
		EXTRA_PREFIX + "TITLES_RES_ID";
    private final static String EXTRA_DESCRIPTIONS_RES_ID = 
		EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private final static String EXTRA_SAVE_AFTER_EXPANDING = 
		EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private final static String EXTRA_FILENAME = 
		EXTRA_PREFIX + "FILENAME";
    private final static String EXTRA_PLAYLIST_ID = 
		EXTRA_PREFIX + "PLAYLIST_ID";
    private final static String EXTRA_MAX_AGE_MSECS = 
		EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = 
		EXTRA_PREFIX + "STATUS";
	
    /**
     * Broadcasts go through LocalBroadcastManager, so only receivers registered in this process
     * get them.
     */
    private final static String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    private final static String BROADCAST_PLAYLIST_LOADED = 
		BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private final static String BROADCAST_PLAYLIST_NOT_LOADED = 
		BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private final static String BROADCAST_PLAYLIST_EXPANDED = 
		BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private final static String BROADCAST_ERROR = 
		BROADCAST_PREFIX + "ERROR";
    private final static String BROADCAST_PLAYLIST_SAVED = 
		BROADCAST_PREFIX + "PLAYLIST_SAVED";

    /**
     * The SharedPreferences file and key under which setStatus persists the current PlaylistStatus
     * name.
     */
    private final static String PERSISTENT_PREFIX = "com.elrizo.AliaBhattSongs.Audioplayer_1583534870_073487589b.PlaylistManager";
    private final static String PREFERENCE_STATUS = "STATUS";

	/**
	 * Static so the playlist outlives this service instance, which IntentService destroys once its
	 * queue is empty. The expand and save actions read it later.
	 */
	private static Playlist loadedPlaylist = null;

	/**
	 * Volatile because onStartCommand and onDestroy touch these fields on the main thread while
	 * onHandleIntent runs on the worker thread.
	 */
	volatile private Playlist.PlaylistLoader store = null;
	volatile private Playlist.PlaylistExpander expander = null;
	volatile private PlaylistStatus status = PlaylistStatus.UNKNOWN;
	volatile private boolean cancelled = false;

	private LocalBroadcastManager broadcastManager = null;

    public Audioplayer_1583534870_073487589b_PlaylistManager() {
        super("Audioplayer_1583534870_073487589b_PlaylistManager");
    }

	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, so the file is used however
	 * old it is.
	 */
	static Intent createLoadIntent(Context context, String playlistFilename) {
		Intent intent = new Intent(
				ACTION_LOAD, null /* data */,
				context, Audioplayer_1583534870_073487589b_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, playlistFilename);
		intent.putExtra(EXTRA_MAX_AGE_MSECS, 0l);

		return intent;
	}

    /**
     * Returns the loaded playlist, or null when the file is stale, missing, failed or cancelled;
     * the reason is left in status.
     */
    private Playlist loadPlaylist(String path, long maxAgeMsecs) {
		Playlist result = null;

		store = new Playlist.PlaylistLoader();

		if (store != null) {
			try {
				// The clock is read before open, so the age is measured from the start of the
				// request.
				long currentTimeMillis = System.currentTimeMillis();
				
				// If there is an error loading the playlist then this throws an exception
				store.open(this, path);

				// Don't bother loading the playlist if the store has been cancelled.
				if (!store.isCancelled() && !store.hasFailed()) {

					// We only actually use the data from the file if it is
					// newer than maxAge if it is specified, else we ignore
					// the last modification time of the backing store file.
					long age = currentTimeMillis - store.timestamp;

					// Example: maxAgeMsecs 86400000 and a timestamp two days old give an age of
					// 172800000, which is too old, so the result stays null and status is STALE. A
					// timestamp in the future gives a negative age and is also STALE.
					if (maxAgeMsecs > 0
						&& (age < 0 || age > maxAgeMsecs)) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						result = store.load(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService gets the playlist here, before onHandleIntent stores it and
						// sends BROADCAST_PLAYLIST_LOADED.
						AudioService.onPlaylistLoaded(result);
					}
				}
				else if (store.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so it must be caught first
				// to report NOT_FOUND and not ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

        return result;
    }

    /**
     * Reads the status last persisted by setStatus. It returns UNKNOWN if none was ever written.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPrefs = 
			context.getSharedPreferences(					
				PERSISTENT_PREFIX,
				context.MODE_PRIVATE);

		if (sharedPrefs != null
			&& sharedPrefs.contains(PREFERENCE_STATUS)) {

			String statusName = sharedPrefs.getString(
				PREFERENCE_STATUS, 
				PlaylistStatus.UNKNOWN.name());

			result = PlaylistStatus.valueOf(statusName);
		}

		return result;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * Sets the process-wide playlist that later expand and save requests work on.
	 */
	static void setLoadedPlaylist(Playlist playlist) {
		Audioplayer_1583534870_073487589b_PlaylistManager.loadedPlaylist = playlist;
	}

	/**
	 * A null playlist or an empty or null filename is reported as ERROR_SAVING without touching
	 * storage.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null
			|| filename == null
			|| "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null /* PlaylistId */);
		}
		else {
			setStatus(PlaylistStatus.SAVING);

			store = new Playlist.PlaylistLoader(playlist);

			if (store == null)
				return;

			try {
				store.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null /* PlaylistId */);
			}
		}
	}

	/**
	 * Keeps the in-memory status and the persisted copy in step, so readStatus callers see what
	 * the worker sees.
	 */
	private void setStatus(PlaylistStatus statusValue) {
		status = statusValue;
		saveStatus(PREFERENCE_STATUS, status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * commit writes synchronously, so the status is stored before the next step runs. This is
	 * acceptable because it runs on the worker thread.
	 */
	private void saveStatus(String key, PlaylistStatus statusValue) {
		SharedPreferences sharedPrefs = getSharedPreferences(					
			PERSISTENT_PREFIX,
			MODE_PRIVATE);

		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString(key, statusValue.name());
				editor.commit();
			}
		}
	}

	/**
	 * The broadcast carries the current status field, so callers must set the error status before
	 * calling this.
	 */
	private void broadcastError(String filename, String playlistId) {
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(BROADCAST_ERROR);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			broadcastIntent.putExtra(EXTRA_STATUS, status.name());

			if (filename != null)
				broadcastIntent.putExtra(
					EXTRA_FILENAME, 
					filename);

			if (playlistId != null)
				broadcastIntent.putExtra(
					EXTRA_PLAYLIST_ID,
					playlistId);

			broadcastManager.sendBroadcast(broadcastIntent);
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus s = readStatus(context);
		return s == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING also counts as loading.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus s = readStatus(context);
		return s == PlaylistStatus.LOADING
			|| s == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus s = readStatus(context);
		return s == PlaylistStatus.SAVING
				|| s == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate() {
        super.onCreate();
	    // onCreate runs before any onHandleIntent call, so broadcastManager is ready for every
	    // broadcast sent later.
	    broadcastManager = LocalBroadcastManager.getInstance(this);
	}

    @Override
	public void onDestroy() {
		// An in-progress save is not interrupted; only a pending or running load is marked
		// cancelled.
		if (status != PlaylistStatus.SAVING
			&& store != null 
			&& (store.isPending()
				|| store.isRunning())) {

			// Cancel loading
			store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		if (expander != null
			&& (expander.isPending()
				|| expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
				// Set first, so isLoading reports true while the file is read.
				setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(
					EXTRA_FILENAME);

				// A load intent without a max age gets 86400000 ms (24 hours). createLoadIntent
				// passes 0 instead.
				final long maxAge = intent.getLongExtra(
					EXTRA_MAX_AGE_MSECS, 
					86400000L);

				if (filename == null
					|| "".equals(filename)) {

					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null /* PlaylistId */);
					return;
				}

                Playlist playlist = loadPlaylist(filename, maxAge);

				// Cancellation is checked before the null result, so a cancelled load reports
				// CANCELLED_LOADING rather than NOT_LOADED.
				if (cancelled
					|| store != null && store.isCancelled()
					|| expander != null && expander.isCancelled()) {

					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null /* PlaylistId */);
				}
				else if (playlist == null) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(
						EXTRA_STATUS, 
						status.name());
					broadcastIntent.putExtra(
						EXTRA_FILENAME, 
						filename);

					broadcastManager.sendBroadcast(broadcastIntent);
				}
                else
				if (playlist != null) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Stored before sending, so receivers that call getLoadedPlaylist see the new
					// playlist.
					setLoadedPlaylist(playlist);
					broadcastIntent.putExtra(
						EXTRA_FILENAME, 
						filename);
					broadcastIntent.putExtra(
						EXTRA_PLAYLIST_ID, 
						playlist.id);
					broadcastManager.sendBroadcast(broadcastIntent);
                }
            } 
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
                // All four resource ids default to 0 when missing, which names no resource, so
                // callers must supply each one.
                int resId = intent.getIntExtra(
					EXTRA_FILES_RES_ID, 
					0);

                int titlesResId = intent.getIntExtra(
					EXTRA_TITLES_RES_ID, 
					0);

                int descriptionsResId = intent.getIntExtra(
					EXTRA_DESCRIPTIONS_RES_ID, 
					0);

                int trackTypesResId = intent.getIntExtra(
					EXTRA_TRACK_TYPES_RES_ID, 
					0);

				String filename = intent.getStringExtra(
					EXTRA_FILENAME);

                // A null filename still passes this test; savePlaylist then turns it into
                // ERROR_SAVING.
                boolean shouldSaveAfterExpanding = 
					(!"".equals(filename)
					&& intent.getBooleanExtra(
						EXTRA_SAVE_AFTER_EXPANDING, 
						false));

				// Expansion works on whatever the last load or expand stored, so a load must have
				// succeeded first.
				Playlist unexpandedPlaylist = loadedPlaylist;

				if (unexpandedPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(
						null /* filename */, 
						null /* PlaylistId */);
					return;
				}

				Playlist playlist = null;

				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(
						null /* filename */, 
						unexpandedPlaylist.id);
					return;
				}
                else if (unexpandedPlaylist != null) {
					Resources resources = getResources();

					if (resources != null) {
						expander = new Playlist.PlaylistExpander(
							unexpandedPlaylist.id,
							unexpandedPlaylist.title
						);

						if (expander != null) {
							String[] files = resources.getStringArray(resId);
							String[] titles = resources.getStringArray(titlesResId);
							String[] descriptions = resources.getStringArray(descriptionsResId);
							String[] trackTypes = resources.getStringArray(trackTypesResId);

							expander.description = unexpandedPlaylist.description;
							expander.artwork = unexpandedPlaylist.artwork;
							expander.author = unexpandedPlaylist.author;
							expander.category = unexpandedPlaylist.category;

							playlist = expander.expand(
								files, 
								titles, 
								descriptions, 
								trackTypes).build();
						}
					}
				}

				// A cancel that arrives during expand wins over a built playlist.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(
						null /* filename */, 
						unexpandedPlaylist.id);
				}
				else if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);

					// AudioService receives the expanded playlist, which also replaces
					// loadedPlaylist below.
					AudioService.onPlaylistExpanded(playlist);

					if (playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						setLoadedPlaylist(playlist);
						broadcastIntent.putExtra(
							EXTRA_PLAYLIST_ID, 
							playlist.id);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
						
					// Saving runs only after the expanded playlist has been stored and broadcast,
					// so the saved copy is the expanded one.
					if (shouldSaveAfterExpanding)
						savePlaylist(playlist, filename);
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(
						null /* filename */, 
						unexpandedPlaylist.id);
				}
            }
			else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again; setting it here as well marks the request as
				// started before the filename is read.
				setStatus(PlaylistStatus.SAVING);

				String filename = intent.getStringExtra(
					EXTRA_FILENAME);

				savePlaylist(
					loadedPlaylist, 
					filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Handled in onStartCommand
			}
        }
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;

				if (store != null) {
					store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}

				if (expander != null) {
					expander.cancel();
				}

				// Stopping the service leads to onDestroy, which cancels again any loader or
				// expander that is still pending or running.
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
