/*
 * Ends a track-info request that failed: dialog 3 closes and a long toast reports the failure,
 * with no dialog 2 and no change to trackInfoReady.
 */
package com.elrizo.AliaBhattSongs;

import android.widget.Toast;

final class Audioplayer_1583534870_073487589b_TrackInfoFailure implements Runnable {

	final Audioplayer_1583534870_073487589b activity;

	@Override
	public final void run()
	{
		// Removes dialog 3 and shows a toast instead of dialog 2; no track fields are changed.
		activity.removeDialog( 3 );
		Toast.makeText( activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
	}

	Audioplayer_1583534870_073487589b_TrackInfoFailure( Audioplayer_1583534870_073487589b activity )
	{
		this.activity = activity;
	}
}
