/*
 * Connects the AudioplayerActivity base to one playlist. Two name strings and four array resource
 * ids go to the base constructor, and the load intent and current playlist are handled by static
 * methods on a separate manager class.
 */
package com.elrizo.AliaBhattSongs;

import android.content.Intent;

/**
 * Audio player screen 1583534829; its playlist is kept by Audioplayer_1583534829_30e40f215a_PlaylistManager.
 */
public class Audioplayer_1583534829_30e40f215a extends AudioplayerActivity {

	public Audioplayer_1583534829_30e40f215a() {
		super("playlist_1583534829", "Audioplayer_1583534829_30e40f215a.playlist",
				R.array.files_1583534829, R.array.titles_1583534829,
				R.array.descriptions_1583534829, R.array.track_types_1583534829);
	}

	@Override
	protected Intent createLoadIntent(String fileName) {
		return Audioplayer_1583534829_30e40f215a_PlaylistManager.createLoadIntent(this, fileName);
	}

	@Override
	protected void setCurrentPlaylist(Playlist playlist) {
		// Must use the same manager as getCurrentPlaylist, or a stored playlist would not be read
		// back.
		Audioplayer_1583534829_30e40f215a_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	protected Playlist getCurrentPlaylist() {
		return Audioplayer_1583534829_30e40f215a_PlaylistManager.getCurrentPlaylist();
	}
}
