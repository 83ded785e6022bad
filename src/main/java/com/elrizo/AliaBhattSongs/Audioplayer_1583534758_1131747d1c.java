/*
 * Binds the AudioplayerActivity base to one playlist's data. The constructor passes two name
 * strings and four array resource ids, and the three overrides route the load request and the
 * current playlist through static methods of a separate manager class.
 */
package com.elrizo.AliaBhattSongs;

import android.content.Intent;

/**
 * Audio player screen 1583534758; its playlist is kept by Audioplayer_1583534758_1131747d1c_PlaylistManager.
 */
public class Audioplayer_1583534758_1131747d1c extends AudioplayerActivity {

	public Audioplayer_1583534758_1131747d1c() {
		super("playlist_1583534758", "Audioplayer_1583534758_1131747d1c.playlist",
				R.array.files_1583534758, R.array.titles_1583534758,
				R.array.descriptions_1583534758, R.array.track_types_1583534758);
	}

	@Override
	protected Intent createLoadIntent(String fileName) {
		return Audioplayer_1583534758_1131747d1c_PlaylistManager.createLoadIntent(this, fileName);
	}

	@Override
	protected void setCurrentPlaylist(Playlist playlist) {
		// getCurrentPlaylist reads back through the same manager, so these two must stay paired.
		Audioplayer_1583534758_1131747d1c_PlaylistManager.setLoadedPlaylist(playlist);
	}

	@Override
	protected Playlist getCurrentPlaylist() {
		return Audioplayer_1583534758_1131747d1c_PlaylistManager.getLoadedPlaylist();
	}
}
