/*
 * Binds the AudioplayerActivity base to one playlist's data and supplies a playback listener and
 * three track-info handlers built for this screen. The constructor passes two name strings and
 * four array resource ids. The load intent and the current playlist go through static methods of a
 * separate manager, and each factory wraps this activity and, where given, the item in a new
 * object.
 */
package com.elrizo.AliaBhattSongs;

import android.content.Intent;

/**
 * Audio player screen 1583534870; its playlist is kept by Audioplayer_1583534870_073487589b_PlaylistManager.
 */
public class Audioplayer_1583534870_073487589b extends AudioplayerActivity {

	public Audioplayer_1583534870_073487589b() {
		super("playlist_1583534870", "Audioplayer_1583534870_073487589b.playlist",
				R.array.files_1583534870, R.array.titles_1583534870,
				R.array.descriptions_1583534870, R.array.track_types_1583534870);
	}

	@Override
	protected Intent createLoadIntent(String fileName) {
		return Audioplayer_1583534870_073487589b_PlaylistManager.createLoadIntent(this, fileName);
	}

	@Override
	protected void setCurrentPlaylist(Playlist playlist) {
		// The manager's loaded-playlist setter pairs with the getter below, so the playlist stored
		// here is the one read back.
		Audioplayer_1583534870_073487589b_PlaylistManager.setLoadedPlaylist(playlist);
	}

	@Override
	protected Playlist getCurrentPlaylist() {
		return Audioplayer_1583534870_073487589b_PlaylistManager.getLoadedPlaylist();
	}

	@Override
	protected PlaybackSource.PlaybackListener createPlaybackListener(AudioItem item) {
		return new Audioplayer_1583534870_073487589b_PlaybackListener(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Audioplayer_1583534870_073487589b_TrackInfoCallback(this, item);
	}

	@Override
	protected Runnable createTrackInfoFallback(AudioItem item) {
		return new Audioplayer_1583534870_073487589b_TrackInfoFallback(this, item);
	}

	@Override
	protected Runnable createTrackInfoFailure() {
		return new Audioplayer_1583534870_073487589b_TrackInfoFailure(this);
	}
}
