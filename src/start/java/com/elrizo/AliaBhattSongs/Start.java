/*
 * Runs the app under Robolectric and prints what the user would see, so a screen can be driven
 * from the command line. A MediaHost serves stubs/media, and its URL is written into the playback
 * preferences. Then the activity named by the screen property is built and set up, and each step
 * is followed by a settle through AndroidHost and a print. The actions property is a comma list of
 * verb:N pairs applied in order. print writes the title, playlist, status, each attached track
 * row, any showing dialog and the latest toast to standard output.
 */
package com.elrizo.AliaBhattSongs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubs.MediaHost;

/**
 * The app's start under Robolectric (Android's host here): opens the screen named by -Dscreen
 * with the stand-in media host serving stubs/media, does what -Dactions asks (play:N, info:N,
 * offline:N — N counts tracks from 1), and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// The port actually taken is read back with getPort when the preference URL is built
		// below.
		MediaHost mediaHost = new MediaHost(new File("stubs/media"), 0);
		try {
			AndroidHost host = new AndroidHost();
			// commit writes before returning, so the host URL is already in the preferences when
			// the screen is built and first reads them.
			RuntimeEnvironment.getApplication().getSharedPreferences(PlaybackSource.PREFS_NAME, 0).edit()
					.putString(PlaybackSource.MEDIA_HOST_URL, "http://localhost:" + mediaHost.getPort() + "/")
					.commit();
			@SuppressWarnings("unchecked")
			Class<? extends Activity> screenClass = (Class<? extends Activity>) Class.forName(
					"com.elrizo.AliaBhattSongs." + System.getProperty("screen"));
			// setup carries the activity through create, start and resume; the quiet wait then
			// lets its first load settle before the first print.
			Activity screen = Robolectric.buildActivity(screenClass).setup().get();
			host.runUntilQuiet(500);
			print(screen);
			String actions = System.getProperty("actions", "");
			// An empty property gives no actions rather than one empty action, which would fail on
			// parts[1].
			for (String action : actions.isEmpty() ? new String[0] : actions.split(",")) {
				String[] parts = action.split(":");
				RecyclerView tracks = (RecyclerView) screen.findViewById(R.id.tracks);
				// Any verb other than play or info falls through to the offline button. Example:
				// info:2 clicks track_info in the row at adapter position 1.
				int id = parts[0].equals("play") ? R.id.track_title
						: parts[0].equals("info") ? R.id.track_info : R.id.track_offline;
				// findViewHolderForAdapterPosition only finds rows that are laid out, so N must
				// name a track currently on screen.
				tracks.findViewHolderForAdapterPosition(Integer.parseInt(parts[1]) - 1).itemView
						.findViewById(id).performClick();
				host.runUntilQuiet(1000);
				System.out.println("\n> " + action);
				print(screen);
			}
		} finally {
			// Stopped in finally so the media host's port is released even when building the
			// screen or an action throws.
			mediaHost.stop();
		}
	}

	private static void print(Activity screen) {
		StringBuilder out = new StringBuilder();
		out.append("Screen: ").append(screen.getTitle()).append('\n');
		out.append("Playlist: ").append(text(screen, R.id.playlist_title)).append('\n');
		out.append("Status: ").append(text(screen, R.id.status)).append('\n');
		RecyclerView tracks = (RecyclerView) screen.findViewById(R.id.tracks);
		// Only rows attached as children are listed, numbered from 1 by child index.
		for (int i = 0; i < tracks.getChildCount(); i++) {
			TextView title = (TextView) tracks.getChildAt(i).findViewById(R.id.track_title);
			TextView offline = (TextView) tracks.getChildAt(i).findViewById(R.id.track_offline);
			out.append("  ").append(i + 1).append(". ").append(title.getText())
					.append("   [Info] [").append(offline.getText()).append("]\n");
		}
		// Dialog id 3 is looked up before id 2; only one of them is printed, and only while it is
		// showing.
		Dialog dialog = shadowOf(screen).getDialogById(3);
		if (dialog == null) dialog = shadowOf(screen).getDialogById(2);
		if (dialog != null && dialog.isShowing()) {
			out.append("Dialog: ").append(shadowOf(dialog).getTitle() != null ? shadowOf(dialog).getTitle() : "").append('\n');
			TextView message = (TextView) dialog.findViewById(android.R.id.message);
			if (message != null) out.append(message.getText()).append('\n');
		}
		// The latest toast stays recorded after it is shown, so once a toast appears it is printed
		// again in every later print.
		if (ShadowToast.getLatestToast() != null) {
			out.append("Toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		System.out.println(out);
	}

	private static CharSequence text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText();
	}
}
