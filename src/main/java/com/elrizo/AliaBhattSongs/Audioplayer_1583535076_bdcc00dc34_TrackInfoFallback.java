/*
 * Used when no looked-up info is available. It stops the timeout and refreshes the views, fills
 * title and path from the captured item, releases the reader, sets trackInfoReady and opens dialog
 * 2.
 */
package com.elrizo.AliaBhattSongs;

/**
 * Fallback that opens dialog 2 with only the item's title and path. All other info fields are
 * blank.
 */
final class Audioplayer_1583535076_bdcc00dc34_TrackInfoFallback
  implements Runnable
{
  final Audioplayer_1583535076_bdcc00dc34 outer;
  final AudioItem item;
  
  Audioplayer_1583535076_bdcc00dc34_TrackInfoFallback(Audioplayer_1583535076_bdcc00dc34 activity, AudioItem item)
  {
    outer = activity;
    this.item = item;
  }
  
  @Override
  public final void run()
  {
    outer.removeDialog(3);
    Audioplayer_1583535076_bdcc00dc34.stopTrackInfoTimeout(outer);
    // Here refreshViews runs before the info fields and trackInfoReady are set.
    Audioplayer_1583535076_bdcc00dc34.refreshViews(outer);
    outer.infoTitle = item.title;
    outer.infoArtist = "";
    outer.infoAlbum = "";
    outer.infoGenre = "";
    outer.infoComment = "";
    outer.infoPath = item.path;
    // The reader is released here too, so the fallback path runs the same cleanup as the callback.
    Audioplayer_1583535076_bdcc00dc34.releaseTrackInfoReader(outer);
    outer.trackInfoReady = true;
    outer.showDialog(2);
  }
}
