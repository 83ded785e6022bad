/*
 * Callback that takes the track info for one item and fills the activity's info fields, then shows
 * dialog 2. Title and description always come from the item. Artist, album and genre come from the
 * track info, or are empty when it is null, and the comment is always cleared. Dialog 3 is removed
 * and the timeout stopped before any field is written.
 */
package com.elrizo.AliaBhattSongs;

final class TrackInfoHandler implements TrackInfoCallback {

    final Audioplayer_1583534851_8c0e5ac162 activity;

    final AudioItem audioItem;

    TrackInfoHandler(Audioplayer_1583534851_8c0e5ac162 activity,
                     AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        Audioplayer_1583534851_8c0e5ac162.stopTrackInfoTimeout(activity);
        activity.infoTitle = audioItem.title;
        // A null result still opens the dialog, with these three fields set to empty strings so no
        // values from an earlier item are left over.
        if (trackInfo != null) {
            activity.infoArtist = trackInfo.artist;
            activity.infoAlbum = trackInfo.album;
            activity.infoGenre = trackInfo.genre;
        } else {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoGenre = "";
        }
        activity.infoComment = "";
        activity.infoDescription = audioItem.description;
        Audioplayer_1583534851_8c0e5ac162.releaseTrackInfoReader(activity);
        activity.trackInfoReady = true;
        // The refresh comes after trackInfoReady is set and every field is filled, so the views
        // redraw with the new values.
        Audioplayer_1583534851_8c0e5ac162.refreshViews(activity);
        activity.showDialog(2);
    }
}
