/*
 * Forwards a playback lookup's result for one audio item to the activity's static play method,
 * together with that item.
 */
package com.elrizo.AliaBhattSongs;

final class PlaybackItemListener implements PlaybackSource.PlaybackListener {
	final Audioplayer_1583535118_a71ecda00a outer;
	final AudioItem item;

	PlaybackItemListener(Audioplayer_1583535118_a71ecda00a activity
    , AudioItem item
    ) {
		super();
		this.outer = activity;
		this.item = item;
	}

	@Override
	public final void onResult(MediaItem item) {
		Audioplayer_1583535118_a71ecda00a.play(this.outer, this.item, item);
	}

	@Override
	public final void onStatus(String message, int code) {
		// Only unreachable and not-found codes store the message on the activity; any other code
		// is ignored.
		switch(code) {
			case PlaybackSource.STATUS_UNREACHABLE: 
            case PlaybackSource.STATUS_NOT_FOUND: {
				this.outer.errorMessage = message;
			}
		}
	}
}
