/*
 * Binds the AudioplayerActivity base to one playlist's data, with its own playback listener and
 * track-info handlers. The constructor passes two name strings and four array resource ids, and
 * every factory returns a new object built around this activity and, where given, the item.
 * Loading and the current playlist go through this screen's playlist manager service.
 */
package com.elrizo.AliaBhattSongs;

import android.content.Intent;

/**
 * Audio player screen 1583534960; its playlist is kept by Audioplayer_1583534960_08ed3b988e_PlaylistManager.
 */
public class Audioplayer_1583534960_08ed3b988e extends AudioplayerActivity {

	public Audioplayer_1583534960_08ed3b988e() {
		super("playlist_1583534960", "Audioplayer_1583534960_08ed3b988e.playlist",
				R.array.files_1583534960, R.array.titles_1583534960,
				R.array.descriptions_1583534960, R.array.track_types_1583534960);
	}

	@Override
	protected Intent createLoadIntent(String fileName) {
		return Audioplayer_1583534960_08ed3b988e_PlaylistManager.createLoadIntent(this, fileName);
	}

	@Override
	protected void setCurrentPlaylist(Playlist playlist) {
		// A successful LOAD or EXPAND in the manager also replaces this slot, so a later get may
		// return a newer playlist.
		Audioplayer_1583534960_08ed3b988e_PlaylistManager.setSharedPlaylist(playlist);
	}

	@Override
	protected Playlist getCurrentPlaylist() {
		return Audioplayer_1583534960_08ed3b988e_PlaylistManager.getSharedPlaylist();
	}

	@Override
	protected PlaybackSource.PlaybackListener createPlaybackListener(AudioItem item) {
		return new Audioplayer_1583534960_08ed3b988e_PlaybackListener(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Audioplayer_1583534960_08ed3b988e_TrackInfoCallback(this, item);
	}

	@Override
	protected Runnable createTrackInfoFallback(AudioItem item) {
		return new Audioplayer_1583534960_08ed3b988e_TrackInfoFallback(this, item);
	}

	@Override
	protected Runnable createTrackInfoFailure() {
		return new Audioplayer_1583534960_08ed3b988e_TrackInfoFailure(this);
	}
}
