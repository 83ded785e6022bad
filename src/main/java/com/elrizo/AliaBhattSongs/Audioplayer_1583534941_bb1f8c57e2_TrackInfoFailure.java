/*
 * Ends a failed track-info request with a long toast; no info field or trackInfoReady changes, and
 * dialog 2 is not shown.
 */
package com.elrizo.AliaBhattSongs;

import android.widget.Toast;

final class Audioplayer_1583534941_bb1f8c57e2_TrackInfoFailure implements Runnable {
	final Audioplayer_1583534941_bb1f8c57e2 owner;

	Audioplayer_1583534941_bb1f8c57e2_TrackInfoFailure(Audioplayer_1583534941_bb1f8c57e2 activity) {
		owner = activity;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		// Dialog 3 is removed first, so only the toast remains.
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
