/*
 * Player screen that passes its playlist name, file name and resource array ids to
 * AudioplayerActivity. It routes playlist loading, storing and reading through its manager's
 * static methods, and supplies a per-item playback listener, track-info callback and fallback,
 * plus a failure runnable.
 */
package com.elrizo.AliaBhattSongs;

import android.content.Intent;

/**
 * Audio player screen 1583535118; its playlist is kept by Audioplayer_1583535118_a71ecda00a_PlaylistManager.
 */
public class Audioplayer_1583535118_a71ecda00a extends AudioplayerActivity {

	public Audioplayer_1583535118_a71ecda00a() {
		// The playlist name and file name both embed this screen's id, so they differ from those
		// passed by the other screens.
		super("playlist_1583535118", "Audioplayer_1583535118_a71ecda00a.playlist",
				R.array.files_1583535118, R.array.titles_1583535118,
				R.array.descriptions_1583535118, R.array.track_types_1583535118);
	}

	@Override
	protected Intent createLoadIntent(String fileName) {
		return Audioplayer_1583535118_a71ecda00a_PlaylistManager.createLoadIntent(this, fileName);
	}

	@Override
	protected void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1583535118_a71ecda00a_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	protected Playlist getCurrentPlaylist() {
		return Audioplayer_1583535118_a71ecda00a_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	protected PlaybackSource.PlaybackListener createPlaybackListener(AudioItem item) {
		// Each factory returns a new object bound to this activity, and every one except the
		// failure runnable is also bound to the item it is given.
		return new PlaybackItemListener(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new TrackInfoItemCallback(this, item);
	}

	@Override
	protected Runnable createTrackInfoFallback(AudioItem item) {
		return new TrackInfoFallbackRunnable(this, item);
	}

	@Override
	protected Runnable createTrackInfoFailure() {
		return new TrackInfoErrorRunnable(this);
	}
}
