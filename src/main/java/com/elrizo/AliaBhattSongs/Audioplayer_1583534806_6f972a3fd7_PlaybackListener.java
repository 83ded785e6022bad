/*
 * Forwards one playback request's outcome to its activity: a result goes to the static play
 * method, and two error statuses leave their message in errorMessage.
 */
package com.elrizo.AliaBhattSongs;

/**
 * Keeps the activity and the requested item together so the loaded media item is handed back with
 * the item it was loaded for.
 */
final class Audioplayer_1583534806_6f972a3fd7_PlaybackListener implements PlaybackSource.PlaybackListener
{
  final Audioplayer_1583534806_6f972a3fd7 activity;
  final AudioItem item;

  Audioplayer_1583534806_6f972a3fd7_PlaybackListener(Audioplayer_1583534806_6f972a3fd7 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onResult(MediaItem mediaItem)
  {
    // Uses the item captured at construction, so a listener must be made for each requested item
    // rather than shared.
    Audioplayer_1583534806_6f972a3fd7.play(this.activity, this.item, mediaItem);
  }

  @Override
  public final void onStatus(String message, int status)
  {
    // Only these result codes carry a message worth keeping
    if ((status == PlaybackSource.STATUS_UNREACHABLE) || (status == PlaybackSource.STATUS_NOT_FOUND))
      this.activity.errorMessage = message;
  }
}
