/*
 * Fills the activity's track-info fields from the audio item alone (title and path, other fields
 * blank), then marks the info ready and shows dialog 2.
 */
package com.elrizo.AliaBhattSongs;

final class TrackInfoFallbackRunnable implements Runnable {
	final Audioplayer_1583535118_a71ecda00a outer;
	final AudioItem item;

	TrackInfoFallbackRunnable(Audioplayer_1583535118_a71ecda00a activity
    , AudioItem item
    ) {
		super();
		this.outer = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		this.outer.removeDialog(3);
		Audioplayer_1583535118_a71ecda00a.stopTrackInfoTimeout(this.outer);
		// Views are refreshed before the fields are filled here, whereas the full-info callback
		// refreshes after filling them.
		Audioplayer_1583535118_a71ecda00a.refreshViews(this.outer);
		this.outer.infoTitle = this.item.title;
		this.outer.infoArtist = "";
		this.outer.infoAlbum = "";
		this.outer.infoGenre = "";
		this.outer.infoComment = "";
		this.outer.infoPath = this.item.path;
		Audioplayer_1583535118_a71ecda00a.releaseTrackInfoReader(this.outer);
		this.outer.trackInfoReady = true;
		this.outer.showDialog(2);
	}
}
