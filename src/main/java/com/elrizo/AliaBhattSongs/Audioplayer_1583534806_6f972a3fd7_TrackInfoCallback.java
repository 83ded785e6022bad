/*
 * Completes a track-info request for one item. It closes dialog 3, stops the activity's timeout,
 * and copies the item's title and path and the track's artist, album and genre into the activity.
 * It then releases the reader, marks the info ready, refreshes the views and opens dialog 2.
 */
package com.elrizo.AliaBhattSongs;

final class Audioplayer_1583534806_6f972a3fd7_TrackInfoCallback
  implements TrackInfoCallback
{
  final Audioplayer_1583534806_6f972a3fd7 activity;
  final AudioItem item;

  Audioplayer_1583534806_6f972a3fd7_TrackInfoCallback(Audioplayer_1583534806_6f972a3fd7 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  /**
   * Title and path always come from the item, never from the track info. A null track info shows
   * blank artist, album and genre instead of failing. Dialog 3 is removed before dialog 2 is
   * shown.
   */
  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    this.activity.removeDialog(3);
    Audioplayer_1583534806_6f972a3fd7.stopTrackInfoTimeout(this.activity);
    this.activity.infoTitle = this.item.title;
    if (paramTrackInfo != null)
    {
      this.activity.infoArtist = paramTrackInfo.artist;
      this.activity.infoAlbum = paramTrackInfo.album;
      this.activity.infoGenre = paramTrackInfo.genre;
    }
    else
    {
      this.activity.infoArtist = "";
      this.activity.infoAlbum = "";
      this.activity.infoGenre = "";
    }
    // Reset on every call, so a comment left from an earlier track never shows in dialog 2.
    this.activity.infoComment = "";
    this.activity.infoPath = this.item.path;
    Audioplayer_1583534806_6f972a3fd7.releaseTrackInfoReader(this.activity);
    this.activity.trackInfoReady = true;
    Audioplayer_1583534806_6f972a3fd7.refreshViews(this.activity);
    this.activity.showDialog(2);
  }
}
