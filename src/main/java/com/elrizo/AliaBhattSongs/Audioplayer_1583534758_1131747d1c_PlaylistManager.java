/*
 * Runs playlist loading, expansion and saving on the IntentService worker thread, one intent at a
 * time, and reports each outcome through local broadcasts. It also writes a status name to shared
 * preferences, so other components can query progress through the static helpers without binding.
 * onHandleIntent dispatches on the action. LOAD goes through loadPlaylist, which checks the file's
 * age before reading it. EXPAND builds a new playlist from the static loadedPlaylist plus four
 * string-array resources, and SAVE writes loadedPlaylist. Cancel intents are caught in
 * onStartCommand on the main thread, which sets the volatile flag and cancels the loader or
 * expander while the worker may still be busy.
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

public class Audioplayer_1583534758_1131747d1c_PlaylistManager extends IntentService {
	protected static final String PREFIX = "com.elrizo.AliaBhattSongs.Audioplayer_1583534758_1131747d1c.PlaylistManager.";
	private static final String BROADCAST_PREFIX = PREFIX + "broadcast.";
	/**
	 * Extra keys use a namespace separate from PREFIX, so receivers must use these constants
	 * rather than building keys from getPrefix().
	 */
	private static final String EXTRA_PREFIX = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.";
	private static final String ACTION_PREFIX = PREFIX  + "action.";
	protected static final String ACTION_LOAD = ACTION_PREFIX  + "LOAD";
	private static final String ACTION_SAVE = ACTION_PREFIX  + "SAVE";
	private static final String ACTION_EXPAND = ACTION_PREFIX  + "EXPAND";
	public static final String ACTION_CANCEL = ACTION_PREFIX  + "CANCEL";
	private static final String PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	private static final String PLAYLIST_EXPANDED = BROADCAST_PREFIX +
			"PLAYLIST_EXPANDED";
	private static final String ERROR = BROADCAST_PREFIX + "ERROR";
	protected static final String FILENAME = EXTRA_PREFIX + "FILENAME";
	protected static final String PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	private static final String FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	protected static final String STATUS = EXTRA_PREFIX + "STATUS";
	private static final String SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	protected static final String MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private LocalBroadcastManager broadcastManager;
	/**
	 * Volatile because onStartCommand and onDestroy read these fields on the main thread while
	 * onHandleIntent writes them on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN; 
	private volatile Playlist.PlaylistLoader loader;
	/**
	 * Static, so it outlives this service instance between intents; a later EXPAND or SAVE reads
	 * whatever the last successful load or expansion stored here.
	 */
	private static Playlist loadedPlaylist;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Only ever set to true, so once a cancel arrives it lasts for the life of this service
	 * instance.
	 */
	private volatile boolean cancelled;
	private static final String STATUS_SETTING = "STATUS";

	public Audioplayer_1583534758_1131747d1c_PlaylistManager() {
		super("Audioplayer_1583534758_1131747d1c_PlaylistManager");
	}
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1583534758_1131747d1c_PlaylistManager.class);
		intent.putExtra(FILENAME, filename);
		// A max age of 0 disables the freshness check in loadPlaylist, so this intent loads the
		// file whatever its timestamp; an intent without this extra gets the one-day default
		// instead.
		intent.putExtra(MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	private Playlist loadPlaylist(String filename, long maxAge) {
		// Returns the playlist or null if load failed.
		loader = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		if (loader != null) {
			try {
				// Taken before open, so the age is measured against the moment the request began.
				long now = System.currentTimeMillis();
				loader.open(this, filename);
				// A cancelled open returns null and leaves the status to the caller; a failed one
				// is ERROR_LOADING.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					// Fresh only if modification date is between now and then.
					long age = now - loader.timestamp;
					// Example with maxAge 86400000: a file written two hours ago gives age 7200000
					// and loads; a timestamp one second in the future gives age -1000 and is
					// treated as stale.
					if ((maxAge <= 0) || ((age >= 0) && (age <= maxAge))) {
						// Continue only if fresh
						playlist = loader.load(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService hears about the playlist here, before onHandleIntent
						// decides whether to broadcast it or report a cancel.
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
				"com.elrizo.AliaBhattSongs.Audioplayer_1583534758_1131747d1c.PlaylistManager", 0);
		if ((prefs != null) && prefs.contains(STATUS_SETTING)) {
			String s = prefs.getString(STATUS_SETTING, PlaylistStatus.UNKNOWN.name());
			// Throws IllegalArgumentException if the stored string is not a PlaylistStatus name;
			// returns UNKNOWN when nothing has been stored yet.
			status = PlaylistStatus.valueOf(s);
		}
		return status;
	}
	public static String getPrefix() {
		return PREFIX;
	}
	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist == null) || (filename == null) ||
				"".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			// The filename passed here may be null or empty, in which case the broadcast carries
			// no FILENAME extra or an empty one.
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Replaces the loader field, so a cancel arriving during the save targets this save
			// loader, while onDestroy leaves it alone as long as status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			try {
				if (loader != null) {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				}
			} catch (IOException e) {
				setStatus(PlaylistStatus.ERROR_SAVING);
				e.printStackTrace();
				broadcastError(filename, null);
			}
		}
	}
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// Both copies are updated so the instance field and the preference seen by getStatus
		// agree.
		saveStatusPref(STATUS_SETTING, status);
	}
	private void broadcastPlaylistSaved(String filename) {
		Intent i = new Intent();
		i.setAction(PLAYLIST_SAVED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(FILENAME, filename);
		broadcastManager.sendBroadcast(i);
	}
	private void saveStatusPref(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(
				"com.elrizo.AliaBhattSongs.Audioplayer_1583534758_1131747d1c.PlaylistManager", 0);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString(key, status.name());
				// commit writes synchronously, so the new status is stored before any broadcast
				// that follows the status change.
				ed.commit();
			}
		}
	}
	private void broadcastError(String filename, String playlistId) {
		Intent i = new Intent();
		i.setAction(ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// Receivers learn which failure happened from this status, so callers must call setStatus
		// before broadcastError.
		i.putExtra(STATUS, status.name());
		if (filename != null) {
			i.putExtra(FILENAME, filename);
		}
		if (playlistId != null) {
			i.putExtra(PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(i);
	}
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		// These checks read the persisted value, so they report the last status written, even
		// after the service has stopped.
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING) ||
				(status == PlaylistStatus.EXPANDING);
	}
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING) ||
				(status == PlaylistStatus.EXPANDING);
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// Set in onCreate, which runs before any intent reaches onHandleIntent, so every broadcast
		// helper can rely on it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Do not stop a save in progress.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null) {
				if (loader.isPending() || loader.isRunning()) {
					// The loader is cancelled by setting its state directly; loadPlaylist and
					// onHandleIntent then see isCancelled.
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			// Unlike the loader, an expander is cancelled whatever the current status is.
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is stored before the filename is checked, so an empty request briefly
				// reports LOADING and then ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(FILENAME);
				long maxAge = intent.getLongExtra(MAX_AGE_MILLISECS,
						86400000L);
				if ((filename == null) || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Cancellation takes priority: even if loadPlaylist returned a playlist and
					// told AudioService, no PLAYLIST_LOADED is sent and loadedPlaylist keeps its
					// previous value.
					if (cancelled || ((loader != null) &&
							loader.isCancelled()) || ((expander != null) &&
								expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist == null) {
							Intent i = new Intent();
							i.setAction(PLAYLIST_NOT_LOADED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// Tells receivers why nothing loaded: STALE, NOT_FOUND or
							// ERROR_LOADING.
							i.putExtra(STATUS, status.name());
							i.putExtra(FILENAME, filename);
							broadcastManager.sendBroadcast(i);
						} else {
							if (playlist != null) {
								Intent i = new Intent();
								i.setAction(PLAYLIST_LOADED);
								i.addCategory(Intent.CATEGORY_DEFAULT);
								// Only a successful load replaces the shared playlist; STALE,
								// NOT_FOUND and error results leave the previous one in place.
								loadedPlaylist = playlist;			
								i.putExtra(FILENAME, filename);
								i.putExtra(PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(i);
							}
						}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist oldPlaylist = loadedPlaylist;
				// Expansion needs an earlier load or setLoadedPlaylist; without one it fails with
				// ERROR_EXPANDING and an error broadcast with no extras.
				if (oldPlaylist != null) {
					String oldPlaylistId = oldPlaylist.id;
					Playlist expandedPlaylist = null;
					// Each of the four array ids must name an existing string-array resource,
					// because getStringArray throws Resources.NotFoundException for an id such as
					// the default 0.
					int filesResId = intent.getIntExtra(FILES_RES_ID,
							0);
					int titlesResId = intent.getIntExtra(TITLES_RES_ID,
							0);
					int descriptionsResId = intent.getIntExtra(
							DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(
							TRACK_TYPES_RES_ID, 0);
					final String filename = 
							intent.getStringExtra(FILENAME);
					// A null filename passes the empty-string test, so with the flag set,
					// savePlaylist receives null and reports ERROR_SAVING after a successful
					// expansion.
					boolean saveAfterExpanding = !"".equals(filename) &&
							intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false);
					// The flag is checked only before the expansion starts; a cancel that arrives
					// during expand reaches the expander and is caught by the isCancelled check
					// below.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylist.id);
						return;
					} else {
						Resources resources = oldPlaylist != null ?
								getResources() : null;
						if (resources != null) {
							// The new playlist keeps the old id and title, and the metadata copied
							// next, while its tracks come from the resource arrays.
							expander =
									new Playlist.PlaylistExpander(oldPlaylist.id,
											oldPlaylist.title);
							if (expander != null) {
								String[] files = resources.getStringArray(
										filesResId);
								String[] titles = resources.getStringArray(
										titlesResId);
								String[] descriptions = resources.
										getStringArray(descriptionsResId);
								String[] trackTypes = resources.
										getStringArray(trackTypesResId);
								expander.description = oldPlaylist.description;
								expander.author = oldPlaylist.author;
								expander.artwork = oldPlaylist.artwork;
								expander.category = oldPlaylist.category;
								expandedPlaylist = expander.expand(files, titles,
										descriptions, trackTypes).build();
							}
						}
					}
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylistId);				
					} else {
						if (expandedPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							// AudioService receives the expanded playlist, and loadedPlaylist is
							// replaced only after this call.
							AudioService.onPlaylistExpanded(expandedPlaylist);
							if (expandedPlaylist != null) {
								Intent i = new Intent();
								i.setAction(PLAYLIST_EXPANDED);
								i.addCategory(Intent.CATEGORY_DEFAULT);
								loadedPlaylist = expandedPlaylist;
								i.putExtra(PLAYLIST_ID, expandedPlaylist.id);
								broadcastManager.sendBroadcast(i);
							}
							// The save runs after the EXPANDED broadcast, so status moves from
							// EXPANDED through SAVING to SAVED or ERROR_SAVING.
							if (saveAfterExpanding) {
								savePlaylist(expandedPlaylist, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, oldPlaylistId);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever loadedPlaylist currently holds; if it is null, savePlaylist
				// reports ERROR_SAVING.
				savePlaylist(loadedPlaylist, intent.getStringExtra(FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand()
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread before the intent is queued, so a cancel takes
		// effect while the worker is still inside a long load or expand.
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf asks the service to stop, which leads to onDestroy; the cancel intent
				// is still handed to super and reaches onHandleIntent, which does nothing with it.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
