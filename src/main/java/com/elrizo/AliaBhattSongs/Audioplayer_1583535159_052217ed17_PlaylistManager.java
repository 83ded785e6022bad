/*
 * Runs playlist work on an IntentService worker thread: LOAD reads a playlist file through
 * Playlist.PlaylistLoader, EXPAND builds a fuller playlist from four string-array resources
 * through Playlist.PlaylistExpander and can then save it, and SAVE writes the current playlist to
 * a file. The result of each step lands in the static currentPlaylist and is reported through
 * local broadcasts. Every status change is kept both in the volatile status field and in private
 * shared preferences under "STATUS", so the static readStatus helpers can query progress without a
 * service instance. CANCEL is caught in onStartCommand on the main thread, which flags the running
 * loader or expander while onHandleIntent is still busy.
 */
package com.elrizo.AliaBhattSongs;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Helper class for managing playlists. On a background thread, tasks are started to load and save
 * the current playlist, or to expand the current one into its "full" version.
 */
public class Audioplayer_1583535159_052217ed17_PlaylistManager extends IntentService {

	/**
	 * Action and broadcast names are built from this prefix, for example prefix + "action.LOAD".
	 * Extra keys use separate literal strings, so senders must use those exact keys.
	 */
	public static String getPrefix() { return "com.elrizo.AliaBhattSongs.Audioplayer_1583535159_052217ed17" + "." + "PlaylistManager."; }

	/**
	 * Static, so it outlives any one service instance; the static accessors and onHandleIntent
	 * both read and replace it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Last status written by setStatus. broadcastError and the PLAYLIST_NOT_LOADED broadcast read
	 * it, and onDestroy reads it on the main thread.
	 */
	@NonNull
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread and cancel these while
	 * onHandleIntent uses them on the worker thread.
	 */
	private volatile Playlist.PlaylistExpander expander;
	private volatile Playlist.PlaylistLoader loader;
	/**
	 * Set by a CANCEL intent. Once set, later LOAD intents handled by this instance end as
	 * CANCELLED_LOADING and EXPAND intents as CANCELLED_EXPANDING.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;

	public Audioplayer_1583535159_052217ed17_PlaylistManager() { super("Audioplayer_1583535159_052217ed17_PlaylistManager"); }

	/** Creates an intent that loads a playlist without an age limit. */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(getPrefix() + "action.LOAD", null, context, Audioplayer_1583535159_052217ed17_PlaylistManager.class);
		intent.putExtra("com.elrizo.AliaBhattSongs.PlaylistManager.extra.FILENAME", filename);
		// A max age of 0 turns off the staleness check in loadPlaylist; without this extra,
		// onHandleIntent falls back to 86400000 ms, which is 24 hours.
		intent.putExtra("com.elrizo.AliaBhattSongs.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}

	/**
	 * Load a playlist from a file.
	 * @param filename The playlist filename
	 * @param maxAge Maximum age in milliseconds; 0 or less accepts a playlist of any age
	 */
	@Nullable
	private Playlist loadPlaylist(@NonNull String filename, long maxAge) {
		// Stored in the field so a CANCEL or onDestroy can mark it cancelled during open or load.
		loader = new Playlist.PlaylistLoader();
		Playlist p = null;
		if (loader != null) {
			PlaylistStatus errorStatus;
			try {
				// Taken before open, so the time spent opening does not add to the age.
				long now = System.currentTimeMillis();
				loader.open(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long age = now - loader.timestamp;
					// Example: maxAge 86400000 and a timestamp 90000000 ms before now give an age
					// above the limit, so the status becomes STALE and null is returned. A
					// timestamp in the future gives a negative age and is also stale.
					if (maxAge > 0L && (age < 0L || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
						return p;
					}
					p = loader.load(this);
					// FRESH is recorded before AudioService is notified of the loaded playlist.
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(p);
				}
				// When the loader reports cancelled, this returns null without changing the
				// status; when it reports failed, the status is ERROR_LOADING.
				else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				return p;
			} catch (FileNotFoundException e) {
				errorStatus = PlaylistStatus.NOT_FOUND;
			} catch (IOException e) {
				e.printStackTrace();
				errorStatus = PlaylistStatus.ERROR_LOADING;
			}
			setStatus(errorStatus);
		}
		return p;
	}

	/**
	 * Reads the persisted status, not the field. It returns UNKNOWN when no status was ever saved,
	 * and valueOf throws if the stored text is not a PlaylistStatus name.
	 */
	@NonNull
	static PlaylistStatus readStatus(@NonNull ContextWrapper contextWrapper) {
		PlaylistStatus rval = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = contextWrapper.getSharedPreferences("com.elrizo.AliaBhattSongs.Audioplayer_1583535159_052217ed17.PlaylistManager", Context.MODE_PRIVATE);
		if (settings != null && settings.contains("STATUS")) {
			rval = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return rval;
	}

	/** Sets the playlist that the service's tasks work on. */
	static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }

	/**
	 * Null or empty input sets ERROR_SAVING and broadcasts an error, where a null filename is left
	 * out. Otherwise it goes through SAVING, then SAVED with a PLAYLIST_SAVED broadcast, or
	 * ERROR_SAVING on an IOException.
	 */
	private void savePlaylist(@Nullable Playlist playlist, @Nullable String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Replaces the loader field, and onDestroy skips cancelling it while the status is
			// SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) return;
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	private void setStatus(@NonNull PlaylistStatus newStatus) {
		status = newStatus;
		saveStatus("STATUS", newStatus);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(getPrefix() + "broadcast.PLAYLIST_SAVED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.elrizo.AliaBhattSongs.PlaylistManager.extra.FILENAME", filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void saveStatus(String key, @NonNull PlaylistStatus status) {
		SharedPreferences settings = getSharedPreferences("com.elrizo.AliaBhattSongs.Audioplayer_1583535159_052217ed17.PlaylistManager", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit blocks until the write finishes; every caller of setStatus runs on the
				// worker thread.
				editor.commit();
			}
		}
	}

	/**
	 * Sends the current status name, so each caller sets the error status first.
	 */
	private void broadcastError(@Nullable String filename, @Nullable String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(getPrefix() + "broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.elrizo.AliaBhattSongs.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) broadcastIntent.putExtra("com.elrizo.AliaBhattSongs.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null) broadcastIntent.putExtra("com.elrizo.AliaBhattSongs.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	static Playlist getCurrentPlaylist() { return currentPlaylist; }

	/**
	 * These checks read shared preferences, so any ContextWrapper can use them while the service
	 * is running or after it has stopped.
	 */
	static boolean isExpanding(@NonNull ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(@NonNull ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(@NonNull ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A loader that is saving is left alone; only a pending or running load is marked
		// cancelled, by setting its state directly.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(@Nullable Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ((getPrefix() + "action.LOAD").equals(action)) {
				// LOADING is persisted before the filename is checked, so an empty name still
				// shows LOADING briefly before ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.elrizo.AliaBhattSongs.PlaylistManager.extra.FILENAME");
				long maxAgeMillis = intent.getLongExtra("com.elrizo.AliaBhattSongs.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Cancellation is checked after loadPlaylist returns, so a cancelled run
					// reports CANCELLED_LOADING even if a playlist came back, and currentPlaylist
					// is not replaced.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(getPrefix() + "broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist changes only on a successful load.
							currentPlaylist = playlist;
							broadcastIntent.putExtra("com.elrizo.AliaBhattSongs.PlaylistManager.extra.FILENAME", filename);
							broadcastIntent.putExtra("com.elrizo.AliaBhattSongs.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					} else {
						// A null result that was not cancelled gets PLAYLIST_NOT_LOADED rather
						// than the error broadcast.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(getPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status here is STALE, NOT_FOUND or ERROR_LOADING.
						broadcastIntent.putExtra("com.elrizo.AliaBhattSongs.PlaylistManager.extra.STATUS", status.name());
						broadcastIntent.putExtra("com.elrizo.AliaBhattSongs.PlaylistManager.extra.FILENAME", filename);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				}
			} else if ((getPrefix() + "action.EXPAND").equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Local copy, so a setCurrentPlaylist call during expansion does not change which
				// playlist is expanded.
				Playlist lowResPlaylist = currentPlaylist;
				if (lowResPlaylist != null) {
					String playlistId = lowResPlaylist.id;
					// The four resource ids default to 0, so senders must supply all of them for
					// getStringArray to find the arrays.
					int fileArrayResId = intent.getIntExtra("com.elrizo.AliaBhattSongs.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesArrayResId = intent.getIntExtra("com.elrizo.AliaBhattSongs.PlaylistManager.extra.TITLES_RES_ID", 0);
					int desArrayResId = intent.getIntExtra("com.elrizo.AliaBhattSongs.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypeArrayResId = intent.getIntExtra("com.elrizo.AliaBhattSongs.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String newFilename = intent.getStringExtra("com.elrizo.AliaBhattSongs.PlaylistManager.extra.FILENAME");
					// Saving needs the flag set and a filename that is not empty. A missing
					// filename still passes this test, and savePlaylist then reports ERROR_SAVING.
					boolean doSave = !"".equals(newFilename) && intent.getBooleanExtra("com.elrizo.AliaBhattSongs.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					Playlist highResPlaylist = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, lowResPlaylist.id);
						return;
					} else if (lowResPlaylist != null) {
						Resources res = getResources();
						if (res != null) {
							// The id and title go through the constructor; the other metadata is
							// copied from the current playlist onto the expander below.
							expander = new Playlist.PlaylistExpander(lowResPlaylist.id, lowResPlaylist.title);
							if (expander != null) {
								String[] fileNames = res.getStringArray(fileArrayResId);
								String[] titles = res.getStringArray(titlesArrayResId);
								String[] descriptions = res.getStringArray(desArrayResId);
								String[] trackTypes = res.getStringArray(trackTypeArrayResId);
								expander.description = lowResPlaylist.description;
								expander.category = lowResPlaylist.category;
								expander.artwork = lowResPlaylist.artwork;
								expander.author = lowResPlaylist.author;
								highResPlaylist = expander.expand(fileNames, titles, descriptions, trackTypes).build();
							}
						}
					}
					// Checked before the result, so a cancellation during expand wins over a built
					// playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (highResPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// Notified with the expanded playlist, before currentPlaylist is replaced.
						AudioService.onPlaylistExpanded(highResPlaylist);
						if (highResPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(getPrefix() + "broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = highResPlaylist;
							broadcastIntent.putExtra("com.elrizo.AliaBhattSongs.PlaylistManager.extra.PLAYLIST_ID", highResPlaylist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
						// Saving runs after the PLAYLIST_EXPANDED broadcast, so the status goes
						// EXPANDED, then SAVING, then SAVED or ERROR_SAVING.
						if (doSave) savePlaylist(highResPlaylist, newFilename);
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// With no current playlist there is no id to send, so the error broadcast
					// carries neither id nor filename.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ((getPrefix() + "action.SAVE").equals(action)) {
				// savePlaylist sets SAVING again, or ERROR_SAVING when there is no playlist or
				// filename.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra("com.elrizo.AliaBhattSongs.PlaylistManager.extra.FILENAME"));
			} else if ((getPrefix() + "action.CANCEL").equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread when each intent arrives, before it is queued, so a cancel
		// reaches work that onHandleIntent is still doing. The CANCEL intent is still handed to
		// super and queued, and onHandleIntent then ignores it.
		if (intent != null && (getPrefix() + "action.CANCEL").equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			if (expander != null) {
				expander.cancel();
			}
			// Stopping the service leads to onDestroy, which repeats the loader and expander
			// cancellation checks.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
