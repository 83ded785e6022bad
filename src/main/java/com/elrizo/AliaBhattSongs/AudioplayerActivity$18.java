package com.elrizo.AliaBhattSongs;

/**
 * Runs when no track info is used: keeps only the title and attribution from val$audioItem, clears
 * the other fields, then shows dialog 2.
 */
final class AudioplayerActivity$18 implements Runnable {

    final AudioItem val$audioItem;
    final AudioplayerActivity this$0;

    AudioplayerActivity$18(AudioplayerActivity playqueueactivity, AudioItem audioitem)
    {
        this.this$0 = playqueueactivity;
        this.val$audioItem = audioitem;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        AudioplayerActivity.access$5300(this$0);
        AudioplayerActivity.access$5500(this$0);
        this$0.achievement_track_title = this.val$audioItem.title;
        this$0.achievement_artist_name = "";
        this$0.achievement_album_title = "";
        this$0.achievement_album_artist = "";
        this$0.achievement_track = "";
        this$0.achievement_attribution = this.val$audioItem.attribution;
        AudioplayerActivity.access$5100(this$0);
        this$0.achievement_dialog_requested = true;
        this$0.showDialog(2);
    }
}
