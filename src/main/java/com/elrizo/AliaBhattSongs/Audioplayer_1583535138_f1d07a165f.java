/*
 * Player screen that passes its playlist name, file name and resource array ids to
 * AudioplayerActivity. It routes playlist handling through its manager's static methods, and
 * builds per-item playback and track-info objects plus a failure runnable, all bound to this
 * activity.
 */
package com.elrizo.AliaBhattSongs;

import android.content.Intent;

/**
 * Audio player screen 1583535138; its playlist is kept by Audioplayer_1583535138_f1d07a165f_PlaylistManager.
 */
public class Audioplayer_1583535138_f1d07a165f extends AudioplayerActivity {

	public Audioplayer_1583535138_f1d07a165f() {
		super("playlist_1583535138", "Audioplayer_1583535138_f1d07a165f.playlist",
				R.array.files_1583535138, R.array.titles_1583535138,
				R.array.descriptions_1583535138, R.array.track_types_1583535138);
	}

	@Override
	protected Intent createLoadIntent(String fileName) {
		// The manager method called here is newLoadIntent; the other screens call a method named
		// createLoadIntent.
		return Audioplayer_1583535138_f1d07a165f_PlaylistManager.newLoadIntent(this, fileName);
	}

	@Override
	protected void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1583535138_f1d07a165f_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	protected Playlist getCurrentPlaylist() {
		return Audioplayer_1583535138_f1d07a165f_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	protected PlaybackSource.PlaybackListener createPlaybackListener(AudioItem item) {
		return new ItemResultListener(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new TrackInfoDialogListener(this, item);
	}

	@Override
	protected Runnable createTrackInfoFallback(AudioItem item) {
		return new ShowTrackInfoFallbackTask(this, item);
	}

	@Override
	protected Runnable createTrackInfoFailure() {
		// Takes no item, since the failure path needs only the activity.
		return new UnableTrackInfoToast(this);
	}
}
