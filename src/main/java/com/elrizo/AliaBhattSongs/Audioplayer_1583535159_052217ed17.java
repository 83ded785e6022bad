/*
 * Player screen that passes its playlist name, file name and resource array ids to
 * AudioplayerActivity and keeps its current playlist through the manager's static methods. Its
 * factories build a per-item playback listener, track-info callback and fallback, plus a failure
 * runnable, all bound to this activity.
 */
package com.elrizo.AliaBhattSongs;

import android.content.Intent;

/**
 * Audio player screen 1583535159; its playlist is kept by Audioplayer_1583535159_052217ed17_PlaylistManager.
 */
public class Audioplayer_1583535159_052217ed17 extends AudioplayerActivity {

	public Audioplayer_1583535159_052217ed17() {
		super("playlist_1583535159", "Audioplayer_1583535159_052217ed17.playlist",
				R.array.files_1583535159, R.array.titles_1583535159,
				R.array.descriptions_1583535159, R.array.track_types_1583535159);
	}

	@Override
	protected Intent createLoadIntent(String fileName) {
		return Audioplayer_1583535159_052217ed17_PlaylistManager.createLoadIntent(this, fileName);
	}

	@Override
	protected void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1583535159_052217ed17_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	protected Playlist getCurrentPlaylist() {
		return Audioplayer_1583535159_052217ed17_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	protected PlaybackSource.PlaybackListener createPlaybackListener(AudioItem item) {
		// A fresh listener per request keeps each resolved MediaItem paired with the item it was
		// requested for.
		return new Audioplayer_1583535159_052217ed17_PlaybackListener(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Audioplayer_1583535159_052217ed17_TrackInfoCallback(this, item);
	}

	@Override
	protected Runnable createTrackInfoFallback(AudioItem item) {
		// Both the callback and the fallback end by showing dialog 2; the fallback fills only
		// title and path.
		return new Audioplayer_1583535159_052217ed17_TrackInfoFallback(this, item);
	}

	@Override
	protected Runnable createTrackInfoFailure() {
		// The failure runnable keeps no item, because it only closes dialog 3 and shows a toast.
		return new Audioplayer_1583535159_052217ed17_TrackInfoFailure(this);
	}
}
