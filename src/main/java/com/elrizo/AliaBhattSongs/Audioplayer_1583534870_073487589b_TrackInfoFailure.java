package com.elrizo.AliaBhattSongs;

import android.widget.Toast;

final class Audioplayer_1583534870_073487589b_TrackInfoFailure implements Runnable {

	final Audioplayer_1583534870_073487589b this$0;

	@Override
	public final void run()
	{
		// Removes dialog 3 and shows a toast instead of dialog 2; no track fields are changed.
		this$0.removeDialog( 3 );
		Toast.makeText( this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
	}

	Audioplayer_1583534870_073487589b_TrackInfoFailure( Audioplayer_1583534870_073487589b audiolauncherloader )
	{
		this$0 = audiolauncherloader;
	}
}
