/*
 * Handles the result of a track-info lookup for one AudioItem. It closes dialog 3 and stops the
 * activity's timeout. It then fills the activity's title and description from the item, and its
 * artist, album and year from the result. Last, it releases the reader, marks the info ready,
 * refreshes the views and shows dialog 2.
 */
package com.elrizo.AliaBhattSongs;

final class Audioplayer_1583534960_08ed3b988e_TrackInfoCallback implements TrackInfoCallback
{
    final Audioplayer_1583534960_08ed3b988e activity;
    final AudioItem audioItem;

    /**
     * Info from an earlier track is never kept. When trackinfo is null, artist, album and year are
     * set to empty strings instead.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        activity.removeDialog(3);
        Audioplayer_1583534960_08ed3b988e.stopTrackInfoTimeout(activity);
        activity.infoTitle = audioItem.title;
        if (trackinfo != null)
        {
            activity.infoArtist = trackinfo.artist;
            activity.infoAlbum = trackinfo.album;
            activity.infoYear = trackinfo.year;
        } else
        {
            activity.infoYear = "";
            activity.infoAlbum = "";
            activity.infoArtist = "";
        }
        // The comment field is always cleared, whether or not info arrived.
        activity.infoComment = "";
        activity.infoDescription = audioItem.description;
        Audioplayer_1583534960_08ed3b988e.releaseTrackInfoReader(activity);
        // refreshViews runs only after every info field and trackInfoReady have been assigned, so
        // the refresh sees this item's values.
        activity.trackInfoReady = true;
        Audioplayer_1583534960_08ed3b988e.refreshViews(activity);
        activity.showDialog(2);
    }

    Audioplayer_1583534960_08ed3b988e_TrackInfoCallback(Audioplayer_1583534960_08ed3b988e activity, AudioItem audioitem)
    {
        this.activity = activity;
        audioItem = audioitem;
    }
}
