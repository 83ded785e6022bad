/*
 * Copies title and path from the audio item and artist, album and genre from the received info
 * into the activity, then marks the info ready, refreshes views and shows dialog 2.
 */
package com.elrizo.AliaBhattSongs;

final class TrackInfoItemCallback implements TrackInfoCallback {
	final Audioplayer_1583535118_a71ecda00a outer;
	final AudioItem item;

	TrackInfoItemCallback(Audioplayer_1583535118_a71ecda00a activity
    , AudioItem item
    ) {
		super();
		this.outer = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		this.outer.removeDialog(3);
		Audioplayer_1583535118_a71ecda00a.stopTrackInfoTimeout(this.outer);
		this.outer.infoTitle = this.item.title;
		// A null info is allowed: artist, album and genre become empty strings instead.
		if(info != null) {
			this.outer.infoArtist = info.artist;
			this.outer.infoAlbum = info.album;
			this.outer.infoGenre = info.genre;
		} else {
			this.outer.infoArtist = "";
			this.outer.infoAlbum = "";
			this.outer.infoGenre = "";
		}

		this.outer.infoComment = "";
		this.outer.infoPath = this.item.path;
		Audioplayer_1583535118_a71ecda00a.releaseTrackInfoReader(this.outer);
		this.outer.trackInfoReady = true;
		Audioplayer_1583535118_a71ecda00a.refreshViews(this.outer);
		this.outer.showDialog(2);
	}
}
