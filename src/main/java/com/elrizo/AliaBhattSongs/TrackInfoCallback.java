/*
 * Implemented by DefaultTrackInfoCallback, which fills the activity's info fields from it.
 */
package com.elrizo.AliaBhattSongs;

/**
 * Receives the tags of a track on the main thread; null when the file has no tags.
 */
public interface TrackInfoCallback {

	void onTrackInfo(TrackInfo trackInfo);
}
