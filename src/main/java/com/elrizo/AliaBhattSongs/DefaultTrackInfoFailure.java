/*
 * Failure path of a track-info request; unlike DefaultTrackInfoCallback and
 * DefaultTrackInfoFallback, it leaves the timeout, the reader and trackInfoReady as they are.
 */
package com.elrizo.AliaBhattSongs;

import android.widget.Toast;

/**
 * Closes dialog 3 and tells the user the track info could not be fetched.
 */
final class DefaultTrackInfoFailure implements Runnable {

    final AudioplayerActivity activity;

    DefaultTrackInfoFailure(AudioplayerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
