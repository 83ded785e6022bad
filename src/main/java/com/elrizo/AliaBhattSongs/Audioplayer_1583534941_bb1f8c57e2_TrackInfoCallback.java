/*
 * Turns the track info for one item into the activity's dialog fields and opens dialog 2. Unlike
 * the other screens' callbacks, it fills the year and the item's description, and sets no comment
 * or path.
 */
package com.elrizo.AliaBhattSongs;

final class Audioplayer_1583534941_bb1f8c57e2_TrackInfoCallback implements TrackInfoCallback {
	final Audioplayer_1583534941_bb1f8c57e2 owner;
	final AudioItem item;

	Audioplayer_1583534941_bb1f8c57e2_TrackInfoCallback(Audioplayer_1583534941_bb1f8c57e2 activity, AudioItem audioItem) {
		owner = activity;
		item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		// Dialog 3 is removed before the fields are rebuilt and dialog 2 is shown.
		owner.removeDialog(3);
		Audioplayer_1583534941_bb1f8c57e2.stopTrackInfoTimeout(owner);
		owner.infoTitle = item.title;
		// With no track info, artist, album and year become empty strings. Genre is always empty.
		if (trackInfo != null) {
			owner.infoArtist = trackInfo.artist;
			owner.infoAlbum = trackInfo.album;
			owner.infoYear = trackInfo.year;
		}
		else {
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoYear = "";
		}
		owner.infoGenre = "";
		// Comes from the item on every call, whether or not track info arrived.
		owner.infoDescription = item.description;
		Audioplayer_1583534941_bb1f8c57e2.releaseTrackInfoReader(owner);
		// Set before refreshing, so the dialog treats the info as complete.
		owner.trackInfoReady = true;
		Audioplayer_1583534941_bb1f8c57e2.refreshViews(owner);
		// Opened last, after the views refresh with the new values.
		owner.showDialog(2);
	}
}
