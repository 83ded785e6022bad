package com.elrizo.AliaBhattSongs;

final class Audioplayer_1583534870_073487589b_PlaybackListener implements PlaybackSource.PlaybackListener {

	final Audioplayer_1583534870_073487589b this$0;

	final AudioItem val$audioItem;

	@Override
	public final void onResult( MediaItem mediaItem )
	{
		// Forwards the ready item together with the audio item captured when this listener was
		// created.
		Audioplayer_1583534870_073487589b.play( this$0, val$audioItem, mediaItem );
	}

	@Override
	public final void onStatus( String s, int i )
	{
		// Only codes -3 and -1 store the message in errorMessage; every other code is ignored.
		switch ( i )
		{
		default:
			return;
		case -3:
		case -1:
			this$0.errorMessage = s;
			break;
		}
	}

	Audioplayer_1583534870_073487589b_PlaybackListener( Audioplayer_1583534870_073487589b audiolauncherloader, AudioItem audioitem )
	{
		this$0 = audiolauncherloader;
		val$audioItem = audioitem;
	}
}
