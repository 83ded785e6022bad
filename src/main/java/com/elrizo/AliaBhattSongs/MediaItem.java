/*
 * Immutable pair of display title and player URI, made by PlaybackSource for both cached and
 * remote tracks.
 */
package com.elrizo.AliaBhattSongs;

import android.net.Uri;

/**
 * A track resolved for playback: its title and the URI the player opens (a cached file or the
 * track's URL on the media host).
 */
public class MediaItem {

	public final String title;
	public final Uri uri;

	public MediaItem(String title, Uri uri) {
		this.title = title;
		this.uri = uri;
	}
}
