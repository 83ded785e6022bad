package com.elrizo.AliaBhattSongs;

final class Audioplayer_1583534960_08ed3b988e_TrackInfoCallback implements TrackInfoCallback
{
    final Audioplayer_1583534960_08ed3b988e this$0;
    final AudioItem audioItem;

    /**
     * Info from an earlier track is never kept. When trackinfo is null, artist, album and year are
     * set to empty strings instead.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        this$0.removeDialog(3);
        Audioplayer_1583534960_08ed3b988e.stopTrackInfoTimeout(this$0);
        this$0.infoTitle = audioItem.title;
        if (trackinfo != null)
        {
            this$0.infoArtist = trackinfo.artist;
            this$0.infoAlbum = trackinfo.album;
            this$0.infoYear = trackinfo.year;
        } else
        {
            this$0.infoYear = "";
            this$0.infoAlbum = "";
            this$0.infoArtist = "";
        }
        // The comment field is always cleared, whether or not info arrived.
        this$0.infoComment = "";
        this$0.infoDescription = audioItem.description;
        Audioplayer_1583534960_08ed3b988e.releaseTrackInfoReader(this$0);
        this$0.trackInfoReady = true;
        Audioplayer_1583534960_08ed3b988e.refreshViews(this$0);
        this$0.showDialog(2);
    }

    Audioplayer_1583534960_08ed3b988e_TrackInfoCallback(Audioplayer_1583534960_08ed3b988e audioplayer_1583534960_08ed3b988e, AudioItem audioitem)
    {
        this$0 = audioplayer_1583534960_08ed3b988e;
        audioItem = audioitem;
    }
}
