/*
 * Resolves a track in two steps: getTrackUrl builds its URL from the settings, then getCachedUri
 * looks that URL up in AudioCacheService. A cache hit reaches the listener at once on the caller's
 * thread, before resolve returns; otherwise a new thread sends an HTTP HEAD to the URL and posts
 * the outcome through a main-looper Handler, so listeners of remote tracks always run on the main
 * thread.
 */
package com.elrizo.AliaBhattSongs;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Resolves an {@link AudioItem} to a playable {@link MediaItem}: the cached file when the audio
 * cache has it, else the track's URL on the media host once the host answers for it. Results and
 * failures reach the listener on the main thread.
 */
public class PlaybackSource {

	/**
	 * Receives the resolved track, or a status: -1 when the host does not have the track, -3 when
	 * the host cannot be reached.
	 */
	public interface PlaybackListener {
		void onResult(MediaItem mediaItem);

		void onStatus(String message, int status);
	}

	static final int STATUS_NOT_FOUND = -1;
	static final int STATUS_UNREACHABLE = -3;

	/**
	 * The setting that holds the media host's base URL, and its preferences file.
	 */
	static final String PREFS_NAME = "settings";
	static final String MEDIA_HOST_URL = "media_host_url";

	private final Context context;
	private final AudioCacheService cacheService;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public PlaybackSource(Context context, AudioCacheService cacheService) {
		this.context = context;
		this.cacheService = cacheService;
	}

	/**
	 * @return the track's URL: its path under the media host's base URL, or the path itself
	 * when it is a full URI
	 */
	static String getTrackUrl(Context context, AudioItem item) {
		// Base and path are joined with no separator, so the stored base must end with whatever
		// separator the paths expect; the R.string value is used only while the setting is unset.
		if (item.path.contains("://")) return item.path;
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
				.getString(MEDIA_HOST_URL, context.getString(R.string.media_host_url)) + item.path;
	}

	/**
	 * @return the URI of the track's cached file, or null when the audio cache has none
	 */
	Uri getCachedUri(String url) {
		// The cache's record and the file on disk must both agree; a recorded entry whose file is
		// gone falls through to the network check.
		if (cacheService != null && cacheService.isCached(url)) {
			File file = new File(cacheService.getFilePath(url));
			if (file.exists()) return Uri.fromFile(file);
		}
		return null;
	}

	public void resolve(final AudioItem item, final PlaybackListener listener) {
		final String url = getTrackUrl(context, item);
		Uri cached = getCachedUri(url);
		if (cached != null) {
			listener.onResult(new MediaItem(item.title, cached));
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String message;
				int status;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					// HEAD checks that the track exists without fetching it; only 200 counts, and
					// any other code, such as 404, becomes STATUS_NOT_FOUND with the code in the
					// message.
					connection.setRequestMethod("HEAD");
					int code = connection.getResponseCode();
					connection.disconnect();
					if (code == HttpURLConnection.HTTP_OK) {
						post(listener, new MediaItem(item.title, Uri.parse(url)), null, 0);
						return;
					}
					message = context.getString(R.string.track_not_found, item.title, code);
					status = STATUS_NOT_FOUND;
				} catch (IOException e) {
					message = context.getString(R.string.media_host_unreachable, item.title);
					status = STATUS_UNREACHABLE;
				}
				post(listener, null, message, status);
			}
		}).start();
	}

	private void post(final PlaybackListener listener, final MediaItem mediaItem,
			final String message, final int status) {
		// Exactly one of onResult and onStatus runs, chosen by whether mediaItem is null.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (mediaItem != null) listener.onResult(mediaItem);
				else listener.onStatus(message, status);
			}
		});
	}
}
