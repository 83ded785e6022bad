package com.elrizo.AliaBhattSongs;

import android.widget.Toast;

/**
 * Closes dialog 3 and tells the user the track info could not be fetched.
 */
final class DefaultTrackInfoFailure implements Runnable {

    final AudioplayerActivity this$0;

    DefaultTrackInfoFailure(AudioplayerActivity playqueueactivity)
    {
        this.this$0 = playqueueactivity;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
