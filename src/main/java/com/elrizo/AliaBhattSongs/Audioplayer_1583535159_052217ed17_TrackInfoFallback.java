/*
 * Opens dialog 2 when no lookup result is used. It runs the same cleanup as the callback: it
 * removes dialog 3, stops the timeout, releases the reader and sets trackInfoReady.
 */
package com.elrizo.AliaBhattSongs;

/**
 * Fallback that shows the info dialog with only the title and path. Artist, album, genre and
 * comment are blank.
 */
final class Audioplayer_1583535159_052217ed17_TrackInfoFallback implements Runnable {
  final Audioplayer_1583535159_052217ed17 activity;
  final AudioItem track;

  Audioplayer_1583535159_052217ed17_TrackInfoFallback(Audioplayer_1583535159_052217ed17 activity, AudioItem item) {
    super();
    this.activity = activity;
    this.track = item;
  }

  @Override
  public final void run() {
    this.activity.removeDialog(3);
    Audioplayer_1583535159_052217ed17.stopTrackInfoTimeout(this.activity);
    // refreshViews is called here before the info fields and trackInfoReady change, unlike the
    // callback, which refreshes last.
    Audioplayer_1583535159_052217ed17.refreshViews(this.activity);
    this.activity.infoTitle = this.track.title;
    this.activity.infoArtist = "";
    this.activity.infoAlbum = "";
    this.activity.infoGenre = "";
    this.activity.infoComment = "";
    this.activity.infoPath = this.track.path;
    Audioplayer_1583535159_052217ed17.releaseTrackInfoReader(this.activity);
    this.activity.trackInfoReady = true;
    this.activity.showDialog(2);
  }
}
