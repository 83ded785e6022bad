/*
 * Turns the result of reading one item's track info into the player's info fields, then releases
 * the reader, refreshes the views and opens the info dialog.
 */
package com.elrizo.AliaBhattSongs;

final class TrackInfoDialogListener implements TrackInfoCallback
{
	final AudioItem item;
	final Audioplayer_1583535138_f1d07a165f audioPlayer; 
	
	TrackInfoDialogListener(Audioplayer_1583535138_f1d07a165f audioPlayer, AudioItem item)
	{
		this.audioPlayer = audioPlayer;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{			
		audioPlayer.removeDialog(3);
		Audioplayer_1583535138_f1d07a165f.stopTrackInfoTimeout(audioPlayer);
			
		audioPlayer.infoTitle = item.title;
		
		// A null result still fills the fields, with blank artist, album and genre, so the dialog
		// opens either way.
		if (trackInfo != null)
		{
			audioPlayer.infoArtist = trackInfo.artist;
			audioPlayer.infoAlbum = trackInfo.album;
			audioPlayer.infoGenre = trackInfo.genre;
		}
		else
		{
			audioPlayer.infoArtist = "";
			audioPlayer.infoAlbum = "";
			audioPlayer.infoGenre = "";
		}
		
		audioPlayer.infoComment = "";
		// The title and path always come from the item, not from trackInfo.
		audioPlayer.infoPath = item.path;
		
		Audioplayer_1583535138_f1d07a165f.releaseTrackInfoReader(audioPlayer);
		// Set after releaseTrackInfoReader and before refreshViews, so the views see complete info.
		audioPlayer.trackInfoReady = true;
		Audioplayer_1583535138_f1d07a165f.refreshViews(audioPlayer);
		audioPlayer.showDialog(2);
	}
}
