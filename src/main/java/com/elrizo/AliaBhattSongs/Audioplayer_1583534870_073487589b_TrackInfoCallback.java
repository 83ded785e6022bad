/*
 * Takes the track info for one item and turns it into the activity's dialog state. The timeout is
 * stopped, the info fields are filled from the item and the track, the reader is released, and the
 * views are refreshed before dialog 2 opens.
 */
package com.elrizo.AliaBhattSongs;

final class Audioplayer_1583534870_073487589b_TrackInfoCallback implements TrackInfoCallback {

	final Audioplayer_1583534870_073487589b activity;

	final AudioItem item;

	@Override
	public final void onTrackInfo( TrackInfo track )
	{
		// Dialog 3 is removed before the track fields are filled and dialog 2 is shown.
		activity.removeDialog( 3 );
		Audioplayer_1583534870_073487589b.stopTrackInfoTimeout( activity );
		activity.infoTitle = item.title;
		// A null track still leads to dialog 2, with artist, album and genre as empty strings.
		// Title and path always come from the audio item.
		if ( track != null )
		{
			activity.infoArtist = track.artist;
			activity.infoAlbum = track.album;
			activity.infoGenre = track.genre;
		}
		else
		{
			activity.infoArtist = "";
			activity.infoAlbum = "";
			activity.infoGenre = "";
		}
		// Cleared on every call, whatever the track holds.
		activity.infoComment = "";
		activity.infoPath = item.path;
		// The reader is released only after the track's fields have been copied.
		Audioplayer_1583534870_073487589b.releaseTrackInfoReader( activity );
		// Set before showDialog(2) so the flag is already true when the dialog opens.
		activity.trackInfoReady = true;
		// Runs after every info field is written, so the refreshed views see the new values.
		Audioplayer_1583534870_073487589b.refreshViews( activity );
		activity.showDialog( 2 );
	}

	Audioplayer_1583534870_073487589b_TrackInfoCallback( Audioplayer_1583534870_073487589b activity, AudioItem item )
	{
		this.activity = activity;
		this.item = item;
	}
}
