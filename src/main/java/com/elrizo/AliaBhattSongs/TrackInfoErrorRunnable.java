/*
 * Dismisses the activity's dialog 3 and shows a long toast reporting that track info could not be
 * obtained.
 */
package com.elrizo.AliaBhattSongs;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
	final Audioplayer_1583535118_a71ecda00a outer;

	TrackInfoErrorRunnable(Audioplayer_1583535118_a71ecda00a activity) {
		super();
		this.outer = activity;
	}

	@Override
	public final void run() {
		this.outer.removeDialog(3);
		Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
