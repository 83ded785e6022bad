/*
 * Per-item playback listener that calls the activity's static play with the captured track when
 * media resolves, and stores error text for two status codes.
 */
package com.elrizo.AliaBhattSongs;

/**
 * Forwards resolved media for the captured track to the activity and records error text.
 */
final class Audioplayer_1583535159_052217ed17_PlaybackListener implements PlaybackSource.PlaybackListener {
  final Audioplayer_1583535159_052217ed17 activity;
  final AudioItem track;

  Audioplayer_1583535159_052217ed17_PlaybackListener(Audioplayer_1583535159_052217ed17 activity, AudioItem item) {
    super();
    this.activity = activity;
    this.track = item;
  }

  @Override
  public final void onResult(MediaItem mediaItem) {
    // The track passed is the one captured at construction, not read from the activity when the
    // result arrives.
    Audioplayer_1583535159_052217ed17.play(this.activity, this.track, mediaItem);
  }

  @Override
  public final void onStatus(String message, int code) {
    // Only these codes report an error message
    if ((code == PlaybackSource.STATUS_UNREACHABLE) || (code == PlaybackSource.STATUS_NOT_FOUND)) {
      // Other codes are ignored, and errorMessage keeps its last value.
      this.activity.errorMessage = message;
    }
  }
}
