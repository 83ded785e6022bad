/*
 * Runnable that shows the info dialog for an item using only the item's title and description,
 * with artist, album, genre and comment set empty; it closes dialog 3, stops the timeout and
 * releases the reader before marking the info ready and opening dialog 2.
 */
package com.elrizo.AliaBhattSongs;

final class ShowTrackInfoTask implements Runnable {

    final Audioplayer_1583534851_8c0e5ac162 activity;

    final AudioItem audioItem;

    ShowTrackInfoTask(Audioplayer_1583534851_8c0e5ac162 activity, AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audioplayer_1583534851_8c0e5ac162.stopTrackInfoTimeout(activity);
        // Views are refreshed before the info fields are filled here, whereas TrackInfoHandler
        // refreshes them afterwards.
        Audioplayer_1583534851_8c0e5ac162.refreshViews(activity);
        activity.infoTitle = audioItem.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.infoComment = "";
        activity.infoDescription = audioItem.description;
        Audioplayer_1583534851_8c0e5ac162.releaseTrackInfoReader(activity);
        activity.trackInfoReady = true;
        activity.showDialog(2);
    }
}
