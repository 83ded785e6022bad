/*
 * Binds the AudioplayerActivity base to one playlist's data and also supplies its own playback
 * listener and track-info handlers. The constructor passes two name strings and four array
 * resource ids, while the load request and the current playlist go through
 * AudioplayerPlaylistManager's static methods. Each factory builds a new object per call around
 * this activity and, where one is given, the item.
 */
package com.elrizo.AliaBhattSongs;

import android.content.Intent;

/**
 * Audio player screen 1583534806; its playlist is kept by AudioplayerPlaylistManager.
 */
public class Audioplayer_1583534806_6f972a3fd7 extends AudioplayerActivity {

	public Audioplayer_1583534806_6f972a3fd7() {
		super("playlist_1583534806", "Audioplayer_1583534806_6f972a3fd7.playlist",
				R.array.files_1583534806, R.array.titles_1583534806,
				R.array.descriptions_1583534806, R.array.track_types_1583534806);
	}

	@Override
	protected Intent createLoadIntent(String fileName) {
		return AudioplayerPlaylistManager.loadIntent(this, fileName);
	}

	@Override
	protected void setCurrentPlaylist(Playlist playlist) {
		AudioplayerPlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	protected Playlist getCurrentPlaylist() {
		return AudioplayerPlaylistManager.getCurrentPlaylist();
	}

	@Override
	protected PlaybackSource.PlaybackListener createPlaybackListener(AudioItem item) {
		return new Audioplayer_1583534806_6f972a3fd7_PlaybackListener(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Audioplayer_1583534806_6f972a3fd7_TrackInfoCallback(this, item);
	}

	@Override
	protected Runnable createTrackInfoFallback(AudioItem item) {
		// The fallback fills dialog 2 from the item alone, while the failure task only shows a
		// toast.
		return new Audioplayer_1583534806_6f972a3fd7_TrackInfoFallback(this, item);
	}

	@Override
	protected Runnable createTrackInfoFailure() {
		return new Audioplayer_1583534806_6f972a3fd7_TrackInfoFailure(this);
	}
}
