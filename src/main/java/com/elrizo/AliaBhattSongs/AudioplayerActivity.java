/*
 * Base screen that joins the playlist managers, the audio cache service and the player. onCreate
 * registers local receivers for playlist and cache broadcasts, binds AudioCacheService and only
 * then starts the manager's load; a missing playlist turns into an expand-and-save request built
 * from the subclass's array ids. Track rows call playTrack, showTrackInfo and toggleOffline, and
 * results come back through helper objects and broadcasts that change shared fields and then call
 * refreshViews, which redraws everything from those fields. The track-info reader is guarded by
 * its Thread identity, so only the latest request may report.
 */
package com.elrizo.AliaBhattSongs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;

/**
 * The audio player screen: lists its playlist (loaded by its playlist manager, or expanded from
 * its string arrays and saved on first run), plays a tapped track, shows a track's tags, and
 * downloads or deletes a track for offline play through {@link AudioCacheService}. Each screen
 * extends it with its manager, playlist file and id, and string arrays, and may create its own
 * helper classes.
 */
public abstract class AudioplayerActivity extends Activity {

	/**
	 * How long dialog 3 may wait for a track's tags before the failure runnable runs.
	 */
	static final long TRACK_INFO_TIMEOUT_MILLIS = 10000;

	private static final String EXTRA_PREFIX = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.";

	/**
	 * What dialog 2 shows; trackInfoReady once the fields belong to the requested track.
	 */
	String infoTitle = "";
	String infoArtist = "";
	String infoAlbum = "";
	String infoGenre = "";
	String infoYear = "";
	String infoComment = "";
	String infoPath = "";
	String infoDescription = "";
	/**
	 * Keeps refreshViews from writing a previous track's fields into dialog 2.
	 */
	boolean trackInfoReady;
	/**
	 * Why the last tapped track could not be played (statuses -1 and -3), shown on the screen.
	 */
	String errorMessage;

	final String playlistId;
	final String playlistFile;
	/**
	 * Kept in constructor order (files, titles, descriptions, track types), the order the expand
	 * request reads them by index.
	 */
	private final int[] arrayIds;

	Playlist playlist;
	/**
	 * Title of the track last sent to AudioService; the status line shows it unless errorMessage
	 * is set.
	 */
	String nowPlaying;
	/**
	 * Null until the binding connects and again after it drops; the methods that use it check for
	 * that first.
	 */
	AudioCacheService cacheService;
	/**
	 * Kept so that the expand request goes to the same manager component as the load.
	 */
	private Intent loadIntent;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Runnable trackInfoTimeout;
	private Thread trackInfoReader;
	private TextView statusView;
	private AlertDialog trackInfoDialog;
	private final TrackAdapter adapter = new TrackAdapter();

	private final BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The manager could not read the file. The current playlist becomes an empty one with
			// the screen's title, and the manager is asked to build it from the string arrays and
			// save it to playlistFile.
			if (intent.getAction().endsWith(".PLAYLIST_NOT_LOADED")) {
				setCurrentPlaylist(new Playlist(playlistId, String.valueOf(getTitle())));
				Intent expand = new Intent(getActionPrefix() + "action.EXPAND")
						.setComponent(loadIntent.getComponent())
						.putExtra(EXTRA_PREFIX + "FILES_RES_ID", arrayIds[0])
						.putExtra(EXTRA_PREFIX + "TITLES_RES_ID", arrayIds[1])
						.putExtra(EXTRA_PREFIX + "DESCRIPTIONS_RES_ID", arrayIds[2])
						.putExtra(EXTRA_PREFIX + "TRACK_TYPES_RES_ID", arrayIds[3])
						.putExtra(EXTRA_PREFIX + "FILENAME", playlistFile)
						.putExtra(EXTRA_PREFIX + "SAVE_AFTER_EXPANDING", true);
				startService(expand);
			} else {
				// Both a load and an expansion leave their result in the manager's current
				// playlist, so the screen reads it from there.
				playlist = getCurrentPlaylist();
				refreshViews();
			}
		}
	};

	private final BroadcastReceiver cacheReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().endsWith(".ERROR")) {
				String message = intent.getStringExtra("com.elrizo.AliaBhattSongs.extra.ERROR_MESSAGE");
				// An error without a message is ignored entirely, with no redraw.
				if (message == null || message.isEmpty()) return;
				errorMessage = message;
			}
			// DOWNLOADED, DELETED, ALREADY_IN_CACHE and STATUS_CHANGE only trigger a redraw, which
			// updates each row's offline label.
			refreshViews();
		}
	};

	private final ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		@SuppressWarnings("unchecked")
		public void onServiceConnected(ComponentName name, IBinder binder) {
			cacheService = ((ServiceBinder<AudioCacheService>) binder).getService();
			// Each screen uses its own cache file named after its class; a subclass named Songs
			// uses Songs.cache.
			cacheService.setCurrentFileAndCache(getClass().getSimpleName() + ".cache");
			refreshViews();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheService = null;
		}
	};

	protected AudioplayerActivity(String playlistId, String playlistFile, int filesResId,
			int titlesResId, int descriptionsResId, int trackTypesResId) {
		this.playlistId = playlistId;
		this.playlistFile = playlistFile;
		this.arrayIds = new int[] {filesResId, titlesResId, descriptionsResId, trackTypesResId};
	}

	/**
	 * The screen's playlist manager, through its own static helpers.
	 */
	protected abstract Intent createLoadIntent(String fileName);

	protected abstract void setCurrentPlaylist(Playlist playlist);

	protected abstract Playlist getCurrentPlaylist();

	/**
	 * The helper classes the screen creates; these are the base's own.
	 */
	protected PlaybackSource.PlaybackListener createPlaybackListener(AudioItem item) {
		return new DefaultPlaybackListener(this, item);
	}

	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new DefaultTrackInfoCallback(this, item);
	}

	protected Runnable createTrackInfoFallback(AudioItem item) {
		return new DefaultTrackInfoFallback(this, item);
	}

	protected Runnable createTrackInfoFailure() {
		return new DefaultTrackInfoFailure(this);
	}

	/**
	 * The prefix of the actions and broadcasts of the screen's playlist manager.
	 */
	String getActionPrefix() {
		// A subclass named Songs gets com.elrizo.AliaBhattSongs.Songs.PlaylistManager., to which
		// action.EXPAND or broadcast.PLAYLIST_LOADED is appended.
		return "com.elrizo.AliaBhattSongs." + getClass().getSimpleName() + ".PlaylistManager.";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audioplayer);
		statusView = findViewById(R.id.status);
		// made here, as the support library's own resources are not part of the app's
		RecyclerView tracks = new RecyclerView(this);
		tracks.setId(R.id.tracks);
		((LinearLayout) findViewById(R.id.screen)).addView(tracks,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		tracks.setLayoutManager(new ColumnGridLayoutManager(this, 1));
		tracks.setAdapter(adapter);

		IntentFilter playlistFilter = new IntentFilter(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
		playlistFilter.addAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
		playlistFilter.addAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
		playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(this).registerReceiver(playlistReceiver, playlistFilter);
		IntentFilter cacheFilter = new IntentFilter("com.elrizo.AliaBhattSongs.AudioCache.broadcast.DOWNLOADED");
		cacheFilter.addAction("com.elrizo.AliaBhattSongs.AudioCache.broadcast.DELETED");
		cacheFilter.addAction("com.elrizo.AliaBhattSongs.AudioCache.broadcast.ALREADY_IN_CACHE");
		cacheFilter.addAction("com.elrizo.AliaBhattSongs.AudioCache.broadcast.STATUS_CHANGE");
		cacheFilter.addAction("com.elrizo.AliaBhattSongs.AudioCache.broadcast.ERROR");
		cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(this).registerReceiver(cacheReceiver, cacheFilter);

		bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		// Started only after both receivers are registered, so an immediate PLAYLIST_LOADED or
		// PLAYLIST_NOT_LOADED is still received.
		loadIntent = createLoadIntent(playlistFile);
		startService(loadIntent);
	}

	@Override
	protected void onDestroy() {
		// The timeout is removed and the reader released first, so a result that is still posted
		// finds no matching reader and returns.
		stopTrackInfoTimeout(this);
		releaseTrackInfoReader(this);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(cacheReceiver);
		unbindService(cacheConnection);
		super.onDestroy();
	}

	/**
	 * Resolves the track and plays it through {@link #play}; a track that cannot be played
	 * leaves the reason in errorMessage, which the screen shows.
	 */
	void playTrack(final AudioItem item) {
		errorMessage = null;
		// Created before resolving so that the screen's own listener gets every result and status;
		// the wrapper adds a redraw after each status.
		final PlaybackSource.PlaybackListener listener = createPlaybackListener(item);
		new PlaybackSource(this, cacheService).resolve(item, new PlaybackSource.PlaybackListener() {
			@Override
			public void onResult(MediaItem mediaItem) {
				listener.onResult(mediaItem);
			}

			@Override
			public void onStatus(String message, int status) {
				listener.onStatus(message, status);
				refreshViews();
			}
		});
	}

	/**
	 * Shows dialog 3 while the track's own tags are read, then the screen's track info callback
	 * fills dialog 2; the fallback runs for track types without tags, the failure runnable when
	 * the file cannot be read or the read times out.
	 */
	void showTrackInfo(AudioItem item) {
		stopTrackInfoTimeout(this);
		releaseTrackInfoReader(this);
		// Cleared before the new request, so a redraw cannot push the old track's text into the
		// new dialog.
		trackInfoReady = false;
		// dialog 2 is made anew for each track, with that track's fields
		removeDialog(2);
		showDialog(3);
		// Types without tags skip the thread and the timeout; the fallback runs later on the main
		// thread.
		if (!TrackInfoReader.hasTags(item.trackType)) {
			handler.post(createTrackInfoFallback(item));
			return;
		}
		final TrackInfoCallback callback = createTrackInfoCallback(item);
		final Runnable failure = createTrackInfoFailure();
		final String uri = getTrackUri(item);
		trackInfoTimeout = new Runnable() {
			@Override
			public void run() {
				releaseTrackInfoReader(AudioplayerActivity.this);
				failure.run();
			}
		};
		// If the read has not answered within 10 seconds, the reader is released and the failure
		// runnable runs; the reader's late result is then dropped.
		handler.postDelayed(trackInfoTimeout, TRACK_INFO_TIMEOUT_MILLIS);
		trackInfoReader = new Thread(new Runnable() {
			@Override
			public void run() {
				// Captured so that the posted result can check it is still the current reader.
				final Thread reader = Thread.currentThread();
				TrackInfo info = null;
				boolean failed = false;
				try {
					// Runs off the main thread. Whatever this call does when interrupted, once the
					// reader is released its result is discarded by the identity check below.
					info = TrackInfoReader.read(uri);
				} catch (IOException e) {
					failed = true;
				}
				final TrackInfo result = info;
				final boolean readFailed = failed;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// a reader that was released (timeout, another request) reports nothing
						if (trackInfoReader != reader) return;
						if (readFailed) {
							// A failed read takes the timeout path at once (release the reader,
							// run the failure), then the delayed copy is cancelled so the failure
							// does not run twice.
							trackInfoTimeout.run();
							stopTrackInfoTimeout(AudioplayerActivity.this);
						} else {
							callback.onTrackInfo(result);
						}
					}
				});
			}
		});
		trackInfoReader.start();
	}

	/**
	 * The track's cached file when the audio cache has it, else its URL on the media host.
	 */
	String getTrackUri(AudioItem item) {
		String url = PlaybackSource.getTrackUrl(this, item);
		Uri cached = new PlaybackSource(this, cacheService).getCachedUri(url);
		return cached != null ? cached.toString() : url;
	}

	/**
	 * Downloads the track for offline play, cancels its running download, or deletes its cached
	 * file.
	 */
	void toggleOffline(AudioItem item) {
		if (cacheService == null) return;
		String url = PlaybackSource.getTrackUrl(this, item);
		int state = getOfflineState(url);
		// A queued or downloading track is cancelled in the service directly, with no start
		// command.
		if (state == R.string.cancel_download) {
			cacheService.cancelDownload(url);
			return;
		}
		// Otherwise the label picks the action: delete when the track is cached, download when it
		// is not.
		String action = state == R.string.delete_offline ? "DELETE" : "DOWNLOAD";
		startService(new Intent("com.elrizo.AliaBhattSongs.AudioCache.action." + action, null, this,
				AudioCacheService.class).putExtra("com.elrizo.AliaBhattSongs.extra.FROM_URI", url));
	}

	/**
	 * @return what the track's offline button does, as its label
	 */
	int getOfflineState(String url) {
		// Before the service binds, every track offers saving offline.
		if (cacheService == null) return R.string.save_offline;
		CacheItem.Status status = cacheService.getCacheItem(url).status;
		if (status == CacheItem.Status.QUEUED || status == CacheItem.Status.DOWNLOADING) {
			return R.string.cancel_download;
		}
		return cacheService.isCached(url) ? R.string.delete_offline : R.string.save_offline;
	}

	void refreshViews() {
		if (statusView == null) return;
		((TextView) findViewById(R.id.playlist_title)).setText(playlist != null ? playlist.title : "");
		// errorMessage takes priority over the now-playing line; with neither set, the line is
		// empty.
		statusView.setText(errorMessage != null ? errorMessage
				: nowPlaying != null ? getString(R.string.now_playing, nowPlaying) : "");
		// Updates an open dialog 2 in place once its fields belong to the requested track.
		if (trackInfoReady && trackInfoDialog != null) trackInfoDialog.setMessage(getTrackInfoText());
		adapter.notifyDataSetChanged();
	}

	String getTrackInfoText() {
		return getString(R.string.track_info, infoTitle, infoArtist, infoAlbum, infoGenre, infoYear,
				infoComment, infoPath, infoDescription);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Called once per id until removeDialog, so dialog 3 is built once and reused, while
		// dialog 2 is rebuilt after each removeDialog(2).
		if (id == 3) {
			return new AlertDialog.Builder(this).setMessage(R.string.reading_track_info).create();
		}
		if (id == 2) {
			trackInfoDialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_title)
					.setMessage(getTrackInfoText()).setPositiveButton(android.R.string.ok, null).create();
			return trackInfoDialog;
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Plays the resolved track through {@link AudioService}.
	 */
	static void play(AudioplayerActivity screen, AudioItem item, MediaItem mediaItem) {
		// Clears any earlier error so that the now-playing line shows.
		screen.errorMessage = null;
		screen.nowPlaying = item.title;
		// The media item's URI becomes the intent data, which AudioService requires before it
		// plays; the title goes along as EXTRA_TITLE.
		screen.startService(new Intent(AudioService.ACTION_PLAY, mediaItem.uri, screen, AudioService.class)
				.putExtra(AudioService.EXTRA_TITLE, mediaItem.title));
		screen.refreshViews();
	}

	/**
	 * Stops the pending track-info timeout.
	 */
	static void stopTrackInfoTimeout(AudioplayerActivity screen) {
		if (screen.trackInfoTimeout != null) screen.handler.removeCallbacks(screen.trackInfoTimeout);
	}

	/**
	 * Releases the track-info reader; a result it still posts is dropped.
	 */
	static void releaseTrackInfoReader(AudioplayerActivity screen) {
		// Interrupting only signals the thread; setting the field to null is what makes its posted
		// result fail the identity check.
		if (screen.trackInfoReader != null) screen.trackInfoReader.interrupt();
		screen.trackInfoReader = null;
	}

	/**
	 * Refreshes the screen's views.
	 */
	static void refreshViews(AudioplayerActivity screen) {
		screen.refreshViews();
	}

	final class TrackAdapter extends RecyclerView.Adapter<TrackAdapter.Holder> {

		final class Holder extends RecyclerView.ViewHolder {
			final TextView title;
			final Button info;
			final Button offline;

			Holder(View view) {
				super(view);
				title = view.findViewById(R.id.track_title);
				info = view.findViewById(R.id.track_info);
				offline = view.findViewById(R.id.track_offline);
			}
		}

		@Override
		public int getItemCount() {
			// Zero rows until a playlist arrives.
			return playlist == null ? 0 : playlist.tracks.size();
		}

		@Override
		public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new Holder(LayoutInflater.from(parent.getContext())
					.inflate(R.layout.track_item, parent, false));
		}

		@Override
		public void onBindViewHolder(Holder holder, int position) {
			// Listeners are set on every bind, so a recycled row acts on the track it now shows.
			final AudioItem item = playlist.tracks.get(position);
			holder.title.setText(item.title);
			// The offline label is recomputed from the cache service on each bind, which is why
			// refreshViews redraws every row.
			holder.offline.setText(getOfflineState(PlaybackSource.getTrackUrl(AudioplayerActivity.this, item)));
			holder.title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playTrack(item);
				}
			});
			holder.info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTrackInfo(item);
				}
			});
			holder.offline.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleOffline(item);
				}
			});
		}
	}
}
