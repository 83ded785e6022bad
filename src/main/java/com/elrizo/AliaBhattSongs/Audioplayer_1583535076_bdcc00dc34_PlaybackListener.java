/*
 * Per-item playback listener. onResult calls the activity's static play with the captured item and
 * the resolved MediaItem, and onStatus copies the message into the activity's errorMessage for two
 * statuses.
 */
package com.elrizo.AliaBhattSongs;

/**
 * Playback listener tied to one AudioItem. It passes the resolved media item, together with that
 * item, back to the outer player.
 */
final class Audioplayer_1583535076_bdcc00dc34_PlaybackListener
  implements PlaybackSource.PlaybackListener
{
  final Audioplayer_1583535076_bdcc00dc34 outer;
  final AudioItem item;
  
  Audioplayer_1583535076_bdcc00dc34_PlaybackListener(Audioplayer_1583535076_bdcc00dc34 activity, AudioItem item)
  {
    outer = activity;
    this.item = item;
  }
  
  @Override
  public final void onResult(MediaItem mediaItem)
  {
    Audioplayer_1583535076_bdcc00dc34.play(outer, item, mediaItem);
  }
  
  @Override
  public final void onStatus(String message, int status)
  {
    // only the message of result codes -3 and -1 is kept
    if ((status == PlaybackSource.STATUS_UNREACHABLE) || (status == PlaybackSource.STATUS_NOT_FOUND)) {
      // Any other status leaves errorMessage unchanged, so it still holds the last error message
      // recorded.
      outer.errorMessage = message;
    }
  }
}
