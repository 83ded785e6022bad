/*
 * Immutable holder of four tag texts, made by TrackInfoReader.read from an ID3v2 tag's artist,
 * album, genre description and year.
 */
package com.elrizo.AliaBhattSongs;

/**
 * Tags read from a track file.
 */
public class TrackInfo {

	public final String artist;
	public final String album;
	public final String genre;
	public final String year;

	public TrackInfo(String artist, String album, String genre, String year) {
		this.artist = artist;
		this.album = album;
		this.genre = genre;
		this.year = year;
	}
}
