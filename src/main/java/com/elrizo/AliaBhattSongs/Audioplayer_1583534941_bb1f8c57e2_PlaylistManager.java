/*
 * Runs playlist loading, expanding and saving on the worker thread of an IntentService, one
 * request at a time, and reports each outcome through local broadcasts. onHandleIntent dispatches
 * by action: loading reads a file through a PlaylistLoader and checks its age, expanding builds a
 * new playlist from string-array resources with a PlaylistExpander, and saving writes a playlist
 * through a PlaylistLoader. Every status change goes through setStatus, which also persists it to
 * shared preferences so the static query methods can read it from other components. The last
 * loaded or expanded playlist is kept in a static field that expanding and saving read. A cancel
 * request is caught in onStartCommand and flags the running loader or expander.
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

/*
 * Load, expand, or save a playlist, depending on the intent passed in:
 * - LOAD_PLAYLIST_ACTION
 * - EXPAND_PLAYLIST_ACTION
 * - SAVE_PLAYLIST_ACTION
 * 
 * Broadcasts the result, or an error broadcast carrying the status.
 */
public class Audioplayer_1583534941_bb1f8c57e2_PlaylistManager extends IntentService {
	// Intents
	public static final String LOAD_PLAYLIST_ACTION = "com.elrizo.AliaBhattSongs.Audioplayer_1583534941_bb1f8c57e2.PlaylistManager.action.LOAD";
	public static final String SAVE_PLAYLIST_ACTION = "com.elrizo.AliaBhattSongs.Audioplayer_1583534941_bb1f8c57e2.PlaylistManager.action.SAVE";
	public static final String EXPAND_PLAYLIST_ACTION = "com.elrizo.AliaBhattSongs.Audioplayer_1583534941_bb1f8c57e2.PlaylistManager.action.EXPAND";
	/**
	 * CANCEL_ACTION is acted on in onStartCommand rather than as queued work, so it can reach a
	 * request that is already running.
	 */
	public static final String CANCEL_ACTION = "com.elrizo.AliaBhattSongs.Audioplayer_1583534941_bb1f8c57e2.PlaylistManager.action.CANCEL";		
	
	// Intent parameters
	public static final String MAX_AGE_MILLISECS_PARAM = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.MAX_AGE_MILLISECS";	// long (for playlist refresh)
	public static final String FILENAME_PARAM = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.FILENAME";					// String
	public static final String PLAYLIST_PARAM = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.PLAYLIST_ID";
	// For media playlists
	// Resource IDs of the string arrays describing the tracks.
	public static final String MEDIA_PARAM = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.FILES_RES_ID"; // string array
	public static final String TRACK_TYPES_PARAM = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.TRACK_TYPES_RES_ID";	// string array
	public static final String TITLES_PARAM = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.TITLES_RES_ID"; // string array
	public static final String DESCRIPTIONS_PARAM = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.DESCRIPTIONS_RES_ID"; // string array
	/**
	 * Honoured only after a successful expansion, and only when the filename is not the empty
	 * string.
	 */
	public static final String SAVE_AFTER_EXPANDING_PARAM = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.SAVE_AFTER_EXPANDING";	// boolean
	
	// Broadcasts from this class 
	public static final String PLAYLIST_LOADED = "com.elrizo.AliaBhattSongs.Audioplayer_1583534941_bb1f8c57e2.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String PLAYLIST_NOT_LOADED = "com.elrizo.AliaBhattSongs.Audioplayer_1583534941_bb1f8c57e2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String PLAYLIST_EXPANDED = "com.elrizo.AliaBhattSongs.Audioplayer_1583534941_bb1f8c57e2.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String PLAYLIST_SAVED = "com.elrizo.AliaBhattSongs.Audioplayer_1583534941_bb1f8c57e2.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String PLAYLIST_ERROR = "com.elrizo.AliaBhattSongs.Audioplayer_1583534941_bb1f8c57e2.PlaylistManager.broadcast.ERROR";
	/**
	 * Carries PlaylistStatus.name() in error and not-loaded broadcasts.
	 */
	public static final String STATUS_PARAM = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.STATUS";

	/**
	 * Used only when a load intent lacks MAX_AGE_MILLISECS_PARAM; 1000 * 60 * 60 * 24 = 86,400,000
	 * ms.
	 */
	public static final long DEFAULT_MAX_AGE_MILLISECS = 1000L * 60 * 60 * 24; // 24 hours
		
	/**
	 * Static, so it outlives each service instance; load and expand results are stored here, and
	 * expand and save requests read it.
	 */
	private static Playlist currentPlaylist = null;

    /**
     * Mirrors the last value passed to setStatus; volatile because onDestroy reads it on the main
     * thread while onHandleIntent writes it on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Holds the loader of the latest load or save request, so onStartCommand and onDestroy can
	 * mark it cancelled from the main thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Only ever set, in onStartCommand; load and expand requests check it before reporting a
	 * result.
	 */
	private volatile boolean cancelled;
	/**
	 * Created in onCreate; every broadcast in this class goes through it.
	 */
	private LocalBroadcastManager broadcastManager;
	
    public Audioplayer_1583534941_bb1f8c57e2_PlaylistManager() {
        // The name labels the IntentService worker thread.
        super("Audioplayer_1583534941_bb1f8c57e2_PlaylistManager");
    }
    
    /**
     * The max age of 0 disables the staleness check in loadPlaylist, so the file is used however
     * old it is.
     */
    static Intent createLoadIntent(Context context, String filename) {
    	Intent intent = new Intent(LOAD_PLAYLIST_ACTION, null, context, Audioplayer_1583534941_bb1f8c57e2_PlaylistManager.class);
    	intent.putExtra(FILENAME_PARAM, filename);
    	intent.putExtra(MAX_AGE_MILLISECS_PARAM, 0L);
    	return intent;
    }

    /**
     * Returns the loaded playlist, or null when the file is missing, unreadable, cancelled or
     * stale; in each null case except cancellation the reason is left in status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {  		
		loader = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		
    	if (loader == null) {
    		return null;
    	} else {
    		try {
    			// Taken before open, so the time spent reading the file does not count toward the
    			// playlist's age.
    			long currentTimeMillisecs = System.currentTimeMillis();

    			// Throws FileNotFound or IOException
    			loader.open(this, filename);
    			if (!loader.isCancelled() && !loader.hasFailed()) {
    				// Check if we need to reload the playlist
    				long ageMillisecs = (currentTimeMillisecs - loader.timestamp);
    				// Example: with a max age of 86,400,000 ms and a timestamp 25 hours old, the
    				// age is 90,000,000 ms, which exceeds it, so STALE is set and null returned; a
    				// timestamp later than now gives a negative age and is handled the same way.
    				if (maxAgeMillisecs > 0L &&					// if max age is specified and
    					(ageMillisecs < 0L ||					// the playlist was created in the future or
    					ageMillisecs > maxAgeMillisecs)) {		// it's too old, 
    					// it has to be reloaded
    					setStatus(PlaylistStatus.STALE);
    					return playlist;
    				}
    				// Return the loaded playlist
    				playlist = loader.load(this);
    				setStatus(PlaylistStatus.FRESH);
    				
    				// Let AudioService know about the loaded playlist
   					AudioService.onPlaylistLoaded(playlist);
    			} else if (loader.hasFailed()) {
    				setStatus(PlaylistStatus.ERROR_LOADING);
    			}
    		} catch (FileNotFoundException e) {
    			// A missing file gets NOT_FOUND, distinct from ERROR_LOADING, so receivers of the
    			// not-loaded broadcast can tell the two apart.
    			setStatus(PlaylistStatus.NOT_FOUND);
    		} catch (IOException e) {
    			e.printStackTrace();
    			setStatus(PlaylistStatus.ERROR_LOADING);
    		}

    	}
		
		return playlist;
    }
    
    /**
     * Reads the persisted status rather than the instance field, so callers outside the running
     * service see the value last written by setStatus; with nothing stored it returns UNKNOWN.
     * Enum.valueOf throws IllegalArgumentException if the stored name matches no constant.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	SharedPreferences settings
    		= context.getSharedPreferences("com.elrizo.AliaBhattSongs.Audioplayer_1583534941_bb1f8c57e2.PlaylistManager", Context.MODE_PRIVATE);
    	if (settings != null &&
    		settings.contains("STATUS")) {
    		String statusName = settings.getString("STATUS", PlaylistStatus.UNKNOWN.name());
    		status = PlaylistStatus.valueOf(statusName);
    	}
    	return status;
    }
    
    /**
     * Common prefix of the action and broadcast names declared above.
     */
    static public String getActionPrefix() {
    	return "com.elrizo.AliaBhattSongs.Audioplayer_1583534941_bb1f8c57e2.PlaylistManager.";
    }
    
    /**
     * Replaces the shared playlist that expand and save requests work on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
    	currentPlaylist  = playlist;
    }
    
    /**
     * A null playlist or a null or empty filename fails with ERROR_SAVING and an error broadcast;
     * otherwise the outcome is SAVED or ERROR_SAVING after writing through a loader that wraps the
     * playlist.
     */
    private void savePlaylist(Playlist playlist, String filename) {
    	if (playlist == null ||
    		filename == null ||
    		"".equals(filename)) {
    		setStatus(PlaylistStatus.ERROR_SAVING);
    		broadcastError(filename, null);
    	} else {
			setStatus(PlaylistStatus.SAVING);

			// Stored in the shared loader field, so a cancel request can reach the save too;
			// onDestroy leaves it alone while status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
	    	if (loader == null) {
	    		return;
	    	}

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
    
    /**
     * The single path for status changes: the field feeds broadcasts and the persisted name feeds
     * getStatus.
     */
    private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		saveStatus("STATUS", newStatus);
    }
    
    private void broadcastPlaylistSaved(String filename) {
		Intent broadcastIntent = new Intent();
    	broadcastIntent.setAction(PLAYLIST_SAVED);
    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	broadcastIntent.putExtra(FILENAME_PARAM, filename);
    	broadcastManager.sendBroadcast(broadcastIntent);
    }
    
    /**
     * commit writes synchronously on the worker thread, so the stored value is current by the time
     * the following broadcast goes out.
     */
    private void saveStatus(String key, PlaylistStatus statusValue) {
		SharedPreferences settings
			= getSharedPreferences("com.elrizo.AliaBhattSongs.Audioplayer_1583534941_bb1f8c57e2.PlaylistManager", Context.MODE_PRIVATE);
		if (settings != null) {
		    SharedPreferences.Editor editor = settings.edit();
		    if (editor != null) {
		    	editor.putString(key, statusValue.name());
		    	editor.commit();
		    }
		}
    }
    
    /**
     * Attaches the current status name so receivers learn why the request ended; a null filename
     * or playlist name is left out of the intent.
     */
    private void broadcastError(String filename, String playlistName) {
		Intent broadcastIntent = new Intent();
    	broadcastIntent.setAction(PLAYLIST_ERROR);
    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	broadcastIntent.putExtra(STATUS_PARAM, status.name());
    	if (filename != null) broadcastIntent.putExtra(FILENAME_PARAM, filename);
    	if (playlistName != null) broadcastIntent.putExtra(PLAYLIST_PARAM, playlistName);
    	broadcastManager.sendBroadcast(broadcastIntent);
    }
    
    static Playlist getCurrentPlaylist() {
		return currentPlaylist;
    }
    
    /**
     * These checks read the persisted status, so they reflect the latest setStatus even when no
     * service instance is running.
     */
    static boolean isExpanding(ContextWrapper context) {
    	return (getStatus(context) == PlaylistStatus.EXPANDING);
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper context) {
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
		// Obtained here because the service's context is only usable once it has been created.
		broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
    	// Cancel an unfinished load, but not while saving
		if (status != PlaylistStatus.SAVING &&
			loader != null) {
			if (loader.isPending() ||
				loader.isRunning()) {
				// Setting the state directly marks the pending or running load as cancelled.
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		
    	// Abort an incomplete expansion session
    	if (expander != null &&
    		(expander.isPending() ||
			expander.isRunning())) {
    		expander.cancel();
    	}
    	
    	super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
		// Runs on the worker thread, one intent at a time, so load, expand and save requests never
		// overlap one another.
		if (intent != null) {
			final String action = intent.getAction();
			if (LOAD_PLAYLIST_ACTION.equals(action)) {
				// Persisted first, so isLoadingOrExpanding reports true for the whole load.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(FILENAME_PARAM);
				final long maxAgeMillisecs = intent.getLongExtra(MAX_AGE_MILLISECS_PARAM, DEFAULT_MAX_AGE_MILLISECS);				
				
				// A null or empty filename fails before any loader is created.
				if (filename == null ||
					"".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					
					return;
				}
				
				Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
				// Cancellation takes priority over a result: a playlist loaded before the cancel
				// arrived is neither made current nor broadcast as loaded.
				if (cancelled ||
					(loader != null && loader.isCancelled()) ||
					(expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else if (playlist != null) {
					// Broadcast the result
					if (playlist != null) {
						Intent broadcastIntent = new Intent();
				    	broadcastIntent.setAction(PLAYLIST_LOADED);
				    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				    	// The playlist becomes the shared current one before the broadcast, so
				    	// receivers can fetch it through getCurrentPlaylist.
				    	Audioplayer_1583534941_bb1f8c57e2_PlaylistManager.currentPlaylist = playlist;
				    	broadcastIntent.putExtra(FILENAME_PARAM, filename);
				    	broadcastIntent.putExtra(PLAYLIST_PARAM, playlist.id);
				    	broadcastManager.sendBroadcast(broadcastIntent);
					}
				} else {
					// Stale, missing and unreadable files end here, with the reason carried in
					// STATUS_PARAM.
					Intent broadcastIntent = new Intent();
			    	broadcastIntent.setAction(PLAYLIST_NOT_LOADED);
			    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			    	broadcastIntent.putExtra(STATUS_PARAM, status.name());
			    	broadcastIntent.putExtra(FILENAME_PARAM, filename);
			    	broadcastManager.sendBroadcast(broadcastIntent);
				}
			} else if (EXPAND_PLAYLIST_ACTION.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// Work on the playlist that is current when expanding starts
				Playlist originalPlaylist = currentPlaylist;
				if (originalPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					
					return;
				}
				
				Playlist playlist = null;
				// Kept so error broadcasts can name the playlist that was being expanded.
				String originalPlaylistName = originalPlaylist.id;
				
				// Extract expand parameters
				int filesResId = intent.getIntExtra(MEDIA_PARAM, 0);
				// A missing resource extra defaults to 0, which names no resource, so
				// getStringArray below would throw Resources.NotFoundException; all four IDs must
				// be supplied.
				int titlesResId = intent.getIntExtra(TITLES_PARAM, 0);
				int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_PARAM, 0);
				int trackTypesResId = intent.getIntExtra(TRACK_TYPES_PARAM, 0);

				String filename = intent.getStringExtra(FILENAME_PARAM);
				// A null filename still counts as not empty here; savePlaylist then rejects it
				// with ERROR_SAVING.
				final boolean saveAfterExpanding = 
					(!"".equals(filename) &&
					intent.getBooleanExtra(SAVE_AFTER_EXPANDING_PARAM, false));

				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, originalPlaylist.id);
					return;
				} else if (originalPlaylist != null) {
					Resources res = getResources();
					if (res != null) {
						// Start a new expansion session from the current playlist
						expander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.title);
			    		if (expander != null) {
							String[] idStrings = res.getStringArray(filesResId);
							String[] titleStrings = res.getStringArray(titlesResId);
							String[] descriptionStrings = res.getStringArray(descriptionsResId);
							String[] trackTypeStrings = res.getStringArray(trackTypesResId);
							
							// Copy the properties of the playlist we're expanding
			    			expander.author = originalPlaylist.author;
			    			expander.description = originalPlaylist.description;
			    			expander.category = originalPlaylist.category;
			    			expander.artwork = originalPlaylist.artwork;
			    			
			    			// Expand and assign to a new playlist object
			    			playlist = expander.expand(idStrings, titleStrings, descriptionStrings, trackTypeStrings).build();
			    		}
					}
				}
				
	    		// Checked after expand returns, so a cancel that arrives during expansion wins
	    		// over a playlist that was already built.
	    		if (expander == null ||
	    			!expander.isCancelled()) {
	    			if (playlist != null) {
	    				setStatus(PlaylistStatus.EXPANDED);
	    				
	    				// Let AudioService know about the expanded playlist
	    				AudioService.onPlaylistExpanded(playlist);
	    				
						// Broadcast the result
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
					    	broadcastIntent.setAction(PLAYLIST_EXPANDED);
					    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					    	// The expanded playlist replaces the shared one before receivers are
					    	// told of it.
					    	Audioplayer_1583534941_bb1f8c57e2_PlaylistManager.currentPlaylist = playlist;
					    	broadcastIntent.putExtra(PLAYLIST_PARAM, playlist.id);
					    	broadcastManager.sendBroadcast(broadcastIntent);
						}
	    				
	    				// Saving moves status from EXPANDED to SAVING and then to SAVED or
	    				// ERROR_SAVING, and sends its own broadcast.
	    				if (saveAfterExpanding) {
	    					savePlaylist(playlist, filename);
	    				}
	    			} else {
	    				setStatus(PlaylistStatus.ERROR_EXPANDING);
	    				broadcastError(null, originalPlaylistName);
	    			}
	    		} else {
	    			// Don't replace the original playlist
	    			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	    			broadcastError(null, originalPlaylistName);
	    		}
			} else if (SAVE_PLAYLIST_ACTION.equals(action)) {
				// Saves the shared current playlist; if none has been loaded or set, savePlaylist
				// ends in ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(FILENAME_PARAM);
				
				savePlaylist(currentPlaylist, filename);
			} else if (CANCEL_ACTION.equals(action)) {
				// Handled in onStartCommand()
			}
		}
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		// Called on the main thread for every start request before it is queued, which lets a
		// cancel reach work already running in onHandleIntent.
		if (intent != null) {
			final String action = intent.getAction();
			if (CANCEL_ACTION.equals(action)) {				
				cancelled = true;
				
				// Abort a load or save if one is in progress
	    		if (loader != null) {
	    			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	    		}

				// Abort an expansion session if one is in progress
	    		if (expander != null) {
	    			expander.cancel();
	    		}
				
				// Requests that the service stop, which leads to onDestroy cancelling anything
				// still pending or running.
				stopSelf();
			}
		}
    	// The cancel intent is still queued by the superclass; onHandleIntent takes no action on
    	// it.
    	return super.onStartCommand(intent, flags, startId);
    }
}
