/*
 * Relays one playback request's callbacks to the owning activity: the result is played with the
 * captured item, and unreachable or not-found statuses keep their message.
 */
package com.elrizo.AliaBhattSongs;

/**
 * Connects one AudioItem to its playback request, passing the ready MediaItem back to the owner.
 */
final class Audioplayer_1583534941_bb1f8c57e2_PlaybackListener implements PlaybackSource.PlaybackListener {
	final Audioplayer_1583534941_bb1f8c57e2 owner;
	final AudioItem item;

	Audioplayer_1583534941_bb1f8c57e2_PlaybackListener(Audioplayer_1583534941_bb1f8c57e2 activity, AudioItem audioItem) {
		owner = activity;
		item = audioItem;
	}

	@Override
	public final void onResult(MediaItem mediaItem) {
		// The item comes from construction, not from the media item, so each request needs its own
		// listener.
		Audioplayer_1583534941_bb1f8c57e2.play(owner, item, mediaItem);
	}

	@Override
	public final void onStatus(String message, int code) {
		// Only codes -3 and -1 record the message. All other codes are ignored.
		if (code == PlaybackSource.STATUS_UNREACHABLE || code == PlaybackSource.STATUS_NOT_FOUND) {
			owner.errorMessage = message;
		}
	}
}
