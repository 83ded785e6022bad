/*
 * Connects a PlaybackSource lookup to AudioplayerActivity: a resolved MediaItem goes, with the
 * item that was asked for, to the activity's static play method, and a not-found or unreachable
 * status leaves its message in the activity's errorMessage field.
 */
package com.elrizo.AliaBhattSongs;

/**
 * Playback callback bound to one AudioItem. Errors with any code other than -3 or -1 are dropped
 * without a report.
 * Passes the load result for item back to the activity.
 */
final class DefaultPlaybackListener implements PlaybackSource.PlaybackListener {

	final AudioItem item;
	final AudioplayerActivity activity;

	DefaultPlaybackListener(AudioplayerActivity activity, AudioItem audioitem)
    {
        this.activity = activity;
        this.item = audioitem;
    }

	@Override
    public final void onResult(MediaItem mediaItem)
    {
        AudioplayerActivity.play(activity, item, mediaItem);
    }

	@Override
    public final void onStatus(String message, int status)
    {
        // Only status codes -3 and -1 store the message; other codes are ignored.
        if (status == PlaybackSource.STATUS_UNREACHABLE || status == PlaybackSource.STATUS_NOT_FOUND)
            activity.errorMessage = message;
    }
}
