package com.elrizo.AliaBhattSongs;

/**
 * Playback callback bound to one AudioItem. Errors with any code other than -3 or -1 are dropped
 * without a report.
 */
final class AudioplayerActivity$16 implements MediaLoader.PlaybackListener {
	final AudioplayerActivity this$0;
	final AudioItem val$item;

	AudioplayerActivity$16(final AudioplayerActivity this$0, final AudioItem val$item) {
		this.this$0 = this$0;
		this.val$item = val$item;
	}

	@Override
	public final void onLoaded(final MediaItem mediaItem) {
		AudioplayerActivity.access$3300(this.this$0, this.val$item, mediaItem);
	}

	@Override
	public final void onError(final String message, final int n) {
		// only these two error codes keep their message
		if (n == -3 || n == -1) {
			this.this$0.errorMessage = message;
		}
	}
}
