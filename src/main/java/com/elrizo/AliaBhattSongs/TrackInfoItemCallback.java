package com.elrizo.AliaBhattSongs;

final class TrackInfoItemCallback implements TrackInfoCallback {
	final Audioplayer_1583535118_a71ecda00a outer;
	final AudioItem val$item;

	TrackInfoItemCallback(Audioplayer_1583535118_a71ecda00a activity
    , AudioItem item
    ) {
		super();
		this.outer = activity;
		this.val$item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		// Fills the activity's track fields from the item and the info, then sets trackInfoReady
		// before showing dialog 2.
		this.outer.removeDialog(3);
		Audioplayer_1583535118_a71ecda00a.access$5300(this.outer);
		this.outer.trackTitle = this.val$item.title;
		// A null info leaves artist, album and genre as empty strings, never null.
		if(info != null) {
			this.outer.trackArtist = info.artist;
			this.outer.trackAlbum = info.album;
			this.outer.trackGenre = info.genre;
		} else {
			this.outer.trackArtist = "";
			this.outer.trackAlbum = "";
			this.outer.trackGenre = "";
		}

		this.outer.trackComment = "";
		this.outer.trackPath = this.val$item.path;
		Audioplayer_1583535118_a71ecda00a.access$5100(this.outer);
		this.outer.trackInfoReady = true;
		Audioplayer_1583535118_a71ecda00a.access$5500(this.outer);
		this.outer.showDialog(2);
	}
}
