/*
 * Holds one track's four fixed strings; every field is final and set once in the constructor, so
 * an item never changes after a playlist builds it.
 */
package com.elrizo.AliaBhattSongs;

/**
 * One track of a {@link Playlist}: its title, its file (a name under the media host, or a full
 * URI), its description and its track type (as in the screens' track type arrays).
 */
public class AudioItem {

	public final String title;
	public final String path;
	public final String description;
	public final String trackType;

	public AudioItem(String title, String path, String description, String trackType) {
		this.title = title;
		this.path = path;
		this.description = description;
		this.trackType = trackType;
	}
}
