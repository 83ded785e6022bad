/*
 * Opens each screen as a full activity and drives it through its list and buttons, with a local
 * HTTP server serving the folder stubs/media where the track URLs point. setUp starts that server
 * on a free port and writes its URL into PlaybackSource's preferences before any screen opens.
 * After each open or tap, AndroidHost's runUntilQuiet lets background work and its UI updates
 * finish before the checks. The first open expands, saves and lists the playlist; the second must
 * read the saved file without rewriting it. Stopping the server midway sends the info and play
 * taps down their failure paths.
 */
package com.elrizo.AliaBhattSongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import stubs.MediaHost;

/**
 * Each screen as a user runs it, with the stand-in media host serving stubs/media: the list,
 * playing a track, its track info, the fallback and the failure toast, a track that cannot play.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreensTest {

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<String> screens() {
		return Arrays.asList("Audioplayer_1583534758_1131747d1c", "Audioplayer_1583534806_6f972a3fd7",
				"Audioplayer_1583534829_30e40f215a", "Audioplayer_1583534851_8c0e5ac162",
				"Audioplayer_1583534870_073487589b", "Audioplayer_1583534941_bb1f8c57e2",
				"Audioplayer_1583534960_08ed3b988e", "Audioplayer_1583534979_ee44817245",
				"Audioplayer_1583535076_bdcc00dc34", "Audioplayer_1583535118_a71ecda00a",
				"Audioplayer_1583535138_f1d07a165f", "Audioplayer_1583535159_052217ed17");
	}

	private final String screenName;
	final Application app = RuntimeEnvironment.getApplication();
	MediaHost mediaHost;
	AndroidHost host;

	public ScreensTest(String screenName) {
		this.screenName = screenName;
	}

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which getPort reads back.
		mediaHost = new MediaHost(new File("stubs/media"), 0);
		app.getSharedPreferences(PlaybackSource.PREFS_NAME, 0).edit()
				.putString(PlaybackSource.MEDIA_HOST_URL, "http://localhost:" + mediaHost.getPort() + "/").commit();
		host = new AndroidHost();
	}

	@After
	public void tearDown() {
		mediaHost.stop();
	}

	@SuppressWarnings("unchecked")
	static AudioplayerActivity open(String screenName, AndroidHost host) throws Exception {
		AudioplayerActivity screen = (AudioplayerActivity) Robolectric.buildActivity((Class<? extends Activity>)
				Class.forName("com.elrizo.AliaBhattSongs." + screenName)).setup().get();
		host.runUntilQuiet(300);
		return screen;
	}

	static void tap(AudioplayerActivity screen, AndroidHost host, int track, int button) throws Exception {
		RecyclerView tracks = (RecyclerView) screen.findViewById(R.id.tracks);
		// findViewHolderForAdapterPosition gives null for a row that is not laid out; all three
		// rows are, as screenJobs checks the child count before tapping.
		tracks.findViewHolderForAdapterPosition(track).itemView.findViewById(button).performClick();
		host.runUntilQuiet(300);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * The message of the screen's open managed dialog (3 while reading, 2 with the info), or "".
	 */
	static String dialogText(Activity screen) {
		Dialog dialog = shadowOf(screen).getDialogById(3);
		// Dialog 2 is looked up only when no dialog 3 exists; a dialog that is found but not
		// showing gives "".
		if (dialog == null) dialog = shadowOf(screen).getDialogById(2);
		return dialog != null && dialog.isShowing()
				? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : "";
	}

	@Test
	public void screenJobs() throws Exception {
		AudioplayerActivity screen = open(screenName, host);
		// The second part split on underscores, for example 1583534758 for
		// Audioplayer_1583534758_1131747d1c, which appears in the screen's track file names.
		String ts = screenName.split("_")[1];
		// first run: expanded from the arrays, saved, listed
		RecyclerView tracks = (RecyclerView) screen.findViewById(R.id.tracks);
		assertEquals(3, tracks.getChildCount());
		assertEquals("Song 3", ((TextView) tracks.getChildAt(2).findViewById(R.id.track_title)).getText());
		File saved = new File(app.getFilesDir(), screen.playlistFile);
		assertTrue(saved.exists());
		// after: loaded from the file, which is left as it was
		assertTrue(saved.setLastModified(1000000000000L));
		screen.finish();
		screen = open(screenName, host);
		assertEquals(3, ((RecyclerView) screen.findViewById(R.id.tracks)).getChildCount());
		assertEquals(1000000000000L, saved.lastModified());

		tap(screen, host, 0, R.id.track_title);
		String url = "http://localhost:" + mediaHost.getPort() + "/song_" + ts + "_1.mp3";
		AudioService audio = (AudioService) host.service(AudioService.class);
		// The service's player must have been given the media host's URL for track 1 as its data
		// source.
		assertEquals(DataSource.toDataSource(app, Uri.parse(url)), shadowOf(audio.player).getDataSource());
		assertEquals("Playing: Song 1", text(screen, R.id.status));

		tap(screen, host, 1, R.id.track_info);
		assertTrue(dialogText(screen), dialogText(screen).startsWith("Title: Song 2\nArtist: Alia Bhatt\nAlbum: Album "));
		tap(screen, host, 2, R.id.track_info);
		// The third track's info has empty artist and album lines, unlike the second's.
		assertTrue(dialogText(screen), dialogText(screen).startsWith("Title: Song 3\nArtist: \nAlbum: \n"));

		// With the server down, the info tap opens no dialog and shows the failure toast instead,
		// and playing track 2 puts the unreachable message, with that track's title, into the
		// status line.
		mediaHost.stop();
		tap(screen, host, 0, R.id.track_info);
		assertEquals("", dialogText(screen));
		assertEquals(app.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
		tap(screen, host, 1, R.id.track_title);
		assertEquals(app.getString(R.string.media_host_unreachable, "Song 2"), text(screen, R.id.status));
	}
}
