/*
 * Binds the AudioplayerActivity base to one playlist's data, with its own playback listener and
 * track-info handlers. The constructor passes two name strings and four array resource ids.
 * Loading and the current playlist go through static methods of a separate manager, and each
 * factory returns a new object built around this activity and, where given, the item.
 */
package com.elrizo.AliaBhattSongs;

import android.content.Intent;

/**
 * Audio player screen 1583534941; its playlist is kept by Audioplayer_1583534941_bb1f8c57e2_PlaylistManager.
 */
public class Audioplayer_1583534941_bb1f8c57e2 extends AudioplayerActivity {

	public Audioplayer_1583534941_bb1f8c57e2() {
		super("playlist_1583534941", "Audioplayer_1583534941_bb1f8c57e2.playlist",
				R.array.files_1583534941, R.array.titles_1583534941,
				R.array.descriptions_1583534941, R.array.track_types_1583534941);
	}

	@Override
	protected Intent createLoadIntent(String fileName) {
		return Audioplayer_1583534941_bb1f8c57e2_PlaylistManager.createLoadIntent(this, fileName);
	}

	@Override
	protected void setCurrentPlaylist(Playlist playlist) {
		// getCurrentPlaylist reads from the same manager, so the playlist stored here is the one
		// returned.
		Audioplayer_1583534941_bb1f8c57e2_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	protected Playlist getCurrentPlaylist() {
		return Audioplayer_1583534941_bb1f8c57e2_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	protected PlaybackSource.PlaybackListener createPlaybackListener(AudioItem item) {
		return new Audioplayer_1583534941_bb1f8c57e2_PlaybackListener(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Audioplayer_1583534941_bb1f8c57e2_TrackInfoCallback(this, item);
	}

	@Override
	protected Runnable createTrackInfoFallback(AudioItem item) {
		return new Audioplayer_1583534941_bb1f8c57e2_TrackInfoFallback(this, item);
	}

	@Override
	protected Runnable createTrackInfoFailure() {
		return new Audioplayer_1583534941_bb1f8c57e2_TrackInfoFailure(this);
	}
}
