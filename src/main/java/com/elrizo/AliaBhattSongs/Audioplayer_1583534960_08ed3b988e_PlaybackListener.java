/*
 * Relays the callbacks of one playback request to its activity: a ready media item is played with
 * the item captured at construction, and the message of an unreachable or not-found status is
 * stored.
 */
package com.elrizo.AliaBhattSongs;

/**
 * Holds the audio item, so each resolved result stays tied to the item it was requested for.
 */
final class Audioplayer_1583534960_08ed3b988e_PlaybackListener implements PlaybackSource.PlaybackListener
{
    final Audioplayer_1583534960_08ed3b988e activity;
    final AudioItem audioItem;

    @Override
    public final void onResult(MediaItem mediaitem)
    {
        // One listener per requested item, since the item is fixed when the listener is made.
        Audioplayer_1583534960_08ed3b988e.play(activity, audioItem, mediaitem);
    }

    @Override
    public final void onStatus(String message, int status)
    {
        // Keep the message of an error status
        if (status == PlaybackSource.STATUS_UNREACHABLE || status == PlaybackSource.STATUS_NOT_FOUND)
        {
            // Other status codes are ignored and leave the previous message in place.
            activity.errorMessage = message;
        }
    }

    Audioplayer_1583534960_08ed3b988e_PlaybackListener(Audioplayer_1583534960_08ed3b988e activity, AudioItem audioitem)
    {
        this.activity = activity;
        audioItem = audioitem;
    }
}
