/*
 * Loads, expands and saves playlists on the IntentService worker thread, driven by LOAD, EXPAND,
 * SAVE and CANCEL intents. Each step records a PlaylistStatus through setStatus, both in the
 * volatile status field and in shared preferences, so other components can query it with
 * readStatus and the is... helpers. Results go out as local broadcasts carrying the file name, the
 * playlist id or the status. The static currentPlaylist is shared state: LOAD sets it, EXPAND
 * reads and replaces it, and SAVE writes it to a file. CANCEL is caught in onStartCommand on the
 * main thread, which flags cancellation and stops any active loader or expander.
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

public class Audioplayer_1583534979_ee44817245_PlaylistManager
  extends IntentService
{
  /**
   * Static, so it outlives a single service instance and is shared with callers of
   * getCurrentPlaylist and setCurrentPlaylist.
   */
  private static Playlist currentPlaylist;
  /**
   * These three are volatile because onStartCommand and onDestroy write them on the main thread
   * while onHandleIntent reads them on the worker thread.
   */
  private volatile boolean cancelled;
  private volatile Playlist.PlaylistExpander expander;
  private volatile Playlist.PlaylistLoader loader;
  private LocalBroadcastManager broadcastManager;
  /**
   * broadcastError reads this field for its STATUS extra, so each path calls setStatus before
   * broadcasting.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  
  public Audioplayer_1583534979_ee44817245_PlaylistManager()
  {
    super("Audioplayer_1583534979_ee44817245_PlaylistManager");
  }
  
  /**
   * The max age of 0 turns off the age check in loadPlaylist, which only applies a positive limit.
   * The one-day default in onHandleIntent is used only when the extra is absent.
   */
  static Intent createLoadIntent(Context paramContext, String paramString)
  {
    Intent localIntent = new Intent("com.elrizo.AliaBhattSongs.Audioplayer_1583534979_ee44817245.PlaylistManager.action.LOAD", null, paramContext, Audioplayer_1583534979_ee44817245_PlaylistManager.class);
    localIntent.putExtra("com.elrizo.AliaBhattSongs.PlaylistManager.extra.FILENAME", paramString);
    localIntent.putExtra("com.elrizo.AliaBhattSongs.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return localIntent;
  }
  
  private Playlist loadPlaylist(String fileName, long maxAgeMillisecs)
  {
    Playlist localPlaylist = null;
    loader = new Playlist.PlaylistLoader();
    if (loader != null)
    {
      PlaylistStatus localPlaylistStatus;
      try
      {
        // The time is taken before open, so the age is measured from the start of the load.
        long now = System.currentTimeMillis();
        loader.open(this, fileName);
        if ((!loader.isCancelled()) && (!loader.hasFailed()))
        {
          // Example: with a max age of 86,400,000 and a file stamped 90,000,000 ms before now, age
          // exceeds the limit and the result is STALE without parsing.
          long age = now - loader.timestamp;
          // A positive max age rejects files that are too old or dated in the future
          if ((maxAgeMillisecs > 0L) && ((age < 0L) || (age > maxAgeMillisecs)))
          {
            setStatus(PlaylistStatus.STALE);
            return localPlaylist;
          }
          // The body is parsed only after the age check passes.
          localPlaylist = loader.load(this);
          setStatus(PlaylistStatus.FRESH);
          // AudioService is told before onHandleIntent stores the playlist and broadcasts
          // PLAYLIST_LOADED.
          AudioService.onPlaylistLoaded(localPlaylist);
        }
        // A failed loader is ERROR_LOADING; a cancelled one is left to the caller.
        else if (loader.hasFailed())
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
        // When the loader was cancelled, null comes back with the status still LOADING;
        // onHandleIntent then records CANCELLED_LOADING.
        return localPlaylist;
      }
      catch (FileNotFoundException localFileNotFoundException)
      {
        // Both exception paths set a status and fall through to return null.
        localPlaylistStatus = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
        localPlaylistStatus = PlaylistStatus.ERROR_LOADING;
      }
      setStatus(localPlaylistStatus);
    }
    return localPlaylist;
  }
  
  /**
   * Reads the persisted status, so it answers even when no service instance is running. It gives
   * UNKNOWN when nothing has been stored. Enum.valueOf throws if the stored string is not a
   * constant name.
   */
  static PlaylistStatus readStatus(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences localSharedPreferences = paramContextWrapper.getSharedPreferences("com.elrizo.AliaBhattSongs.Audioplayer_1583534979_ee44817245.PlaylistManager", 0);
    if ((localSharedPreferences != null) && (localSharedPreferences.contains("STATUS"))) {
      return PlaylistStatus.valueOf(localSharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return localPlaylistStatus;
  }
  
  /**
   * A null or empty file name, or a null playlist, gives ERROR_SAVING and an ERROR broadcast, with
   * no FILENAME extra when the name is null.
   */
  private void savePlaylist(Playlist paramPlaylist, String paramString)
  {
    if ((paramPlaylist == null) || (paramString == null) || ("".equals(paramString)))
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(paramString, null);
      return;
    }
    // With SAVING set, onDestroy leaves this loader running so the write is not marked cancelled.
    setStatus(PlaylistStatus.SAVING);
    // Stored in the shared field, so a CANCEL in onStartCommand can still mark this save loader
    // cancelled.
    loader = new Playlist.PlaylistLoader(paramPlaylist);
    if (loader == null) {
      return;
    }
    try
    {
      loader.save(this, paramString);
      setStatus(PlaylistStatus.SAVED);
      broadcastPlaylistSaved(paramString);
      return;
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(paramString, null);
    }
  }
  
  /**
   * Both copies are updated together. Because saveStatus commits synchronously, readStatus sees
   * the new value once this returns.
   */
  private void setStatus(PlaylistStatus paramPlaylistStatus)
  {
    status = paramPlaylistStatus;
    saveStatus("STATUS", paramPlaylistStatus);
  }
  
  /**
   * Matches the action names, the broadcast names and the preferences name. Extra keys use the
   * shorter "com.elrizo.AliaBhattSongs.PlaylistManager.extra." prefix.
   */
  public static String getPrefix()
  {
    return "com.elrizo.AliaBhattSongs.Audioplayer_1583534979_ee44817245.PlaylistManager.";
  }
  
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  static void setCurrentPlaylist(Playlist paramPlaylist)
  {
    currentPlaylist = paramPlaylist;
  }
  
  /**
   * The three checks below read the persisted status, not the field, so they work from any
   * ContextWrapper.
   */
  static boolean isExpanding(ContextWrapper paramContextWrapper)
  {
    return readStatus(paramContextWrapper) == PlaylistStatus.EXPANDING;
  }
  
  static boolean isLoadingOrExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = readStatus(paramContextWrapper);
    return (localPlaylistStatus == PlaylistStatus.LOADING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }
  
  static boolean isSavingOrExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = readStatus(paramContextWrapper);
    return (localPlaylistStatus == PlaylistStatus.SAVING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }
  
  /**
   * Extras for a null file name or id are left out, so receivers must check for their presence.
   */
  private void broadcastError(String fileName, String playlistId)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.elrizo.AliaBhattSongs.Audioplayer_1583534979_ee44817245.PlaylistManager.broadcast.ERROR");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.elrizo.AliaBhattSongs.PlaylistManager.extra.STATUS", status.name());
    if (fileName != null) {
      localIntent.putExtra("com.elrizo.AliaBhattSongs.PlaylistManager.extra.FILENAME", fileName);
    }
    if (playlistId != null) {
      localIntent.putExtra("com.elrizo.AliaBhattSongs.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    broadcastManager.sendBroadcast(localIntent);
  }
  
  private void broadcastPlaylistSaved(String paramString)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.elrizo.AliaBhattSongs.Audioplayer_1583534979_ee44817245.PlaylistManager.broadcast.PLAYLIST_SAVED");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.elrizo.AliaBhattSongs.PlaylistManager.extra.FILENAME", paramString);
    broadcastManager.sendBroadcast(localIntent);
  }
  
  /**
   * Uses the same preferences file as readStatus, in private mode 0. setStatus always passes the
   * key "STATUS".
   */
  private void saveStatus(String paramString, PlaylistStatus paramPlaylistStatus)
  {
    SharedPreferences localSharedPreferences = getSharedPreferences("com.elrizo.AliaBhattSongs.Audioplayer_1583534979_ee44817245.PlaylistManager", 0);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putString(paramString, paramPlaylistStatus.name());
        localEditor.commit();
      }
    }
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    // Must run before any broadcast. onCreate comes before onStartCommand queues the first intent.
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // A running save is left to finish. A running expansion is still cancelled.
    if (status != PlaylistStatus.SAVING) {
      if ((loader != null) && ((loader.isRunning()) || (loader.isPending()))) {
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
    }
    if ((expander != null) && ((expander.isRunning()) || (expander.isPending()))) {
      expander.cancel();
    }
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent paramIntent)
  {
    // A null intent does nothing.
    if (paramIntent != null)
    {
      String action = paramIntent.getAction();
      if ("com.elrizo.AliaBhattSongs.Audioplayer_1583534979_ee44817245.PlaylistManager.action.LOAD".equals(action))
      {
        // LOADING is set before the file name is checked, so an empty name goes from LOADING to
        // ERROR_LOADING.
        setStatus(PlaylistStatus.LOADING);
        String fileName = paramIntent.getStringExtra("com.elrizo.AliaBhattSongs.PlaylistManager.extra.FILENAME");
        // defaults to one day
        long maxAgeMillisecs = paramIntent.getLongExtra("com.elrizo.AliaBhattSongs.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if ((fileName != null) && (!"".equals(fileName)))
        {
          Playlist localPlaylist = loadPlaylist(fileName, maxAgeMillisecs);
          // Any of three signals counts as cancellation: the CANCEL flag, a cancelled loader, or a
          // cancelled expander, which may be left over from an earlier EXPAND in this instance.
          if ((!cancelled) && ((loader == null) || (!loader.isCancelled())) && ((expander == null) || (!expander.isCancelled())))
          {
            if (localPlaylist != null)
            {
              if (localPlaylist != null)
              {
                Intent localIntent1 = new Intent();
                localIntent1.setAction("com.elrizo.AliaBhattSongs.Audioplayer_1583534979_ee44817245.PlaylistManager.broadcast.PLAYLIST_LOADED");
                localIntent1.addCategory("android.intent.category.DEFAULT");
                // currentPlaylist is set before the broadcast, so receivers calling
                // getCurrentPlaylist see the new playlist.
                currentPlaylist = localPlaylist;
                localIntent1.putExtra("com.elrizo.AliaBhattSongs.PlaylistManager.extra.FILENAME", fileName);
                localIntent1.putExtra("com.elrizo.AliaBhattSongs.PlaylistManager.extra.PLAYLIST_ID", localPlaylist.id);
                broadcastManager.sendBroadcast(localIntent1);
              }
              return;
            }
            // This branch means loadPlaylist returned null without being cancelled.
            Intent localIntent2 = new Intent();
            localIntent2.setAction("com.elrizo.AliaBhattSongs.Audioplayer_1583534979_ee44817245.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            localIntent2.addCategory("android.intent.category.DEFAULT");
            // The status here is NOT_FOUND, STALE or ERROR_LOADING.
            localIntent2.putExtra("com.elrizo.AliaBhattSongs.PlaylistManager.extra.STATUS", status.name());
            localIntent2.putExtra("com.elrizo.AliaBhattSongs.PlaylistManager.extra.FILENAME", fileName);
            broadcastManager.sendBroadcast(localIntent2);
            return;
          }
          // On cancellation, receivers get an ERROR broadcast whose STATUS is CANCELLED_LOADING.
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(fileName, null);
          return;
        }
        // Reached when the file name is null or empty.
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(fileName, null);
        return;
      }
      if ("com.elrizo.AliaBhattSongs.Audioplayer_1583534979_ee44817245.PlaylistManager.action.EXPAND".equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        Playlist current = currentPlaylist;
        if (current != null)
        {
          String playlistId = current.id;
          boolean saveAfterExpanding = false;
          // The four ids name parallel string-array resources that are handed to expand together.
          int filesResId = paramIntent.getIntExtra("com.elrizo.AliaBhattSongs.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResId = paramIntent.getIntExtra("com.elrizo.AliaBhattSongs.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionsResId = paramIntent.getIntExtra("com.elrizo.AliaBhattSongs.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypesResId = paramIntent.getIntExtra("com.elrizo.AliaBhattSongs.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String fileName = paramIntent.getStringExtra("com.elrizo.AliaBhattSongs.PlaylistManager.extra.FILENAME");
          // A null file name passes this check; savePlaylist later rejects it with ERROR_SAVING.
          if ((!"".equals(fileName)) && (paramIntent.getBooleanExtra("com.elrizo.AliaBhattSongs.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))) {
            saveAfterExpanding = true;
          }
          Playlist expanded;
          // The cancelled flag is never cleared in this instance, so every EXPAND queued after a
          // CANCEL stops here.
          if (cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, current.id);
            return;
          }
          else if (current != null)
          {
            Resources localResources = getResources();
            if (localResources != null)
            {
              // The expander is kept in the field so that CANCEL or onDestroy can cancel it while
              // expand runs.
              expander = new Playlist.PlaylistExpander(current.id, current.title);
              if (expander != null)
              {
                String[] files = localResources.getStringArray(filesResId);
                String[] titles = localResources.getStringArray(titlesResId);
                String[] descriptions = localResources.getStringArray(descriptionsResId);
                String[] trackTypes = localResources.getStringArray(trackTypesResId);
                Playlist.PlaylistExpander localPlaylistExpander = expander;
                // Metadata is copied from the current playlist, while the tracks come from the
                // resource arrays.
                localPlaylistExpander.description = current.description;
                localPlaylistExpander.artwork = current.artwork;
                localPlaylistExpander.author = current.author;
                localPlaylistExpander.category = current.category;
                expanded = localPlaylistExpander.expand(files, titles, descriptions, trackTypes).build();
              }
              else
              {
                expanded = null;
              }
            }
            else
            {
              expanded = null;
            }
          }
          else
          {
            expanded = null;
          }
          // Cancellation is checked after expand returns, so a cancelled expansion is discarded
          // even when it produced a result.
          if ((expander != null) && (expander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
            return;
          }
          if (expanded != null)
          {
            setStatus(PlaylistStatus.EXPANDED);
            // AudioService receives the expanded playlist, before currentPlaylist is
            // replaced.
            AudioService.onPlaylistExpanded(expanded);
            if (expanded != null)
            {
              Intent localIntent3 = new Intent();
              localIntent3.setAction("com.elrizo.AliaBhattSongs.Audioplayer_1583534979_ee44817245.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              localIntent3.addCategory("android.intent.category.DEFAULT");
              // The playlist is replaced before the broadcast, as in LOAD.
              currentPlaylist = expanded;
              localIntent3.putExtra("com.elrizo.AliaBhattSongs.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
              broadcastManager.sendBroadcast(localIntent3);
            }
            if (saveAfterExpanding)
            {
              // The status then moves past EXPANDED to SAVING, then to SAVED or ERROR_SAVING.
              savePlaylist(expanded, fileName);
              return;
            }
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
          return;
        }
        // Reached when no playlist has been loaded or set yet.
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      if ("com.elrizo.AliaBhattSongs.Audioplayer_1583534979_ee44817245.PlaylistManager.action.SAVE".equals(action))
      {
        // Saves whatever currentPlaylist holds. A null playlist gives ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(currentPlaylist, paramIntent.getStringExtra("com.elrizo.AliaBhattSongs.PlaylistManager.extra.FILENAME"));
        return;
      }
      if ("com.elrizo.AliaBhattSongs.Audioplayer_1583534979_ee44817245.PlaylistManager.action.CANCEL".equals(action)) {
        // cancellation is handled in onStartCommand
      }
    }
  }
  
  /**
   * Runs on the main thread, before the worker thread takes the intent, so CANCEL takes effect
   * while an earlier intent is still being handled. stopSelf leads to onDestroy, which cancels the
   * loader and expander again. The CANCEL intent is still queued through super, and onHandleIntent
   * ignores it.
   */
  @Override
  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
  {
    if ((paramIntent != null) && ("com.elrizo.AliaBhattSongs.Audioplayer_1583534979_ee44817245.PlaylistManager.action.CANCEL".equals(paramIntent.getAction())))
    {
      cancelled = true;
      if (loader != null) {
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if (expander != null) {
        expander.cancel();
      }
      stopSelf();
    }
    return super.onStartCommand(paramIntent, paramInt1, paramInt2);
  }
}
