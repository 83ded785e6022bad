/*
 * Two stateless screen queries read from the Context's resources.
 */
package com.elrizo.AliaBhattSongs;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size helpers for layouts that adapt to phones and tablets.
 */
public final class DisplayUtils {

	private DisplayUtils() {}

	/**
	 * @return true when the smallest screen width is 600dp or more
	 */
	public static boolean isTablet(Context context) {
		// smallestScreenWidthDp stays the same when the screen rotates, so a device is classed
		// alike in portrait and landscape; exactly 600 counts as a tablet.
		return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	/**
	 * @return the smaller of the screen's width and height, in pixels
	 */
	public static int getMinScreenDimension(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// For 1080 by 1920 pixels this gives 1080 in either orientation.
		return Math.min(metrics.widthPixels, metrics.heightPixels);
	}
}
