package com.elrizo.AliaBhattSongs;

/**
 * Fills the track-info fields for one item, then closes dialog 3 and shows dialog 2.
 */
final class DefaultTrackInfoCallback implements TrackInfoCallback {

    final AudioItem val$audioItem;
    final AudioplayerActivity this$0;

    DefaultTrackInfoCallback(AudioplayerActivity playqueueactivity, AudioItem audioitem)
    {
        this.this$0 = playqueueactivity;
        this.val$audioItem = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        this$0.removeDialog(3);
        AudioplayerActivity.stopTrackInfoTimeout(this$0);
        this$0.infoTitle = this.val$audioItem.title;
        // With no TrackInfo, artist, album and year become empty strings rather than keeping the
        // previous track's values.
        if (trackinfo != null)
        {
            this$0.infoArtist = trackinfo.artist;
            this$0.infoAlbum = trackinfo.album;
            this$0.infoYear = trackinfo.year;
        } else
        {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoYear = "";
        }
        // infoComment is always cleared, with or without track info.
        this$0.infoComment = "";
        this$0.infoPath = this.val$audioItem.path;
        this$0.infoDescription = this.val$audioItem.description;
        AudioplayerActivity.releaseTrackInfoReader(this$0);
        this$0.trackInfoReady = true;
        AudioplayerActivity.refreshViews(this$0);
        this$0.showDialog(2);
    }
}
