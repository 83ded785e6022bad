/*
 * Runs when the track-info lookup fails; it sets no info field and leaves trackInfoReady
 * unchanged.
 */
package com.elrizo.AliaBhattSongs;

import android.widget.Toast;

/**
 * Dismisses dialog 3 and shows a toast instead of the info dialog.
 */
final class Audioplayer_1583535159_052217ed17_TrackInfoFailure implements Runnable {
  final Audioplayer_1583535159_052217ed17 activity;

  Audioplayer_1583535159_052217ed17_TrackInfoFailure(Audioplayer_1583535159_052217ed17 activity) {
    super();
    this.activity = activity;
  }

  @Override
  public final void run() {
    this.activity.removeDialog(3);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
