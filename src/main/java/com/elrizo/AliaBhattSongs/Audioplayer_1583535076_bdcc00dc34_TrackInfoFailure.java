/*
 * Runs when the track-info lookup fails: it shows a long toast in place of dialog 2 and sets no
 * info field or trackInfoReady.
 */
package com.elrizo.AliaBhattSongs;

import android.widget.Toast;

final class Audioplayer_1583535076_bdcc00dc34_TrackInfoFailure
  implements Runnable
{
  final Audioplayer_1583535076_bdcc00dc34 outer;
  
  Audioplayer_1583535076_bdcc00dc34_TrackInfoFailure(Audioplayer_1583535076_bdcc00dc34 activity)
  {
    outer = activity;
  }
  
  @Override
  public final void run()
  {
    outer.removeDialog(3);
    // Dialog 3 is closed first.
    Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
