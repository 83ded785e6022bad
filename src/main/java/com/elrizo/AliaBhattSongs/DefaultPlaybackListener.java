package com.elrizo.AliaBhattSongs;

/**
 * Playback callback bound to one AudioItem. Errors with any code other than -3 or -1 are dropped
 * without a report.
 * Passes the load result for val$audioItem back to the activity.
 */
final class DefaultPlaybackListener implements PlaybackSource.PlaybackListener {

	final AudioItem val$audioItem;
	final AudioplayerActivity this$0;

	DefaultPlaybackListener(AudioplayerActivity playqueueactivity, AudioItem audioitem)
    {
        this.this$0 = playqueueactivity;
        this.val$audioItem = audioitem;
    }

	@Override
    public final void onResult(MediaItem audioresult)
    {
        AudioplayerActivity.play(this$0, val$audioItem, audioresult);
    }

	@Override
    public final void onStatus(String s, int i)
    {
        // Only status codes -3 and -1 store s; other codes are ignored.
        if (i == -3 || i == -1)
            this$0.errorMessage = s;
    }
}
