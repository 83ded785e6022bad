/*
 * Shows dialog 2 for one item when no track metadata is available, taking the same close, timeout,
 * release and ready steps as the track-info callback.
 */
package com.elrizo.AliaBhattSongs;

final class Audioplayer_1583534941_bb1f8c57e2_TrackInfoFallback implements Runnable {
	final Audioplayer_1583534941_bb1f8c57e2 owner;
	final AudioItem item;

	Audioplayer_1583534941_bb1f8c57e2_TrackInfoFallback(Audioplayer_1583534941_bb1f8c57e2 activity, AudioItem audioItem) {
		owner = activity;
		item = audioItem;
	}

	@Override
	public final void run() {
		// Shows dialog 2 from the item's own title and description alone. The artist, album, year
		// and genre fields stay empty.
		owner.removeDialog(3);
		Audioplayer_1583534941_bb1f8c57e2.stopTrackInfoTimeout(owner);
		Audioplayer_1583534941_bb1f8c57e2.refreshViews(owner);
		owner.infoTitle = item.title;
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoYear = "";
		owner.infoGenre = "";
		owner.infoDescription = item.description;
		Audioplayer_1583534941_bb1f8c57e2.releaseTrackInfoReader(owner);
		// Set after the reader is released and before dialog 2 opens, the same order the callback
		// uses.
		owner.trackInfoReady = true;
		owner.showDialog(2);
	}
}
