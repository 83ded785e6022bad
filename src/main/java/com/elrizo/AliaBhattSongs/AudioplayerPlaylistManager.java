/*
 * Runs playlist jobs one at a time on an IntentService worker thread: it loads a playlist file,
 * expands the current playlist from string-array resources, and saves it, each chosen by the
 * action on the incoming intent. Each job reports its outcome through local broadcasts. Each step
 * writes a PlaylistStatus both to a volatile field and to SharedPreferences, so the static helpers
 * can read progress from other components. A loaded or expanded playlist is kept in the static
 * currentPlaylist, which EXPAND and SAVE read, so a successful LOAD or setCurrentPlaylist must
 * come before them. CANCEL is acted on in onStartCommand, on the main thread, because queued
 * intents would otherwise wait behind the running job.
 */
package com.elrizo.AliaBhattSongs;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class AudioplayerPlaylistManager extends IntentService {
	/**
	 * Preferences file shared by saveStatus and readStatus, so status written by the service can
	 * be read through any ContextWrapper.
	 */
	private static final String PREFS_NAME = "com.elrizo.AliaBhattSongs.Audioplayer_1583534806_6f972a3fd7.PlaylistManager";
	
	/**
	 * Action and broadcast names begin with the string returned by getActionPrefix; the EXTRA_
	 * keys use a different prefix.
	 */
	private static final String ACTION_LOAD = "com.elrizo.AliaBhattSongs.Audioplayer_1583534806_6f972a3fd7.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.elrizo.AliaBhattSongs.Audioplayer_1583534806_6f972a3fd7.PlaylistManager.action.EXPAND";
	private static final String ACTION_CANCEL = "com.elrizo.AliaBhattSongs.Audioplayer_1583534806_6f972a3fd7.PlaylistManager.action.CANCEL";
	private static final String ACTION_SAVE = "com.elrizo.AliaBhattSongs.Audioplayer_1583534806_6f972a3fd7.PlaylistManager.action.SAVE";
	private static final String BROADCAST_PLAYLIST_LOADED = "com.elrizo.AliaBhattSongs.Audioplayer_1583534806_6f972a3fd7.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.elrizo.AliaBhattSongs.Audioplayer_1583534806_6f972a3fd7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_ERROR = "com.elrizo.AliaBhattSongs.Audioplayer_1583534806_6f972a3fd7.PlaylistManager.broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.elrizo.AliaBhattSongs.Audioplayer_1583534806_6f972a3fd7.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.elrizo.AliaBhattSongs.Audioplayer_1583534806_6f972a3fd7.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String EXTRA_PLAYLIST_ID = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILENAME = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.STATUS";
	private static final String KEY_STATUS = "STATUS";
	
	/**
	 * Static, so it outlives a single service instance within the process; it is set only by a
	 * successful LOAD or EXPAND, or by setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Volatile because the worker thread assigns these while onStartCommand and onDestroy read
	 * them on the main thread.
	 */
	private volatile Playlist.PlaylistLoader playlistStore;
	private volatile Playlist.PlaylistExpander playlistExpander;
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	private volatile PlaylistStatus status;
	/**
	 * Set by a CANCEL intent in onStartCommand and checked by the LOAD and EXPAND branches.
	 */
	private volatile boolean cancelled;
	
	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist; without this extra,
	 * onHandleIntent defaults to one day (86400000 ms).
	 */
	static Intent loadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, AudioplayerPlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		
		return intent;
	}
	
	/**
	 * Returns a playlist only when the open succeeds and the file is fresh enough, and records the
	 * outcome in status. With comparison_millis 86400000, a file stamped two days ago gives an age
	 * of 172800000, which exceeds the limit, so the result is STALE and null. A timestamp in the
	 * future gives a negative age and is also STALE. With 0, any file that opens is loaded.
	 */
	private Playlist loadPlaylist(String filename, long comparison_millis) {
		Playlist playlist = null;
		
		playlistStore = new Playlist.PlaylistLoader();
		
		if (playlistStore != null) {
			try {
				// Read before open so that the time spent opening does not count toward the file's
				// age.
				long current_time_millis = System.currentTimeMillis();
				
				playlistStore.open(this, filename);
				
				// A cancelled open sets no status here and returns null; a failed one is
				// ERROR_LOADING.
				if ((!playlistStore.isCancelled()) && (!playlistStore.hasFailed())) {
					long file_time = playlistStore.timestamp;
					long age = current_time_millis - file_time;
					
					if ((comparison_millis > 0L) && ((age < 0L) || (age > comparison_millis))) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistStore.load(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				} else if (playlistStore.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	/**
	 * Gives UNKNOWN when nothing has been stored yet; otherwise it turns the stored name back into
	 * the enum with valueOf.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		if (sp != null) {
			if (sp.contains(KEY_STATUS)) {
				status = PlaylistStatus.valueOf(sp.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		
		return status;
	}
	
	public static String getActionPrefix() {
		return "com.elrizo.AliaBhattSongs.Audioplayer_1583534806_6f972a3fd7.PlaylistManager.";
	}
	
	public AudioplayerPlaylistManager() {
		// The name passed to IntentService labels its worker thread.
		super("Audioplayer_1583534806_6f972a3fd7_PlaylistManager");
		
		status = PlaylistStatus.UNKNOWN;
	}
	
	/**
	 * Lets other code supply the playlist that EXPAND and SAVE operate on.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Ends in one of two ways: SAVED with a saved broadcast, or ERROR_SAVING with an error
	 * broadcast. ERROR_SAVING follows from a null playlist, a null or empty filename, or an
	 * IOException.
	 */
	private void savePlaylist(Playlist pl, String filename) {
		if ((pl != null) && (filename != null) && (!"".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);

			playlistStore = new Playlist.PlaylistLoader(pl);

			if (playlistStore == null) {
				return;
			}

			try {
				playlistStore.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * Persisting each change lets isExpanding and the other static checks see the worker's
	 * progress.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(KEY_STATUS, status);
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void saveStatus(String name, PlaylistStatus status) {
		SharedPreferences sp = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			
			if (editor != null) {
				editor.putString(name, status.name());
				// commit writes synchronously, so the stored status matches before the next step
				// or broadcast.
				editor.commit();
			}
		}
	}
	
	/**
	 * Carries the current status, so receivers can tell which failure occurred; filename and id
	 * are added only when non-null.
	 */
	private void broadcastError(String filename, String playlist_id) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
		if (playlist_id != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
		broadcastManager.sendBroadcast(intent);
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		
		if ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING))
			return true;
		else
			return false;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		
		if ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING))
			return true;
		else
			return false;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		// Created here so every broadcast sent from onHandleIntent has a manager.
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	
	@Override
     public void onDestroy() {
		// A running save shares playlistStore with loading, so the loader is marked cancelled only
		// when not saving, and a save in progress is not interrupted.
		if (status != PlaylistStatus.SAVING) {
			if (playlistStore != null) {
				if ((playlistStore.isPending()) || (playlistStore.isRunning())) {
					playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		
		if (playlistExpander != null) {
			if ((playlistExpander.isPending()) || (playlistExpander.isRunning())) {
				playlistExpander.cancel();
			}
		}

		super.onDestroy();
     }
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				
				Playlist loaded_playlist;
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				
				long comparison_millis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				
				if ((filename != null) && (!"".equals(filename))) {
					loaded_playlist = loadPlaylist(filename, comparison_millis);
					
					// Cancellation takes priority over any result, so a playlist that loads before
					// a late cancel is still reported as CANCELLED_LOADING.
					if ((cancelled) || ((playlistStore != null) && (playlistStore.isCancelled())) || ((playlistExpander != null) && (playlistExpander.isCancelled()))) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (loaded_playlist != null) {
						Intent loaded_intent = new Intent();
						loaded_intent.setAction(BROADCAST_PLAYLIST_LOADED);
						loaded_intent.addCategory(Intent.CATEGORY_DEFAULT);
						// currentPlaylist changes only on a successful load; failures leave the
						// previous playlist in place.
						currentPlaylist = loaded_playlist;
						loaded_intent.putExtra(EXTRA_FILENAME, filename);
						loaded_intent.putExtra(EXTRA_PLAYLIST_ID, loaded_playlist.id);
						broadcastManager.sendBroadcast(loaded_intent);
					} else {
						Intent not_loaded_intent = new Intent();
						not_loaded_intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						not_loaded_intent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status explains why nothing loaded, for example STALE, NOT_FOUND or
						// ERROR_LOADING.
						not_loaded_intent.putExtra(EXTRA_STATUS, status.name());
						not_loaded_intent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(not_loaded_intent);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				
				return;
			}
			
			if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				Playlist base_playlist, expanded_playlist = null;

				// Expansion builds on whatever was last loaded or set, so without one it fails
				// with ERROR_EXPANDING.
				base_playlist = AudioplayerPlaylistManager.currentPlaylist;
				
				if (base_playlist != null) {
					String playlist_id = base_playlist.id;

					int files_resid = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					
					int titles_resid = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);

					int descriptions_resid = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);

					int track_types_resid = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					
					String filename = intent.getStringExtra(EXTRA_FILENAME);

					boolean save_after_expanding = false;
					
					// A null filename still passes this test when the flag is set; savePlaylist
					// then rejects it and reports ERROR_SAVING.
					if ((!"".equals(filename)) && (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false))) {
						save_after_expanding = true;
					}

					// A cancelled expansion ends here.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, base_playlist.id);
						return;
					} else {
						Resources res = getResources();
						if (res != null) {
							// The expander takes the base playlist's id and title, and the lines
							// below copy its other metadata, so the expanded playlist keeps the
							// base identity.
							playlistExpander = new Playlist.PlaylistExpander(base_playlist.id, base_playlist.title);
							if (playlistExpander != null) {
								String[] files = res.getStringArray(files_resid);
								String[] titles = res.getStringArray(titles_resid);
								String[] descriptions = res.getStringArray(descriptions_resid);
								String[] track_types = res.getStringArray(track_types_resid);
								Playlist.PlaylistExpander expander = playlistExpander;
								expander.description = base_playlist.description;
								expander.author = base_playlist.author;
								expander.artwork = base_playlist.artwork;
								expander.category = base_playlist.category;
								expanded_playlist = expander.expand(files, titles, descriptions, track_types).build();
							}
						}
					}

					// A CANCEL that arrives while expand runs is caught here, and the result is
					// discarded.
					if ((playlistExpander != null) && (playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist_id);
						return;
					}

					if (expanded_playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService gets the expanded playlist; currentPlaylist switches to it
						// just after.
						AudioService.onPlaylistExpanded(expanded_playlist);
						// The expanded broadcast is sent before any save, so receivers see
						// EXPANDED before a possible PLAYLIST_SAVED.
						Intent expanded_intent = new Intent();
						expanded_intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						expanded_intent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = expanded_playlist;
						expanded_intent.putExtra(EXTRA_PLAYLIST_ID, expanded_playlist.id);
						broadcastManager.sendBroadcast(expanded_intent);
						if (save_after_expanding) {
							savePlaylist(expanded_playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlist_id);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				
				return;
			}

			if (ACTION_SAVE.equals(action)) {
				// Saves currentPlaylist; if it is null, savePlaylist reports ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);

				savePlaylist(AudioplayerPlaylistManager.currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
				
				return;
			}
			
			// Cancellation is handled in onStartCommand
			if (ACTION_CANCEL.equals(action)) {
				return;
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistStore != null) playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (playlistExpander != null) playlistExpander.cancel();
				stopSelf();
				// The CANCEL intent is still passed on and queued, and onHandleIntent ignores it.
				return super.onStartCommand(intent, flags, startId);
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
}
