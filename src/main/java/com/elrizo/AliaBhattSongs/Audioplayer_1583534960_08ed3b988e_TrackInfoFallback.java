/*
 * Shows dialog 2 without looked-up info. It fills the title and description from the captured item
 * and blanks year, album, artist and comment, then runs the same cleanup as the callback.
 */
package com.elrizo.AliaBhattSongs;

final class Audioplayer_1583534960_08ed3b988e_TrackInfoFallback
    implements Runnable
{
    final Audioplayer_1583534960_08ed3b988e activity;
    final AudioItem audioItem;

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Audioplayer_1583534960_08ed3b988e.stopTrackInfoTimeout(activity);
        // Here refreshViews runs before the info fields and trackInfoReady are updated, which is
        // the reverse of the callback's order.
        Audioplayer_1583534960_08ed3b988e.refreshViews(activity);
        activity.infoTitle = audioItem.title;
        activity.infoYear = "";
        activity.infoAlbum = "";
        activity.infoArtist = "";
        activity.infoComment = "";
        activity.infoDescription = audioItem.description;
        Audioplayer_1583534960_08ed3b988e.releaseTrackInfoReader(activity);
        activity.trackInfoReady = true;
        activity.showDialog(2);
    }

    Audioplayer_1583534960_08ed3b988e_TrackInfoFallback(Audioplayer_1583534960_08ed3b988e activity, AudioItem audioitem)
    {
        this.activity = activity;
        audioItem = audioitem;
    }
}
