/*
 * Fallback for Audioplayer_1583535138_f1d07a165f with the same steps as DefaultTrackInfoFallback:
 * close dialog 3, stop the timeout, refresh the views, set the info fields, release the reader,
 * mark trackInfoReady and show dialog 2. It sets infoGenre where that class sets infoYear and
 * infoDescription.
 */
package com.elrizo.AliaBhattSongs;

/**
 * Shows the info dialog with only the item's title and path. All other fields are blanked so older
 * values don't carry over.
 */
final class ShowTrackInfoFallbackTask implements Runnable 
{
	final AudioItem item;
	final Audioplayer_1583535138_f1d07a165f audioPlayer; 
	
	ShowTrackInfoFallbackTask(Audioplayer_1583535138_f1d07a165f audioPlayer, AudioItem item) 
	{
		this.audioPlayer = audioPlayer;
		this.item = item;
	}
	
	@Override
	public final void run() 
	{
		audioPlayer.removeDialog(3);
		Audioplayer_1583535138_f1d07a165f.stopTrackInfoTimeout(audioPlayer);
		Audioplayer_1583535138_f1d07a165f.refreshViews(audioPlayer);
		audioPlayer.infoTitle = item.title;
		audioPlayer.infoArtist = "";
		audioPlayer.infoAlbum = "";
		audioPlayer.infoGenre = "";
		audioPlayer.infoComment = "";
		audioPlayer.infoPath = item.path;
		
		Audioplayer_1583535138_f1d07a165f.releaseTrackInfoReader(audioPlayer);
		audioPlayer.trackInfoReady = true;
		audioPlayer.showDialog(2);
	}
}
