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
		// Removes dialog 3 and stops the pending request before dialog 2 opens.
		audioPlayer.removeDialog(3);
		audioPlayer.stopTrackInfoRequest();
			
		audioPlayer.trackInfoTitle = item.title;
		
		// A null result clears artist, album and genre so the previous track's values don't carry
		// over.
		if (trackInfo != null)
		{
			audioPlayer.trackInfoArtist = trackInfo.artist;
			audioPlayer.trackInfoAlbum = trackInfo.album;
			audioPlayer.trackInfoGenre = trackInfo.genre;
		}
		else
		{
			audioPlayer.trackInfoArtist = "";
			audioPlayer.trackInfoAlbum = "";
			audioPlayer.trackInfoGenre = "";
		}
		
		audioPlayer.trackInfoComment = "";
		audioPlayer.trackInfoPath = item.path;
		
		audioPlayer.updateTrackInfo();
		// Set after updateTrackInfo and before refreshViews, so the views see complete info.
		audioPlayer.trackInfoReady = true;
		audioPlayer.refreshViews();
		audioPlayer.showDialog(2);
	}
}
