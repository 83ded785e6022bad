package com.elrizo.AliaBhattSongs;

/**
 * Fills the track-info fields for one item, then closes dialog 3 and shows dialog 2.
 */
final class AudioplayerActivity$17 implements TrackInfoCallback
{
    final AudioplayerActivity this$0;
    final AudioItem val$item;
    
    AudioplayerActivity$17(final AudioplayerActivity this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        AudioplayerActivity.access$5300(this.this$0);
        this.this$0.trackTitle = this.val$item.title;
        // With no TrackInfo, artist, album and year become empty strings rather than keeping the
        // previous track's values.
        if (trackInfo != null) {
            this.this$0.trackArtist = trackInfo.artist;
            this.this$0.trackAlbum = trackInfo.album;
            this.this$0.trackYear = trackInfo.year;
        }
        else {
            this.this$0.trackArtist = "";
            this.this$0.trackAlbum = "";
            this.this$0.trackYear = "";
        }
        this.this$0.trackComment = "";
        this.this$0.trackPath = this.val$item.path;
        AudioplayerActivity.access$5100(this.this$0);
        this.this$0.trackInfoShown = true;
        AudioplayerActivity.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }
}
