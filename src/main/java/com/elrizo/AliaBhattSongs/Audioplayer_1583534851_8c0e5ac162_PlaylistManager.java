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

public class Audioplayer_1583534851_8c0e5ac162_PlaylistManager extends IntentService {
	/**
	 * Ends with a dot so the action and broadcast names below append straight to it, e.g.
	 * PACKAGE_NAME + "action.LOAD".
	 */
	public static final String PACKAGE_NAME = "com.elrizo.AliaBhattSongs.Audioplayer_1583534851_8c0e5ac162.PlaylistManager.";

	// API: Actions
	private static final String ACTION_LOAD = PACKAGE_NAME + "action.LOAD";
	private static final String ACTION_EXPAND = PACKAGE_NAME + "action.EXPAND";
	private static final String ACTION_SAVE = PACKAGE_NAME + "action.SAVE";
	private static final String ACTION_CANCEL = PACKAGE_NAME + "action.CANCEL";
	
	// API: Intent extras
	public static final String EXTRA_FILENAME = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	// API: Broadcast intent identifiers
	public static final String BROADCAST_PLAYLIST_LOADED = PACKAGE_NAME + "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = PACKAGE_NAME + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = PACKAGE_NAME + "broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = PACKAGE_NAME + "broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = PACKAGE_NAME + "broadcast.ERROR";
	
	// Intent extras
	public static final String EXTRA_STATUS = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.PLAYLIST_ID";

	// Miscellaneous
	public static final String PREFS_NAME = "com.elrizo.AliaBhattSongs.Audioplayer_1583534851_8c0e5ac162.PlaylistManager";
	public static final String KEY_STATUS = "STATUS";
	
	// Private data
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader fileLoader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;
	/**
	 * Set in onCreate, which runs before any intent is delivered, so the broadcasts below use it
	 * without a null check.
	 */
	private LocalBroadcastManager broadcastManager;

	// The currently loaded playlist
	private static Playlist currentPlaylist;
	
	// Constructor
	public Audioplayer_1583534851_8c0e5ac162_PlaylistManager() {
		super("Audioplayer_1583534851_8c0e5ac162_PlaylistManager");
	}

	// API: Intent factories
	// Factory method for an intent that loads a playlist file
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(
				ACTION_LOAD, null, context, Audioplayer_1583534851_8c0e5ac162_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		
		// A max age of zero disables the staleness check
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	// Private methods
	// Load a playlist from a file
	private Playlist loadPlaylist (String filename, long maxAge) {
		// Returns null on cancel, failure, staleness, a missing file or an I/O error. All but a
		// cancel leave the status at ERROR_LOADING, STALE or NOT_FOUND for the caller's
		// broadcast.
		PlaylistStatus loadStatus = PlaylistStatus.UNKNOWN;
		Playlist loadedPlaylist = null;
		fileLoader = new Playlist.PlaylistLoader();
		
		if (fileLoader != null) {
			try {
				long now = System.currentTimeMillis();
				fileLoader.open(this, filename);
				if (fileLoader.isCancelled() || fileLoader.hasFailed()) {
					if (fileLoader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
					return loadedPlaylist;
				}
				else {
					// Example: with maxAge 86,400,000 and a timestamp 90,000,000 ms before now,
					// age is 90,000,000 > maxAge, so the file is STALE. A negative age, from a
					// timestamp later than now, is also treated as stale.
					long age = now - fileLoader.timestamp;
					if (maxAge > 0L && (age < 0L || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
						return loadedPlaylist;
					}
				}
				
				// load() runs only after the staleness check passes, so a stale file is never
				// parsed.
				loadedPlaylist = fileLoader.load(this);
				setStatus(PlaylistStatus.FRESH);

				// Hand the loaded playlist to the audio service
				AudioService.onPlaylistLoaded(loadedPlaylist);
				return loadedPlaylist;
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so this catch must stay
				// first or it becomes unreachable.
				loadStatus = PlaylistStatus.NOT_FOUND;
			} catch (IOException e) {
				e.printStackTrace();
				loadStatus = PlaylistStatus.ERROR_LOADING;
			}
		
			setStatus(loadStatus);
		}
		
		return loadedPlaylist;
	}

	// Reads the status stored in the preferences
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		// Falls back to UNKNOWN when no status was ever written. valueOf throws
		// IllegalArgumentException for any string that is not a PlaylistStatus constant name;
		// writeStatusPref only writes name().
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = 
				contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		if (prefs != null && prefs.contains(KEY_STATUS))
			status = PlaylistStatus.valueOf(
							prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		
		return status;
	}

	// Prefix of this service's actions and broadcasts
	public static String getPackagePrefix() {
		return PACKAGE_NAME;
	}
	
	// Set the current playlist
	static void setCurrentPlaylist(Playlist playlist) {
		// Static, so the playlist outlives each service instance and is shared by all of them.
		currentPlaylist = playlist;
	}

	// Get the current playlist
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * These helpers read the persisted status, not the instance field, so code without the running
	 * service instance can query it.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	// Save the playlist to the given file and broadcast the result
	private void savePlaylist(Playlist playlist, String filename) {
		
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			
			// Storing the saver in fileLoader lets onDestroy see it; while status is SAVING,
			// onDestroy leaves it running.
			Playlist.PlaylistLoader saver = new Playlist.PlaylistLoader(playlist);
			this.fileLoader = saver;
			
			if (saver == null)
				return;
			
			try {
				saver.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved (filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Reached for a null playlist, a null or empty filename, or a failed save; the broadcast
		// filename may be null.
		setStatus (PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	// Update my status and current status in preferences
	private void setStatus(PlaylistStatus status) {
		this.status  = status;
		// commit() writes synchronously, so the stored status is current before the next step or
		// broadcast.
		writeStatusPref(KEY_STATUS, status);
	}
	
	// Broadcast that the playlist was saved
	private void broadcastSaved(String filename) {
        // Notify the sender the file is saved.
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
	}
	
	// Put status in preferences
	private void writeStatusPref(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(key, status.name());
				prefsEditor.commit();
			}
		}
	}

	// Broadcast an error message
	private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the current status, so setStatus must be called before broadcastError.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
        	intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
        	intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
		
	}
	
	// IntentService onCreate() method
	@Override
	public void onCreate() {
		super.onCreate();
		
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	// IntentService onDestroy() method
	@Override
	public void onDestroy() {
		
		// Cancel unless the loader is performing a save operation
		if (this.status != PlaylistStatus.SAVING && fileLoader != null)
			if (fileLoader.isPending() || fileLoader.isRunning())
				fileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		
		if (expander != null)
			if (expander.isPending() || expander.isRunning())
				expander.cancel();
		
		super.onDestroy();
	}
	// IntentService onHandleIntent() method
	@Override
	protected void  onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();

			// Load the playlist and broadcast
			// the newly loaded playlist
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				// Get extras; the default max age is one day
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The one-day default (24 × 60 × 60 × 1000 = 86,400,000 ms) applies only when the
				// extra is absent; createLoadIntent always sets 0.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
	            
				// Try to load the file
				Playlist playlist = null;
				if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAge);
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				// Cancellation check.
				// If no playlist was returned
				// It might be a result of the cancellation
				if (this.cancelled ||
					(fileLoader != null && fileLoader.isCancelled() || 
				     expander != null && expander.isCancelled())) {
					// Cancellation takes precedence: even a successfully loaded playlist is
					// discarded and reported as CANCELLED_LOADING.
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				// No playlist was loaded
				else if (playlist == null) {
					Intent savingIntent = new Intent();
					savingIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					savingIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Carries the status loadPlaylist left, such as STALE or NOT_FOUND, so
					// receivers can tell the reasons apart.
					savingIntent.putExtra(EXTRA_STATUS, status.name());
					savingIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(savingIntent);
					return;
				}
				
				// Else we should have a playlist so report success
				// Notify the sender the file is loaded.
				if (playlist != null) {
					Intent activityIntent = new Intent();
					activityIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					activityIntent.addCategory(Intent.CATEGORY_DEFAULT);

					// Make the playlist instance available
					// to other classes in the package via static
					// scope and broadcast its playlistId so that
					// listeners can decide whether to use this instance
					currentPlaylist = playlist;
					activityIntent.putExtra(EXTRA_FILENAME, filename);
					activityIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(activityIntent);
				}
			}
			
			// Expand the current playlist, broadcast the
			// expanded playlist and, if requested, save it
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// Get the current playlist or bail with an error
				Playlist srcPlaylist = null;  // The playlist to expand
				String srcPlaylistId = null;  // The current playlist ID
				// Expansion works on this local snapshot; later changes to currentPlaylist do not
				// affect it.
				if ((srcPlaylist = currentPlaylist) != null)
					srcPlaylistId = srcPlaylist.id;  // Source playlist
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

				// Retrieve an instance of the application resources to load
				// resource arrays
				Resources resources = getResources();

				// Get extras
				int filesResourceId =
						intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResourceId =
						intent.getIntExtra(EXTRA_TITLES_RES_ID , 0);
				int descriptionsResourceId =
						intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResourceId =
						intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename =
						intent.getStringExtra(EXTRA_FILENAME);
				// A null filename passes this test; savePlaylist then ends in ERROR_SAVING.
				boolean saveAfterExpanding =
						!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				// Try to expand the currently playing playlist
				Playlist playlist = null;
				
				// Cancellation check.
				if (this.cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, srcPlaylist.id);
					playlist = null;
					return;
				}
				else if (srcPlaylist != null && resources != null) {
					expander = new Playlist.PlaylistExpander(srcPlaylist.id, srcPlaylist.title);
					if (expander != null) {
						// Each id must name a string-array resource; 0, the default when an extra
						// is missing, is no valid id, and getStringArray throws
						// Resources.NotFoundException for it.
						String[] files = 
								resources.getStringArray(filesResourceId);
						String[] titles = 
								resources.getStringArray(titlesResourceId);
						String[] descriptions = 
								resources.getStringArray(descriptionsResourceId);
						String[] trackTypes = 
								resources.getStringArray(trackTypesResourceId);

						// Expand with the current properties
						Playlist.PlaylistExpander expander = this.expander; 
						expander.author = (srcPlaylist.author);
						expander.category = (srcPlaylist.category);
						expander.description = (srcPlaylist.description);
						expander.artwork = (srcPlaylist.artwork);
						playlist = expander.expand(files, titles, descriptions, trackTypes).build();
					}
				}

				// Cancellation check.
				// The expander was cancelled
				if (this.expander != null && this.expander.isCancelled()) {
					// Checked before the null result, so a cancel during expand() reports
					// CANCELLED_EXPANDING even if a playlist came back.
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, srcPlaylistId);
					return;
				}
				else if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, srcPlaylistId);
					return;
				}

				// Notify the sender the file is expanded.
				else {
					// Set before the broadcast so isExpanding and the other status readers already
					// see EXPANDED.
					setStatus(PlaylistStatus.EXPANDED);

					// Notify the audio service
					AudioService.onPlaylistExpanded(playlist);

					if (playlist != null) {
						Intent activityIntent =
								new Intent();
						activityIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						activityIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
						// Make the playlist instance available
						// to other classes in the package via static
						// scope and broadcast its playlistId so that
						// listeners can decide whether to use this instance
						currentPlaylist = playlist; 
						activityIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(activityIntent);
					}

					// Optionally, save the newly expanded playlist
					if (saveAfterExpanding)
						savePlaylist(playlist, filename);
				}
			}

			// Save the expanded playlist
			else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again itself; a null currentPlaylist or a missing
				// filename ends in ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				
				savePlaylist(playlist, filename);
			}

			// Cancel loading, saving or expanding the playlist
			else if (ACTION_CANCEL.equals(action)) {
		
				// Cancellation is handled in onStartCommand()
			}
		}
		// IntentService automatically calls stopSelf()
	}

	// IntentService onStartCommand() method
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// This runs on the main thread as soon as the intent arrives, so a cancel takes
				// effect while an earlier intent is still being handled on the worker thread.
				this.cancelled = true;
					
				// Cancellation will occur in the main processing method
				// If within this context there's a loader or an expander
				// cancel it
				if (fileLoader != null)
					fileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null)
					expander.cancel();
				
				// Also stop the service
				stopSelf();
			}
		}

		// super queues every intent, CANCEL included; onHandleIntent then does nothing for it.
		return super.onStartCommand(intent, flags, startId);
	}
}
