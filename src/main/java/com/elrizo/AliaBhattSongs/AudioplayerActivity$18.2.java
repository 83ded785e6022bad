package com.elrizo.AliaBhattSongs;

/**
 * Fallback that shows dialog 2 with only the item's title and path. Every other field is cleared,
 * so no earlier track's details remain.
 */
final class AudioplayerActivity$18 implements Runnable
{
    final AudioplayerActivity this$0;
    final AudioItem val$item;
    
    AudioplayerActivity$18(final AudioplayerActivity this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }
    
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        AudioplayerActivity.access$5300(this.this$0);
        AudioplayerActivity.access$5500(this.this$0);
        this.this$0.trackTitle = this.val$item.title;
        this.this$0.trackArtist = "";
        this.this$0.trackAlbum = "";
        this.this$0.trackYear = "";
        this.this$0.trackComment = "";
        this.this$0.trackPath = this.val$item.path;
        AudioplayerActivity.access$5100(this.this$0);
        this.this$0.trackInfoShown = true;
        this.this$0.showDialog(2);
    }
}
