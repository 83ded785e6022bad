package com.elrizo.AliaBhattSongs;

final class Audioplayer_1583534870_073487589b_TrackInfoCallback implements TrackInfoCallback {

	final Audioplayer_1583534870_073487589b this$0;

	final AudioItem val$audioItem;

	@Override
	public final void onTrackInfo( TrackInfo track )
	{
		// Dialog 3 is removed before the track fields are filled and dialog 2 is shown.
		this$0.removeDialog( 3 );
		Audioplayer_1583534870_073487589b.stopTrackInfoTimeout( this$0 );
		this$0.infoTitle = val$audioItem.title;
		// A null track still leads to dialog 2, with artist, album and genre as empty strings.
		// Title and path always come from the audio item.
		if ( track != null )
		{
			this$0.infoArtist = track.artist;
			this$0.infoAlbum = track.album;
			this$0.infoGenre = track.genre;
		}
		else
		{
			Audioplayer_1583534870_073487589b audiolauncherloader = this$0;
			String s = "";
			audiolauncherloader.infoArtist = "";
			this$0.infoAlbum = s;
			this$0.infoGenre = s;
		}
		// Cleared on every call, whatever the track holds.
		this$0.infoComment = "";
		this$0.infoPath = val$audioItem.path;
		Audioplayer_1583534870_073487589b.releaseTrackInfoReader( this$0 );
		// Set before showDialog(2) so the flag is already true when the dialog opens.
		this$0.trackInfoReady = true;
		Audioplayer_1583534870_073487589b.refreshViews( this$0 );
		this$0.showDialog( 2 );
	}

	Audioplayer_1583534870_073487589b_TrackInfoCallback( Audioplayer_1583534870_073487589b audiolauncherloader, AudioItem audioitem )
	{
		this$0 = audiolauncherloader;
		val$audioItem = audioitem;
	}
}
