/*
 * Passes the outcome of a playback lookup for one audio item back to the activity: a result starts
 * playback through the activity's static play method, and an unreachable or not-found status
 * stores the reason as the activity's error message.
 */
package com.elrizo.AliaBhattSongs;

final class ItemPlaybackListener implements PlaybackSource.PlaybackListener {

    final Audioplayer_1583534851_8c0e5ac162 activity;

    final AudioItem audioItem;

    ItemPlaybackListener(Audioplayer_1583534851_8c0e5ac162 activity,
                         AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onResult(MediaItem result) {
        Audioplayer_1583534851_8c0e5ac162.play(activity,
                audioItem, result);
    }

    @Override
    public final void onStatus(String reason, int status) {
        // Any other status code is ignored, so errorMessage keeps its previous value.
        switch (status) {
            case PlaybackSource.STATUS_UNREACHABLE:
            case PlaybackSource.STATUS_NOT_FOUND:
                activity.errorMessage = reason;
                break;
            default:
                // Do nothing.
        }
    }
}
