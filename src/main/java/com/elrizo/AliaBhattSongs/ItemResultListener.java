/*
 * Connects a playback source's callbacks to the audio player for one item: a resolved media item
 * goes to the player's static play together with that item, and some failure messages are stored
 * in errorMessage.
 */
package com.elrizo.AliaBhattSongs;

final class ItemResultListener implements PlaybackSource.PlaybackListener
{
	final AudioItem item;
	final Audioplayer_1583535138_f1d07a165f audioPlayer; 
	
	ItemResultListener(Audioplayer_1583535138_f1d07a165f audioPlayer, AudioItem item)
	{
		this.audioPlayer = audioPlayer;
		this.item = item;
	}
	
	@Override
	public final void onResult(MediaItem mediaItem)
	{
		Audioplayer_1583535138_f1d07a165f.play(audioPlayer, this.item, mediaItem);
	}
	
	@Override
	public final void onStatus(String message, int status)
	{
		// Only statuses -3 and -1 record the message. All other statuses are ignored.
		if (status == PlaybackSource.STATUS_UNREACHABLE || status == PlaybackSource.STATUS_NOT_FOUND)
		{
			audioPlayer.errorMessage = message;
		}
	}
}
