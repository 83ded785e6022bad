/*
 * Runs when a track-info lookup completes for one track. It closes dialog 3 and stops the timeout,
 * then fills title and path from the track and artist, album and genre from the result. After
 * clearing the comment and releasing the reader, it marks the info ready, refreshes the views and
 * opens dialog 2.
 */
package com.elrizo.AliaBhattSongs;

/**
 * Fills the activity's track-info fields from the lookup result, then shows dialog 2.
 */
final class Audioplayer_1583535159_052217ed17_TrackInfoCallback implements TrackInfoCallback {
  final Audioplayer_1583535159_052217ed17 activity;
  final AudioItem track;

  Audioplayer_1583535159_052217ed17_TrackInfoCallback(Audioplayer_1583535159_052217ed17 activity, AudioItem item) {
    super();
    this.activity = activity;
    this.track = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    // Dialog 3 is removed first on every path, as it is in the fallback and failure runnables.
    this.activity.removeDialog(3);
    Audioplayer_1583535159_052217ed17.stopTrackInfoTimeout(this.activity);
    this.activity.infoTitle = this.track.title;
    // With no TrackInfo, artist, album and genre are blank. Title and path always come from
    // the track.
    if (trackInfo != null) {
      this.activity.infoArtist = trackInfo.artist;
      this.activity.infoAlbum = trackInfo.album;
      this.activity.infoGenre = trackInfo.genre;
    } else {
      this.activity.infoArtist = "";
      this.activity.infoAlbum = "";
      this.activity.infoGenre = "";
    }
    // The comment is cleared whether or not info arrived.
    this.activity.infoComment = "";
    this.activity.infoPath = this.track.path;
    Audioplayer_1583535159_052217ed17.releaseTrackInfoReader(this.activity);
    // Set only after every info field is assigned, and before the dialog is shown.
    this.activity.trackInfoReady = true;
    Audioplayer_1583535159_052217ed17.refreshViews(this.activity);
    this.activity.showDialog(2);
  }
}
