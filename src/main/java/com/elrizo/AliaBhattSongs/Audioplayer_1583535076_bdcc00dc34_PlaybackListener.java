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
  
  Audioplayer_1583535076_bdcc00dc34_PlaybackListener(Audioplayer_1583535076_bdcc00dc34 paramAudioplayer_1583535076_bdcc00dc34, AudioItem paramAudioItem)
  {
    outer = paramAudioplayer_1583535076_bdcc00dc34;
    item = paramAudioItem;
  }
  
  @Override
  public final void onResult(MediaItem paramMediaItem)
  {
    Audioplayer_1583535076_bdcc00dc34.play(outer, item, paramMediaItem);
  }
  
  @Override
  public final void onStatus(String paramString, int paramInt)
  {
    // only the message of result codes -3 and -1 is kept
    if ((paramInt == -3) || (paramInt == -1)) {
      outer.errorMessage = paramString;
    }
  }
}
