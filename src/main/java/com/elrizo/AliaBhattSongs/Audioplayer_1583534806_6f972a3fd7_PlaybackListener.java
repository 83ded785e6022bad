package com.elrizo.AliaBhattSongs;

/**
 * Keeps the activity and the requested item together so the loaded media item is handed back with
 * the item it was loaded for.
 */
final class Audioplayer_1583534806_6f972a3fd7_PlaybackListener implements PlaybackSource.PlaybackListener
{
  final Audioplayer_1583534806_6f972a3fd7 activity;
  final AudioItem item;

  Audioplayer_1583534806_6f972a3fd7_PlaybackListener(Audioplayer_1583534806_6f972a3fd7 paramAudioplayer_1583534806_6f972a3fd7, AudioItem paramAudioItem)
  {
    this.activity = paramAudioplayer_1583534806_6f972a3fd7;
    this.item = paramAudioItem;
  }

  @Override
  public final void onResult(MediaItem paramMediaItem)
  {
    Audioplayer_1583534806_6f972a3fd7.play(this.activity, this.item, paramMediaItem);
  }

  @Override
  public final void onStatus(String paramString, int paramInt)
  {
    // Only these result codes carry a message worth keeping
    if ((paramInt == -3) || (paramInt == -1))
      this.activity.errorMessage = paramString;
  }
}
