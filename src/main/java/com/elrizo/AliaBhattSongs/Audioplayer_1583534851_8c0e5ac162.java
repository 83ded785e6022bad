/*
 * Binds the AudioplayerActivity base to one playlist's data and supplies its own playback listener
 * and track-info handlers. The constructor passes two name strings and four array resource ids,
 * and the current playlist is read and written through static methods of a separate manager class.
 * The four factories each build a fresh object per call from this activity and, where present, the
 * item.
 */
package com.elrizo.AliaBhattSongs;

import android.content.Intent;

/**
 * Audio player screen 1583534851; its playlist is kept by Audioplayer_1583534851_8c0e5ac162_PlaylistManager.
 */
public class Audioplayer_1583534851_8c0e5ac162 extends AudioplayerActivity {

	public Audioplayer_1583534851_8c0e5ac162() {
		super("playlist_1583534851", "Audioplayer_1583534851_8c0e5ac162.playlist",
				R.array.files_1583534851, R.array.titles_1583534851,
				R.array.descriptions_1583534851, R.array.track_types_1583534851);
	}

	@Override
	protected Intent createLoadIntent(String fileName) {
		return Audioplayer_1583534851_8c0e5ac162_PlaylistManager.createLoadIntent(this, fileName);
	}

	@Override
	protected void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1583534851_8c0e5ac162_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	protected Playlist getCurrentPlaylist() {
		return Audioplayer_1583534851_8c0e5ac162_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	protected PlaybackSource.PlaybackListener createPlaybackListener(AudioItem item) {
		return new ItemPlaybackListener(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new TrackInfoHandler(this, item);
	}

	@Override
	protected Runnable createTrackInfoFallback(AudioItem item) {
		return new ShowTrackInfoTask(this, item);
	}

	@Override
	protected Runnable createTrackInfoFailure() {
		return new TrackInfoErrorTask(this);
	}
}
