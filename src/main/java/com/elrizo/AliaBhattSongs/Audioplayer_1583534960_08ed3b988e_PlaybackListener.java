package com.elrizo.AliaBhattSongs;

/**
 * Holds the audio item, so each resolved result stays tied to the item it was requested for.
 */
final class Audioplayer_1583534960_08ed3b988e_PlaybackListener implements PlaybackSource.PlaybackListener
{
    final Audioplayer_1583534960_08ed3b988e this$0;
    final AudioItem audioItem;

    @Override
    public final void onResult(MediaItem mediaitem)
    {
        Audioplayer_1583534960_08ed3b988e.play(this$0, audioItem, mediaitem);
    }

    @Override
    public final void onStatus(String s, int i)
    {
        // Keep the message of an error status
        if (i == -3 || i == -1)
        {
            // Other status codes are ignored and leave the previous message in place.
            this$0.errorMessage = s;
        }
    }

    Audioplayer_1583534960_08ed3b988e_PlaybackListener(Audioplayer_1583534960_08ed3b988e audioplayer_1583534960_08ed3b988e, AudioItem audioitem)
    {
        this$0 = audioplayer_1583534960_08ed3b988e;
        audioItem = audioitem;
    }
}
