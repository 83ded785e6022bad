/*
 * Handles a track-info request that yields nothing: it closes dialog 3 and shows a long toast,
 * leaving every info field and trackInfoReady unchanged.
 */
package com.elrizo.AliaBhattSongs;

import android.widget.Toast;

final class Audioplayer_1583534806_6f972a3fd7_TrackInfoFailure
  implements Runnable
{
  final Audioplayer_1583534806_6f972a3fd7 activity;

  Audioplayer_1583534806_6f972a3fd7_TrackInfoFailure(Audioplayer_1583534806_6f972a3fd7 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
