/*
 * Applies a TrackInfoCallback result to AudioplayerActivity: dialog 3 is closed, the timeout
 * stopped, the info fields refilled from the item and the tags, the reader released,
 * trackInfoReady set and the views refreshed, all before dialog 2 is shown.
 */
package com.elrizo.AliaBhattSongs;

/**
 * Fills the track-info fields for one item, then closes dialog 3 and shows dialog 2.
 */
final class DefaultTrackInfoCallback implements TrackInfoCallback {

    final AudioItem item;
    final AudioplayerActivity activity;

    DefaultTrackInfoCallback(AudioplayerActivity activity, AudioItem audioitem)
    {
        this.activity = activity;
        this.item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        activity.removeDialog(3);
        AudioplayerActivity.stopTrackInfoTimeout(activity);
        activity.infoTitle = this.item.title;
        // With no TrackInfo, artist, album and year become empty strings rather than keeping the
        // previous track's values.
        if (trackinfo != null)
        {
            activity.infoArtist = trackinfo.artist;
            activity.infoAlbum = trackinfo.album;
            activity.infoYear = trackinfo.year;
        } else
        {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoYear = "";
        }
        // infoComment is always cleared, with or without track info.
        activity.infoComment = "";
        // Path and description always come from the item, never from the tags.
        activity.infoPath = this.item.path;
        activity.infoDescription = this.item.description;
        AudioplayerActivity.releaseTrackInfoReader(activity);
        activity.trackInfoReady = true;
        AudioplayerActivity.refreshViews(activity);
        activity.showDialog(2);
    }
}
