/*
 * Used when no tags are read: it closes out the request as DefaultTrackInfoCallback does, stopping
 * the timeout, releasing the reader and setting trackInfoReady before dialog 2, but fills the
 * fields from the item alone.
 */
package com.elrizo.AliaBhattSongs;

/**
 * Fallback that shows dialog 2 with only the item's title, path and description. Every other field
 * is cleared, so no earlier track's details remain.
 */
final class DefaultTrackInfoFallback implements Runnable {

    final AudioItem item;
    final AudioplayerActivity activity;

    DefaultTrackInfoFallback(AudioplayerActivity activity, AudioItem audioitem)
    {
        this.activity = activity;
        this.item = audioitem;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        AudioplayerActivity.stopTrackInfoTimeout(activity);
        // Here the views are refreshed before the fields change, while DefaultTrackInfoCallback
        // refreshes after.
        AudioplayerActivity.refreshViews(activity);
        activity.infoTitle = this.item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoYear = "";
        activity.infoComment = "";
        activity.infoPath = this.item.path;
        activity.infoDescription = this.item.description;
        AudioplayerActivity.releaseTrackInfoReader(activity);
        activity.trackInfoReady = true;
        activity.showDialog(2);
    }
}
