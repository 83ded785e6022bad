/*
 * Runs playlist loading, expansion and saving as queued background jobs, each chosen by an intent
 * action, and reports each outcome through local broadcasts. Each job records its progress as a
 * PlaylistStatus in a field and in private SharedPreferences, so the static getStatus and is*
 * helpers can query it from any context. A successful load or expand replaces the static
 * currentPlaylist, which later expand and save jobs read, and an expand can chain into a save.
 * Cancellation arrives through onStartCommand on the main thread, and the worker sees it through
 * the volatile fields and the loader and expander states.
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

public class Audioplayer_1583535118_a71ecda00a_PlaylistManager extends IntentService
{
	static final String PREFIX = "com.elrizo.AliaBhattSongs.Audioplayer_1583535118_a71ecda00a.PlaylistManager.";
	static final String PREFS_NAME = "com.elrizo.AliaBhattSongs.Audioplayer_1583535118_a71ecda00a.PlaylistManager";
	
	public static final String ACTION_LOAD = "com.elrizo.AliaBhattSongs.Audioplayer_1583535118_a71ecda00a.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.elrizo.AliaBhattSongs.Audioplayer_1583535118_a71ecda00a.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.elrizo.AliaBhattSongs.Audioplayer_1583535118_a71ecda00a.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.elrizo.AliaBhattSongs.Audioplayer_1583535118_a71ecda00a.PlaylistManager.action.CANCEL";
	
	public static final String BROADCAST_PLAYLIST_LOADED = "com.elrizo.AliaBhattSongs.Audioplayer_1583535118_a71ecda00a.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.elrizo.AliaBhattSongs.Audioplayer_1583535118_a71ecda00a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.elrizo.AliaBhattSongs.Audioplayer_1583535118_a71ecda00a.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.elrizo.AliaBhattSongs.Audioplayer_1583535118_a71ecda00a.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = "com.elrizo.AliaBhattSongs.Audioplayer_1583535118_a71ecda00a.PlaylistManager.broadcast.ERROR";
	
	public static final String EXTRA_FILENAME = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_STATUS = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_FILES_RES_ID = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * Age limit of 24 hours (86,400,000 ms), used only when a load intent carries no
	 * EXTRA_MAX_AGE_MILLISECS.
	 */
	static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;
	
	/**
	 * These are written on the worker thread and read by onStartCommand and onDestroy on the main
	 * thread, hence volatile; each job replaces the previous loader or expander.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Shared by all instances and callers: set by successful loads and expands or by
	 * setCurrentPlaylist, and read as the input of ACTION_EXPAND and ACTION_SAVE.
	 */
	private static Playlist currentPlaylist;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by ACTION_CANCEL in onStartCommand and checked after a load and before an expansion.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcaster;
	
	public Audioplayer_1583535118_a71ecda00a_PlaylistManager()
	{
		super("Audioplayer_1583535118_a71ecda00a_PlaylistManager");
	}
	
	/**
	 * A max age of 0 makes loadPlaylist skip the staleness check, so a saved playlist of any age
	 * is accepted.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent intent;
		
		intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1583535118_a71ecda00a_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}	
		
	/**
	 * Opens the file to read its timestamp, then loads the body only if the file is young enough.
	 * Returns null whenever nothing was loaded and leaves the reason in status: STALE, NOT_FOUND
	 * or ERROR_LOADING; if the loader was cancelled without failing, the status is left unchanged
	 * and the caller's cancel check reports it.
	 */
	private Playlist loadPlaylist(String filename, long maxAged)
	{
		Playlist playlist; 
		long now;
		long age;
		
		playlist = null;
		
		loader = new Playlist.PlaylistLoader();
		
		if (loader != null)
		{
			try
			{
				// Taken before opening, so the age is measured from the moment the load started.
				now = System.currentTimeMillis();
				loader.open(this, filename);				
			
				if (!loader.isCancelled() && !loader.hasFailed())
				{
					age = now - loader.timestamp;
				
					// A non-positive maxAged disables the check. Otherwise, with maxAged 86400000,
					// a file timestamped 90000000 ms ago gives STALE, and a timestamp later than
					// now gives a negative age, which is also STALE.
					if (maxAged > 0L && (age < 0L || age > maxAged))
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						playlist = loader.load(this);
						setStatus(PlaylistStatus.FRESH);
						
						// AudioService is told before onHandleIntent checks for cancellation and
						// before currentPlaylist is updated.
						AudioService.onPlaylistLoaded(playlist);
					}
				}
				else if (loader.hasFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e) 
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) 
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}	
		}
		
		return playlist;
	}
	
	/**
	 * Returns the last status written by setStatus, or UNKNOWN when none was ever stored. A stored
	 * name that matches no PlaylistStatus constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(ContextWrapper context)
	{
		String statusName;
		SharedPreferences prefs;
		PlaylistStatus status;
		
		status = PlaylistStatus.UNKNOWN;
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		if (prefs != null && prefs.contains("STATUS"))
		{
			statusName = prefs.getString("STATUS", status.name());
			status = PlaylistStatus.valueOf(statusName);
		}
		
		return status;
	}
	
	public static String getPrefix()
	{
		return PREFIX;
	}
	
	static void setCurrentPlaylist(Playlist playlist)
	{
		Audioplayer_1583535118_a71ecda00a_PlaylistManager.currentPlaylist = playlist;
	}
	
	/**
	 * Writes playlist to filename through a loader built around it. Success sets SAVED and
	 * broadcasts BROADCAST_PLAYLIST_SAVED; a null playlist, a null or empty filename, or an
	 * IOException falls through to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			
			if (loader == null)
			{
				return;
			}
			
			try
			{
				loader.save(this, filename);	
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				return;	
			} 
			catch (IOException e) 
			{ 
				e.printStackTrace();
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * Keeps the field and the persisted copy in step, so code in this instance and the static
	 * getStatus readers agree.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		putStatus("STATUS", status);
	}
	
	private void broadcastSaved(String filename)
	{
		Intent intent;

		intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}
	
	private void putStatus(String name, PlaylistStatus status)
	{
		SharedPreferences prefs;
		SharedPreferences.Editor editor;
		
		prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		if (prefs != null)
		{
			editor = prefs.edit();
		
			if (editor != null)
			{
				editor.putString(name, status.name());
				// commit writes synchronously on the calling thread, so the status is stored
				// before any broadcast that follows.
				editor.commit();
			}
		}
	}
	
	/**
	 * EXTRA_STATUS is taken from the status field, so callers must call setStatus first; filename
	 * and playlistId are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent intent;

		intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		
		if (filename != null)
		{
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		
		if (playlistId != null)
		{
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		
		broadcaster.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	static boolean isExpanding(ContextWrapper context)
	{
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		// Must exist before any intent is handled, because every broadcast helper uses it.
		broadcaster = LocalBroadcastManager.getInstance(this); 
	}
	
	@Override
	public void onDestroy()
	{
		// While SAVING, the loader is left alone; otherwise a pending or running loader is marked
		// CANCELLED. A pending or running expander is cancelled whatever the status.
		if (this.status != PlaylistStatus.SAVING)
		{
			if (this.loader != null && (this.loader.isPending() || this.loader.isRunning()))
			{
				this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		
		if (this.expander != null && (this.expander.isPending() || this.expander.isRunning()))
		{
			this.expander.cancel();
		}
		
		super.onDestroy();
	}
	
	/**
	 * Runs on the IntentService worker thread, one intent at a time in arrival order; a missing
	 * intent or an unrecognised action does nothing.
	 */
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		String action;
		String filename;
		String playlistId;
		long maxAged;
		Playlist playlist;
		Intent playlistLoaded;
		Intent playlistNotLoaded;
		int filesResId;
		int titlesResId;
		int descriptionsResId;
		int trackTypesResId;
		boolean expand;
		boolean save;
		Resources resources;
		String[] files;
		String[] titles;
		String[] descriptions;
		String[] trackTypes;
		Playlist plist;
		
		if (intent != null)
		{
			action = intent.getAction();
			
			if (ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				
				filename = intent.getStringExtra(EXTRA_FILENAME);
				// A missing extra falls back to the 24-hour default, while createLoadIntent always
				// supplies 0.
				maxAged = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);	
				
				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				playlist = loadPlaylist(filename, maxAged);
				
				// Checked after the load returns, so a cancel that arrives mid-load turns any
				// result, even a loaded playlist, into CANCELLED_LOADING.
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
				{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				if (playlist != null)
				{
					if (playlist != null)
					{
						playlistLoaded  = new Intent();
						playlistLoaded.setAction(BROADCAST_PLAYLIST_LOADED);
						playlistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
						// currentPlaylist is replaced only after a successful, uncancelled load.
						currentPlaylist = playlist;
						playlistLoaded.putExtra(EXTRA_FILENAME, filename);
						playlistLoaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcaster.sendBroadcast(playlistLoaded);	
					}
				}
				else
				{
					playlistNotLoaded  = new Intent();
					playlistNotLoaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					playlistNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
					// Carries the reason left by loadPlaylist, such as STALE or NOT_FOUND.
					playlistNotLoaded.putExtra(EXTRA_STATUS, status.name());
					playlistNotLoaded.putExtra(EXTRA_FILENAME, filename);
					broadcaster.sendBroadcast(playlistNotLoaded);			
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion works on whatever currentPlaylist holds, so a load or
				// setCurrentPlaylist must come first; with none, the branch reports
				// ERROR_EXPANDING with no playlist id.
				playlist = currentPlaylist;
				
				if (playlist != null)
				{
					plist = null;
					playlistId = playlist.id;
					
					// A missing resource id defaults to 0, which getStringArray rejects with
					// Resources.NotFoundException, so all four extras are required.
					filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					expand = !"".equals(filename);
					// Saving after expansion needs EXTRA_SAVE_AFTER_EXPANDING and reuses the same
					// filename; savePlaylist rejects a null or empty name with ERROR_SAVING.
					save = expand && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					}
					else if (playlist != null)
					{
						resources = getResources();
						
						if (resources != null)
						{
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							
							if (expander != null)
							{
								files = resources.getStringArray(filesResId);
								titles = resources.getStringArray(titlesResId);
								descriptions = resources.getStringArray(descriptionsResId);
								trackTypes = resources.getStringArray(trackTypesResId);
								// The expander is constructed with only the id and title, so the
								// remaining metadata is copied over before expanding.
								expander.author = playlist.author;
								expander.artwork = playlist.artwork;
								expander.description = playlist.description;
								expander.category = playlist.category;
								plist = expander.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					
					// Catches a cancel that arrived while expand ran on this thread.
					if (expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}
					
					if (plist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the expanded playlist before currentPlaylist is
						// replaced and before the broadcast goes out.
						AudioService.onPlaylistExpanded(plist);
						
						if (plist != null)
						{
							playlistLoaded  = new Intent();
							playlistLoaded.setAction(BROADCAST_PLAYLIST_EXPANDED);
							playlistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = plist;
							playlistLoaded.putExtra(EXTRA_PLAYLIST_ID, plist.id);
							broadcaster.sendBroadcast(playlistLoaded);	
						}
						
						if (save)
						{
							// The save runs after the expanded broadcast, so listeners see
							// BROADCAST_PLAYLIST_EXPANDED before the saved or error broadcast.
							savePlaylist(plist, filename);
						}
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}					
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				// Saves the shared currentPlaylist; if it is null, savePlaylist reports
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// Cancelling is handled in onStartCommand.
			}
		}
	}
	
	/**
	 * Runs on the main thread when an intent arrives, before it is queued, so a cancel reaches a
	 * job already running on the worker. Every intent, ACTION_CANCEL included, is still passed to
	 * super and queued.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		String action;
		
		if (intent != null)
		{
			action = intent.getAction();
			
			if (ACTION_CANCEL.equals(action))
			{
				cancelled = true;
			
				if (this.loader != null)
				{
					this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				
				if (this.expander != null)
				{
					this.expander.cancel();
				}
				
				// Stopping the service triggers onDestroy, which repeats the cancellation for
				// anything still pending or running.
				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

}
