package com.elrizo.AliaBhattSongs;

final class Audioplayer_1583534960_08ed3b988e_TrackInfoFallback
    implements Runnable
{
    final Audioplayer_1583534960_08ed3b988e this$0;
    final AudioItem audioItem;

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Audioplayer_1583534960_08ed3b988e.stopTrackInfoTimeout(this$0);
        Audioplayer_1583534960_08ed3b988e.refreshViews(this$0);
        this$0.infoTitle = audioItem.title;
        this$0.infoYear = "";
        this$0.infoAlbum = "";
        this$0.infoArtist = "";
        this$0.infoComment = "";
        this$0.infoDescription = audioItem.description;
        Audioplayer_1583534960_08ed3b988e.releaseTrackInfoReader(this$0);
        this$0.trackInfoReady = true;
        this$0.showDialog(2);
    }

    Audioplayer_1583534960_08ed3b988e_TrackInfoFallback(Audioplayer_1583534960_08ed3b988e audioplayer_1583534960_08ed3b988e, AudioItem audioitem)
    {
        this$0 = audioplayer_1583534960_08ed3b988e;
        audioItem = audioitem;
    }
}
