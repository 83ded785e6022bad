/*
 * Shows dialog 2 for one item when no track metadata is available, taking the same close,
 * stop-timeout, release and ready steps as the track-info callback.
 */
package com.elrizo.AliaBhattSongs;

final class Audioplayer_1583534870_073487589b_TrackInfoFallback implements Runnable {

	final Audioplayer_1583534870_073487589b activity;

	final AudioItem item;

	@Override
	public final void run()
	{
		// Gives the same fields as a null track in the track-info callback: only title and path
		// come from the audio item, and artist, album, genre and comment are empty.
		activity.removeDialog( 3 );
		Audioplayer_1583534870_073487589b.stopTrackInfoTimeout( activity );
		Audioplayer_1583534870_073487589b.refreshViews( activity );
		activity.infoTitle = item.title;
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoGenre = "";
		activity.infoComment = "";
		activity.infoPath = item.path;
		Audioplayer_1583534870_073487589b.releaseTrackInfoReader( activity );
		// Set before showDialog(2), as in the callback, so the dialog opens with the flag already
		// true.
		activity.trackInfoReady = true;
		activity.showDialog( 2 );
	}

	Audioplayer_1583534870_073487589b_TrackInfoFallback( Audioplayer_1583534870_073487589b activity, AudioItem item )
	{
		this.activity = activity;
		this.item = item;
	}
}
