/*
 * Fills the activity's info fields for one item without any track metadata and opens dialog 2. It
 * follows the same close, stop-timeout, release and ready steps as the track-info callback.
 */
package com.elrizo.AliaBhattSongs;

  final class Audioplayer_1583534806_6f972a3fd7_TrackInfoFallback
  implements Runnable
{
  final Audioplayer_1583534806_6f972a3fd7 activity;
  final AudioItem item;

  Audioplayer_1583534806_6f972a3fd7_TrackInfoFallback(Audioplayer_1583534806_6f972a3fd7 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    Audioplayer_1583534806_6f972a3fd7.stopTrackInfoTimeout(this.activity);
    Audioplayer_1583534806_6f972a3fd7.refreshViews(this.activity);
    // The values match those the callback sets for a null track: the item's title and path, with
    // every other field empty.
    this.activity.infoTitle = this.item.title;
    this.activity.infoArtist = "";
    this.activity.infoAlbum = "";
    this.activity.infoGenre = "";
    this.activity.infoComment = "";
    this.activity.infoPath = this.item.path;
    Audioplayer_1583534806_6f972a3fd7.releaseTrackInfoReader(this.activity);
    this.activity.trackInfoReady = true;
    this.activity.showDialog(2);
  }
}
