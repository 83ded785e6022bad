package com.elrizo.AliaBhattSongs;

/**
 * Fallback that shows dialog 2 with only the item's title, path and description. Every other field
 * is cleared, so no earlier track's details remain.
 */
final class DefaultTrackInfoFallback implements Runnable {

    final AudioItem val$audioItem;
    final AudioplayerActivity this$0;

    DefaultTrackInfoFallback(AudioplayerActivity playqueueactivity, AudioItem audioitem)
    {
        this.this$0 = playqueueactivity;
        this.val$audioItem = audioitem;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        AudioplayerActivity.stopTrackInfoTimeout(this$0);
        AudioplayerActivity.refreshViews(this$0);
        this$0.infoTitle = this.val$audioItem.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoYear = "";
        this$0.infoComment = "";
        this$0.infoPath = this.val$audioItem.path;
        this$0.infoDescription = this.val$audioItem.description;
        AudioplayerActivity.releaseTrackInfoReader(this$0);
        this$0.trackInfoReady = true;
        this$0.showDialog(2);
    }
}
