package com.elrizo.AliaBhattSongs;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a toast. It leaves trackInfoReady and the downloader untouched.
 */
final class TrackInfoErrorTask implements Runnable {

    final Audioplayer_1583534851_8c0e5ac162 activity;

    TrackInfoErrorTask(Audioplayer_1583534851_8c0e5ac162 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
