/*
 * An IntentService that loads, expands and saves playlists one intent at a time on its worker
 * thread, and reports each outcome through local broadcasts. onHandleIntent dispatches LOAD,
 * EXPAND and SAVE. A load or expand that succeeds stores its result in a static field, which later
 * EXPAND and SAVE intents read. Every status change goes through setStatus, which also writes it
 * to private shared preferences so readStatus and its helpers can query it from other components.
 * Cancel requests arrive in onStartCommand on the main thread and reach the worker through
 * volatile fields.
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

public class Audioplayer_1583535138_f1d07a165f_PlaylistManager extends IntentService {
  private static final String ACTION_PREFIX = "com.elrizo.AliaBhattSongs.Audioplayer_1583535138_f1d07a165f.PlaylistManager.";

  private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";

  private static final String EXTRA_PREFIX = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.";

  static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";

  static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

  private LocalBroadcastManager broadcastManager;

  /**
   * Set only by a cancel request and never reset, so every later LOAD or EXPAND queued to this
   * service instance also ends as cancelled. SAVE does not check it.
   */
  private volatile boolean cancelled;

  /**
   * In-memory copy of the status. The persisted copy in shared preferences is what readStatus
   * returns to other components.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  /**
   * The job currently running, kept in fields so onStartCommand and onDestroy can cancel it from
   * the main thread. savePlaylist reuses loader for saving.
   */
  private volatile Playlist.PlaylistLoader loader = null;
  private volatile Playlist.PlaylistExpander expander = null;

  /**
   * Static, so it outlives this service instance. A successful load or expand sets it, and so does
   * setCurrentPlaylist. EXPAND and SAVE read it.
   */
  private static Playlist currentPlaylist = null;

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  public Audioplayer_1583535138_f1d07a165f_PlaylistManager() {
    super("Audioplayer_1583535138_f1d07a165f_PlaylistManager");
  }

  @Override
  public void onCreate() {
    super.onCreate();
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    // Stop a running load, but let a save finish
    if (status != PlaylistStatus.SAVING && (loader != null) && (loader.isPending() || loader.isRunning())) {
      loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if ((expander != null) && (expander.isPending() || expander.isRunning())) {
      expander.cancel();
    }
    super.onDestroy();
  }

  /**
   * Cancel is handled here because this runs on the main thread while onHandleIntent may be busy.
   * super still queues the intent, so onHandleIntent later receives ACTION_CANCEL and ignores it.
   */
  @Override
  public int onStartCommand(final Intent intent, int flags, int startId) {
    if (intent != null) {
      final String action = intent.getAction();

      if (ACTION_CANCEL.equals(action)) {
        cancelled = true;
        if (loader != null) {
          loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null) {
          expander.cancel();
        }
        stopSelf();
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  protected void onHandleIntent(Intent intent) {

    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_LOAD.equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        Playlist playlist = null;
        final String playlistFile = intent.getStringExtra(EXTRA_FILENAME);
        // Defaults to one day
        final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                                         86400000L);
        // A null or empty filename skips loading and reports ERROR_LOADING.
        if ((playlistFile != null) && !"".equals(playlistFile)) {
          playlist = loadPlaylist(playlistFile, maxAgeMillisecs);
          // A cancel during the load discards even a playlist that loaded in full. This check also
          // covers loadPlaylist returning null on cancel without setting a status.
          if (cancelled || ((loader != null) && loader.isCancelled())
              || ((expander != null) && expander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(playlistFile, null);
            return;
          }

          if (playlist != null) {
            if (playlist != null) {
              final Intent broadcastIntent = new Intent();
              broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

              Audioplayer_1583535138_f1d07a165f_PlaylistManager.currentPlaylist = playlist;
              broadcastIntent.putExtra(EXTRA_FILENAME, playlistFile);
              broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
              broadcastManager.sendBroadcast(broadcastIntent);
            }
          } else {
            // loadPlaylist has already set STALE, NOT_FOUND or ERROR_LOADING. That status is sent
            // so receivers can tell why nothing loaded.
            final Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
            broadcastIntent.putExtra(EXTRA_FILENAME, playlistFile);
            broadcastManager.sendBroadcast(broadcastIntent);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(playlistFile, null);
        }
      } else if (ACTION_EXPAND.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        // Each id names a string array resource. A missing extra yields 0, which is not a valid
        // resource id.
        final int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
        final int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
        final int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        final int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
        final String playlistFile = intent.getStringExtra(EXTRA_FILENAME);
        // Only an empty filename is excluded here. With a null filename and the flag set,
        // saveAfter is true, and savePlaylist then reports ERROR_SAVING after a successful expand.
        final boolean saveAfter = !"".equals(playlistFile)
                                  && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

        // Expands whatever the static field holds, normally the result of an earlier LOAD. If it
        // is null, the error broadcast carries neither a filename nor an id.
        final Playlist unexpandedPlaylist = getCurrentPlaylist();
        if (unexpandedPlaylist == null) {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
          return;
        }
        // The id is captured so the error broadcasts below can still name the playlist after
        // expansion.
        final String playlistId = unexpandedPlaylist.id;
        Playlist playlist = null;

        if (cancelled) {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, unexpandedPlaylist.id);
          return;
        } else if (unexpandedPlaylist != null) {
          final Resources resources = getResources();
          if (resources != null) {
            // The expander gets the unexpanded playlist's id, title and metadata, and expand takes
            // four arrays read from resources.
            expander = new Playlist.PlaylistExpander(unexpandedPlaylist.id,
                                                     unexpandedPlaylist.title);
            if (expander != null) {
              final String[] files = resources.getStringArray(filesId);
              final String[] titles = resources.getStringArray(titlesId);
              final String[] descriptions = resources.getStringArray(descriptionsId);
              final String[] trackTypes = resources.getStringArray(trackTypesId);
              expander.author = unexpandedPlaylist.author;
              expander.artwork = unexpandedPlaylist.artwork;
              expander.description = unexpandedPlaylist.description;
              expander.category = unexpandedPlaylist.category;
              playlist = expander.expand(files, titles, descriptions, trackTypes).build();
            }
          }
        }
        // expander.cancel() from onStartCommand or onDestroy can land while expand runs, so this
        // check comes before the result is used.
        if ((expander != null) && expander.isCancelled()) {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlistId);
          return;
        } else if (playlist != null) {
          setStatus(PlaylistStatus.EXPANDED);

          // AudioService receives the expanded playlist, before currentPlaylist is replaced.
          AudioService.onPlaylistExpanded(playlist);

          if (playlist != null) {
            final Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

            // The expanded playlist replaces the unexpanded one for later EXPAND and SAVE intents.
            Audioplayer_1583535138_f1d07a165f_PlaylistManager.currentPlaylist = playlist;
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(broadcastIntent);
          }
          // Saving overwrites the EXPANDED status with SAVED or ERROR_SAVING.
          if (saveAfter) {
            savePlaylist(playlist, playlistFile);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, playlistId);
        }
      } else if (ACTION_SAVE.equals(action)) {
        setStatus(PlaylistStatus.SAVING);
        // Saves whatever the last load, expand or setCurrentPlaylist stored there.
        final Playlist playlistToSave = getCurrentPlaylist();
        final String playlistFile = intent.getStringExtra(EXTRA_FILENAME);
        savePlaylist(playlistToSave, playlistFile);
      } else if (ACTION_CANCEL.equals(action)) {
        // Cancelling is handled in onStartCommand
      }
    }
  }

  /**
   * A null playlist or a null or empty filename reports ERROR_SAVING at once. Otherwise the
   * playlist is wrapped in a new loader stored in the field, and the status is set to SAVING so
   * onDestroy leaves it running. Success broadcasts PLAYLIST_SAVED, and an IOException broadcasts
   * an error.
   */
  private void savePlaylist(Playlist playlist, String playlistFile) {
    if ((playlist == null) || playlistFile == null || "".equals(playlistFile)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(playlistFile, null);
      return;
    }
    setStatus(PlaylistStatus.SAVING);
    loader = new Playlist.PlaylistLoader(playlist);
    if (loader != null) {
      try {
        loader.save(this, playlistFile);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(playlistFile);
      } catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(playlistFile, null);
      }
    }
  }

  /**
   * Returns null when the load is cancelled, fails, is stale, finds no file or hits an
   * IOException. All but a cancel set their own status.
   */
  private Playlist loadPlaylist(String playlistFile, long maxAgeMillisecs) {
    Playlist playlist = null;
    loader = new Playlist.PlaylistLoader();
    if (loader != null) {
      try {
        // The time is taken before open, so the age below is measured from when the load began.
        long startTime = System.currentTimeMillis();
        loader.open(this, playlistFile);
        if (loader.isCancelled() || loader.hasFailed()) {
          if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
          return null;
        }
        // The age is the start time minus the timestamp the loader reports after open. Example:
        // with the one-day limit of 86400000 ms, a timestamp 90000000 ms before the start gives
        // 90000000 > 86400000, so the result is STALE.
        long elapsedTimeMillisecs = startTime - loader.timestamp;
        // A maxAge of zero or less turns the check off. A negative age, meaning a timestamp after
        // the start, also counts as stale.
        if ((maxAgeMillisecs > 0)
            && ((elapsedTimeMillisecs < 0) || (elapsedTimeMillisecs > maxAgeMillisecs))) {
          setStatus(PlaylistStatus.STALE);
          return null;
        } else {
          playlist = loader.load(this);
          setStatus(PlaylistStatus.FRESH);

          // AudioService is told on the worker thread before onHandleIntent checks for cancel or
          // sets the static playlist.
          AudioService.onPlaylistLoaded(playlist);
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

  /**
   * commit writes synchronously, so a readStatus call made after setStatus returns sees the new
   * value.
   */
  private void saveStatus(String key, PlaylistStatus value) {
    final String sharedPrefsName = "com.elrizo.AliaBhattSongs.Audioplayer_1583535138_f1d07a165f.PlaylistManager";
    SharedPreferences sharedPreferences = null;
    sharedPreferences = getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE);
    if (sharedPreferences != null) {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      if (editor != null) {
        editor.putString(key, value.name());
        editor.commit();
      }
    }
  }

  /**
   * Every error carries the current status name. The filename and id are added only when non-null,
   * so receivers must handle their absence.
   */
  private void broadcastError(String playlistFile, String playlistId) {
    final Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(BROADCAST_ERROR);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
    if (playlistFile != null) {
      broadcastIntent.putExtra(EXTRA_FILENAME, playlistFile);
    }
    if (playlistId != null) {
      broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    broadcastManager.sendBroadcast(broadcastIntent);
  }

  private void broadcastPlaylistSaved(String playlistFile) {
    final Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra(EXTRA_FILENAME, playlistFile);
    broadcastManager.sendBroadcast(broadcastIntent);
  }

  /**
   * Updates both the in-memory field and the persisted copy.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    saveStatus("STATUS", status);
  }

  public static String getActionPrefix() {
    return ACTION_PREFIX;
  }

  static void setCurrentPlaylist(Playlist playlist) {
    Audioplayer_1583535138_f1d07a165f_PlaylistManager.currentPlaylist = playlist;
  }

  /**
   * Returns UNKNOWN until a status has been saved. Otherwise it turns the stored enum name back
   * into the constant with valueOf.
   */
  static PlaylistStatus readStatus(ContextWrapper context) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    final SharedPreferences sharedPreferences = context.getSharedPreferences("com.elrizo.AliaBhattSongs.Audioplayer_1583535138_f1d07a165f.PlaylistManager",
                                                                             Context.MODE_PRIVATE);
    if ((sharedPreferences != null) && sharedPreferences.contains("STATUS")) {
      status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS",
                                                                  PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }

  /**
   * EXPANDING counts as loading here.
   */
  static boolean isLoading(ContextWrapper context) {
    final PlaylistStatus status = readStatus(context);
    return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
  }

  /**
   * EXPANDING also counts as saving here, even though an expand saves only when asked to.
   */
  static boolean isSaving(ContextWrapper context) {
    final PlaylistStatus status = readStatus(context);
    return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
  }

  static boolean isExpanding(ContextWrapper context) {
    final PlaylistStatus status = readStatus(context);
    return status == PlaylistStatus.EXPANDING;
  }

  /**
   * A max age of 0 turns the staleness check off, unlike the one-day default used when the extra
   * is absent.
   */
  static Intent newLoadIntent(Context context, String playlistFile) {
    final Intent intent = new Intent(ACTION_LOAD, null, context,
                                     Audioplayer_1583535138_f1d07a165f_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, playlistFile);
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }

  static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";

  static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";

  static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";

  static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";

  static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

  private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

  private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

  private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

  static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

  private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";

  private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";

  private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";

  private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

  private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

  private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";

  private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
}
