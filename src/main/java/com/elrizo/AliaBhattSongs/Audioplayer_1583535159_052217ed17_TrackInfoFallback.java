package com.elrizo.AliaBhattSongs;

/**
 * Fallback that shows the info dialog with only the title and path. Artist, album, genre and
 * comment are blank.
 */
final class Audioplayer_1583535159_052217ed17_TrackInfoFallback implements Runnable {
  final Audioplayer_1583535159_052217ed17 this$0;
  final AudioItem track;

  Audioplayer_1583535159_052217ed17_TrackInfoFallback(Audioplayer_1583535159_052217ed17 activity, AudioItem item) {
    super();
    this.this$0 = activity;
    this.track = item;
  }

  @Override
  public final void run() {
    this.this$0.removeDialog(3);
    Audioplayer_1583535159_052217ed17.stopTrackInfoTimeout(this.this$0);
    Audioplayer_1583535159_052217ed17.refreshViews(this.this$0);
    this.this$0.infoTitle = this.track.title;
    this.this$0.infoArtist = "";
    this.this$0.infoAlbum = "";
    this.this$0.infoGenre = "";
    this.this$0.infoComment = "";
    this.this$0.infoPath = this.track.path;
    Audioplayer_1583535159_052217ed17.releaseTrackInfoReader(this.this$0);
    this.this$0.trackInfoReady = true;
    this.this$0.showDialog(2);
  }
}
