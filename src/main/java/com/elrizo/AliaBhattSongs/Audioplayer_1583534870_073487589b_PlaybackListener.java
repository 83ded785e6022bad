/*
 * Carries the callbacks of one playback request back to its activity: a ready media item is played
 * with the captured item, and two error statuses store their message.
 */
package com.elrizo.AliaBhattSongs;

final class Audioplayer_1583534870_073487589b_PlaybackListener implements PlaybackSource.PlaybackListener {

	final Audioplayer_1583534870_073487589b activity;

	final AudioItem item;

	@Override
	public final void onResult( MediaItem mediaItem )
	{
		// Forwards the ready item together with the audio item captured when this listener was
		// created.
		Audioplayer_1583534870_073487589b.play( activity, item, mediaItem );
	}

	@Override
	public final void onStatus( String message, int status )
	{
		// Only codes -3 and -1 store the message in errorMessage; every other code is ignored.
		switch ( status )
		{
		default:
			// Returning leaves any earlier errorMessage in place.
			return;
		case PlaybackSource.STATUS_UNREACHABLE:
		case PlaybackSource.STATUS_NOT_FOUND:
			activity.errorMessage = message;
			break;
		}
	}

	/**
	 * Both references are fixed at construction, so one listener serves exactly one item.
	 */
	Audioplayer_1583534870_073487589b_PlaybackListener( Audioplayer_1583534870_073487589b activity, AudioItem item )
	{
		this.activity = activity;
		this.item = item;
	}
}
