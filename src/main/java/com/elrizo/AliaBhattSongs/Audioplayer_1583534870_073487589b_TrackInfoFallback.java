package com.elrizo.AliaBhattSongs;

final class Audioplayer_1583534870_073487589b_TrackInfoFallback implements Runnable {

	final Audioplayer_1583534870_073487589b this$0;

	final AudioItem val$audioItem;

	@Override
	public final void run()
	{
		// Gives the same fields as a null track in the track-info callback: only title and path
		// come from the audio item, and artist, album, genre and comment are empty.
		this$0.removeDialog( 3 );
		Audioplayer_1583534870_073487589b.stopTrackInfoTimeout( this$0 );
		Audioplayer_1583534870_073487589b.refreshViews( this$0 );
		this$0.infoTitle = val$audioItem.title;
		Audioplayer_1583534870_073487589b audiolauncherloader = this$0;
		String s = "";
		audiolauncherloader.infoArtist = "";
		this$0.infoAlbum = s;
		this$0.infoGenre = s;
		this$0.infoComment = "";
		this$0.infoPath = val$audioItem.path;
		Audioplayer_1583534870_073487589b.releaseTrackInfoReader( this$0 );
		this$0.trackInfoReady = true;
		this$0.showDialog( 2 );
	}

	Audioplayer_1583534870_073487589b_TrackInfoFallback( Audioplayer_1583534870_073487589b audiolauncherloader, AudioItem audioitem )
	{
		this$0 = audiolauncherloader;
		val$audioItem = audioitem;
	}
}
