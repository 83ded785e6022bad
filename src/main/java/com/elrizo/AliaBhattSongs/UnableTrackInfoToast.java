/*
 * Runnable that removes the player's dialog 3 and shows a long toast reporting that track info
 * could not be obtained.
 */
package com.elrizo.AliaBhattSongs;

import android.widget.Toast;

final class UnableTrackInfoToast implements Runnable
{
	final Audioplayer_1583535138_f1d07a165f audioPlayer; 
	
	UnableTrackInfoToast(Audioplayer_1583535138_f1d07a165f audioPlayer)
	{
		this.audioPlayer = audioPlayer;
	}
	
	@Override
	public final void run()
	{
		audioPlayer.removeDialog(3);
		Toast.makeText(audioPlayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
