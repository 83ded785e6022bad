/*
 * Plays a single track per start. Each start command releases any current player, then builds a
 * new MediaPlayer only for ACTION_PLAY with a data URI and lets it prepare asynchronously. The
 * player's callbacks end the service when the track finishes or fails, and every other start stops
 * the service at once. The static playlist field is only stored here.
 */
package com.elrizo.AliaBhattSongs;

import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;

/**
 * The service that plays the tracks: ACTION_PLAY plays the intent's URI (a cached file or the
 * track's URL), ACTION_STOP stops. The playlist managers tell it of each playlist they load or
 * expand; it keeps the last one as the playlist it plays from.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	static final String ACTION_PLAY = "com.elrizo.AliaBhattSongs.AudioService.action.PLAY";
	static final String ACTION_STOP = "com.elrizo.AliaBhattSongs.AudioService.action.STOP";
	static final String EXTRA_TITLE = "com.elrizo.AliaBhattSongs.AudioService.extra.TITLE";

	/** The playlist the tracks are played from; set by the playlist managers' threads. */
	static volatile Playlist playlist;

	/** The player of the track now playing, null when none plays. */
	MediaPlayer player;

	static void onPlaylistLoaded(Playlist loaded) {
		playlist = loaded;
	}

	static void onPlaylistExpanded(Playlist expanded) {
		playlist = expanded;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Releasing first makes any new start, STOP included, end the current track.
		release();
		if (intent != null && ACTION_PLAY.equals(intent.getAction()) && intent.getData() != null) {
			player = new MediaPlayer();
			player.setAudioAttributes(new AudioAttributes.Builder()
					.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);
			try {
				player.setDataSource(this, intent.getData());
				// prepareAsync keeps stream preparation off the main thread; playback begins in
				// onPrepared.
				player.prepareAsync();
				return START_NOT_STICKY;
			} catch (IOException | RuntimeException e) {
				Log.w("AudioService", "cannot play " + intent.getData(), e);
				release();
			}
		}
		// Reached for STOP, a null intent, a missing URI or a failed setup.
		stopSelf();
		return START_NOT_STICKY;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		release();
		stopSelf();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		release();
		stopSelf();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	@Override
	public void onDestroy() {
		release();
		super.onDestroy();
	}

	private void release() {
		if (player != null) player.release();
		// Setting the field to null after release makes repeated calls harmless.
		player = null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
