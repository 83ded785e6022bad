/*
 * Configures one player screen by passing a playlist name, a playlist file name and four resource
 * array ids to AudioplayerActivity. It overrides no playback or track-info factory, so those come
 * from AudioplayerActivity unchanged.
 */
package com.elrizo.AliaBhattSongs;

import android.content.Intent;

/**
 * Audio player screen 1583534979; its playlist is kept by Audioplayer_1583534979_ee44817245_PlaylistManager.
 */
public class Audioplayer_1583534979_ee44817245 extends AudioplayerActivity {

	public Audioplayer_1583534979_ee44817245() {
		super("playlist_1583534979", "Audioplayer_1583534979_ee44817245.playlist",
				R.array.files_1583534979, R.array.titles_1583534979,
				R.array.descriptions_1583534979, R.array.track_types_1583534979);
	}

	@Override
	protected Intent createLoadIntent(String fileName) {
		return Audioplayer_1583534979_ee44817245_PlaylistManager.createLoadIntent(this, fileName);
	}

	@Override
	protected void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1583534979_ee44817245_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	protected Playlist getCurrentPlaylist() {
		return Audioplayer_1583534979_ee44817245_PlaylistManager.getCurrentPlaylist();
	}
}
