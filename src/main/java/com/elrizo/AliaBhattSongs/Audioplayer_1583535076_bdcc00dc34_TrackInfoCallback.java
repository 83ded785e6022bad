/*
 * Handles a finished track-info lookup. It closes dialog 3 and stops the timeout, then fills title
 * and path from the captured item and artist, album and genre from the result. After clearing the
 * comment and releasing the reader, it marks the info ready, refreshes the views and shows dialog
 * 2.
 */
package com.elrizo.AliaBhattSongs;

final class Audioplayer_1583535076_bdcc00dc34_TrackInfoCallback
  implements TrackInfoCallback
{
  /**
   * The callback keeps its own AudioItem, so the title and path come from the item the request was
   * made for.
   */
  final Audioplayer_1583535076_bdcc00dc34 outer;
  final AudioItem item;
  
  Audioplayer_1583535076_bdcc00dc34_TrackInfoCallback(Audioplayer_1583535076_bdcc00dc34 activity, AudioItem item)
  {
    outer = activity;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    outer.removeDialog(3);
    Audioplayer_1583535076_bdcc00dc34.stopTrackInfoTimeout(outer);
    outer.infoTitle = item.title;
    // Null track info leaves artist, album and genre empty instead of keeping the previous track's
    // values.
    if (paramTrackInfo != null)
    {
      outer.infoArtist = paramTrackInfo.artist;
      outer.infoAlbum = paramTrackInfo.album;
      outer.infoGenre = paramTrackInfo.genre;
    }
    else
    {
      outer.infoArtist = "";
      outer.infoAlbum = "";
      outer.infoGenre = "";
    }
    // The comment is cleared on both branches; this screen fills path and genre, where the
    // 1583534960 callback fills description and year.
    outer.infoComment = "";
    outer.infoPath = item.path;
    // The reader is released on both the null and the non-null path, before dialog 2 opens.
    Audioplayer_1583535076_bdcc00dc34.releaseTrackInfoReader(outer);
    // Unlike the fallback runnable, refreshViews runs only after the fields and trackInfoReady are
    // set.
    outer.trackInfoReady = true;
    Audioplayer_1583535076_bdcc00dc34.refreshViews(outer);
    outer.showDialog(2);
  }
}
