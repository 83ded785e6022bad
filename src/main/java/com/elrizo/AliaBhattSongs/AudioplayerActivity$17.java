package com.elrizo.AliaBhattSongs;

/**
 * Fills the achievement fields from val$audioItem and the track info, then shows dialog 2 in place
 * of dialog 3.
 */
final class AudioplayerActivity$17 implements TrackInfoListener {

    final AudioItem val$audioItem;
    final AudioplayerActivity this$0;

    AudioplayerActivity$17(AudioplayerActivity playqueueactivity, AudioItem audioitem)
    {
        this.this$0 = playqueueactivity;
        this.val$audioItem = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        this$0.removeDialog(3);
        AudioplayerActivity.access$5300(this$0);
        this$0.achievement_track_title = this.val$audioItem.title;
        // Without track info, the artist and album fields are blanked so values from an earlier
        // track are not shown.
        if (trackinfo != null)
        {
            this$0.achievement_artist_name = trackinfo.artistName;
            this$0.achievement_album_title = trackinfo.albumTitle;
            this$0.achievement_album_artist = trackinfo.albumArtist;
        } else
        {
            this$0.achievement_artist_name = "";
            this$0.achievement_album_title = "";
            this$0.achievement_album_artist = "";
        }
        // achievement_track is always cleared, with or without track info.
        this$0.achievement_track = "";
        this$0.achievement_attribution = this.val$audioItem.attribution;
        AudioplayerActivity.access$5100(this$0);
        this$0.achievement_dialog_requested = true;
        AudioplayerActivity.access$5500(this$0);
        this$0.showDialog(2);
    }
}
