/*
 * Runs when the track-info lookup fails: it closes dialog 3 and shows a long toast in place of
 * dialog 2, leaving every info field and trackInfoReady unchanged.
 */
package com.elrizo.AliaBhattSongs;

import android.widget.Toast;

final class Audioplayer_1583534960_08ed3b988e_TrackInfoFailure
    implements Runnable
{
    final Audioplayer_1583534960_08ed3b988e activity;

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    Audioplayer_1583534960_08ed3b988e_TrackInfoFailure(Audioplayer_1583534960_08ed3b988e activity)
    {
        this.activity = activity;
    }
}
