package com.elrizo.AliaBhattSongs;

import android.widget.Toast;

final class Audioplayer_1583535076_bdcc00dc34_TrackInfoFailure
  implements Runnable
{
  final Audioplayer_1583535076_bdcc00dc34 outer;
  
  Audioplayer_1583535076_bdcc00dc34_TrackInfoFailure(Audioplayer_1583535076_bdcc00dc34 paramAudioplayer_1583535076_bdcc00dc34)
  {
    outer = paramAudioplayer_1583535076_bdcc00dc34;
  }
  
  @Override
  public final void run()
  {
    outer.removeDialog(3);
    // Duration 1 is Toast.LENGTH_LONG. Dialog 3 is closed first.
    Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
  }
}
