package com.elrizo.AliaBhattSongs;

import android.widget.Toast;

final class Audioplayer_1583534960_08ed3b988e_TrackInfoFailure
    implements Runnable
{
    final Audioplayer_1583534960_08ed3b988e this$0;

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }

    Audioplayer_1583534960_08ed3b988e_TrackInfoFailure(Audioplayer_1583534960_08ed3b988e audioplayer_1583534960_08ed3b988e)
    {
        this$0 = audioplayer_1583534960_08ed3b988e;
    }
}
