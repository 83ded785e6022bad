package com.elrizo.AliaBhattSongs;

/**
 * Fills the activity's track-info fields from the lookup result, then shows dialog 2.
 */
final class Audioplayer_1583535159_052217ed17_TrackInfoCallback implements TrackInfoCallback {
  final Audioplayer_1583535159_052217ed17 this$0;
  final AudioItem track;

  Audioplayer_1583535159_052217ed17_TrackInfoCallback(Audioplayer_1583535159_052217ed17 activity, AudioItem item) {
    super();
    this.this$0 = activity;
    this.track = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    this.this$0.removeDialog(3);
    Audioplayer_1583535159_052217ed17.stopTrackInfoTimeout(this.this$0);
    this.this$0.infoTitle = this.track.title;
    // With no TrackInfo, artist, album and genre are blank. Title and path always come from
    // the track.
    if (trackInfo != null) {
      this.this$0.infoArtist = trackInfo.artist;
      this.this$0.infoAlbum = trackInfo.album;
      this.this$0.infoGenre = trackInfo.genre;
    } else {
      this.this$0.infoArtist = "";
      this.this$0.infoAlbum = "";
      this.this$0.infoGenre = "";
    }
    this.this$0.infoComment = "";
    this.this$0.infoPath = this.track.path;
    Audioplayer_1583535159_052217ed17.releaseTrackInfoReader(this.this$0);
    // Set only after every info field is assigned, and before the dialog is shown.
    this.this$0.trackInfoReady = true;
    Audioplayer_1583535159_052217ed17.refreshViews(this.this$0);
    this.this$0.showDialog(2);
  }
}
