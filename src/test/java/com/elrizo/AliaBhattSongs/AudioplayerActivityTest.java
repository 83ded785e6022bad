/*
 * Tests AudioplayerActivity through the ScreensTest helpers and AndroidHost. A MediaHost serves
 * copies of song 1 and song 3 from a temporary folder, and its URL goes into the playback
 * preferences before each test. The tests cover a track saved offline and played from its file
 * after the host stops, and a download cancelled from its button while a raw socket stalls
 * mid-body. They also cover a missing track's reason shown in the status line, and a track-info
 * read that times out against a socket that never replies.
 */
package com.elrizo.AliaBhattSongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;

import stubs.MediaHost;

/**
 * The rules the screens rest on, through the first screen: offline copies, a track the media
 * host lacks, and the track-info timeout.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioplayerActivityTest {

	static final String SCREEN = "Audioplayer_1583534758_1131747d1c";
	final Application app = RuntimeEnvironment.getApplication();
	AndroidHost host;
	File media;
	MediaHost mediaHost;

	@Before
	public void setUp() throws Exception {
		media = Files.createTempDirectory("media").toFile();
		// Song 2 is left out so that the host answers 404 for it.
		for (String name : new String[] {"song_1583534758_1.mp3", "song_1583534758_3.wav"}) {
			Files.copy(new File("stubs/media", name).toPath(), new File(media, name).toPath());
		}
		mediaHost = new MediaHost(media, 0);
		// Written before AndroidHost is built and before any screen opens, so the screen finds
		// this host's URL.
		setHost(mediaHost.getPort());
		host = new AndroidHost();
	}

	@After
	public void tearDown() {
		mediaHost.stop();
	}

	void setHost(int port) {
		// Tests point the app at another server by rewriting this preference, for example to a raw
		// socket's port.
		app.getSharedPreferences(PlaybackSource.PREFS_NAME, 0).edit()
				.putString(PlaybackSource.MEDIA_HOST_URL, "http://localhost:" + port + "/").commit();
	}

	/**
	 * track counts attached rows from 0.
	 */
	static String offlineLabel(AudioplayerActivity screen, int track) {
		RecyclerView tracks = (RecyclerView) screen.findViewById(R.id.tracks);
		return ((TextView) tracks.getChildAt(track).findViewById(R.id.track_offline)).getText().toString();
	}

	@Test
	public void aTrackSavedOfflinePlaysFromItsFileUntilDeleted() throws Exception {
		AudioplayerActivity screen = ScreensTest.open(SCREEN, host);
		ScreensTest.tap(screen, host, 0, R.id.track_offline);
		String url = "http://localhost:" + mediaHost.getPort() + "/song_1583534758_1.mp3";
		// The cached file's path is looked up in the screen's cache service by the track's full
		// URL.
		File cached = new File(screen.cacheService.getFilePath(url));
		assertTrue(cached.exists());
		assertEquals("Delete offline", offlineLabel(screen, 0));

		// With the host stopped, the player can only get its data from the cached file.
		mediaHost.stop();
		ScreensTest.tap(screen, host, 0, R.id.track_title);
		AudioService audio = (AudioService) host.service(AudioService.class);
		assertEquals(DataSource.toDataSource(app, Uri.fromFile(cached)), shadowOf(audio.player).getDataSource());

		ScreensTest.tap(screen, host, 0, R.id.track_offline);
		assertFalse(cached.exists());
		assertEquals("Save offline", offlineLabel(screen, 0));
	}

	@Test
	public void aRunningDownloadIsCancelledFromItsButton() throws Exception {
		AudioplayerActivity screen = ScreensTest.open(SCREEN, host);
		String url;
		// Accepting by hand lets the test decide every byte the download reads.
		try (ServerSocket stalling = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			setHost(stalling.getLocalPort());
			url = "http://localhost:" + stalling.getLocalPort() + "/song_1583534758_1.mp3";
			ScreensTest.tap(screen, host, 0, R.id.track_offline);
			try (Socket connection = stalling.accept()) {
				OutputStream out = connection.getOutputStream();
				// Promises 100000 bytes but sends 8192, so the download stays running and the
				// button reads Cancel download.
				out.write("HTTP/1.1 200 OK\r\nContent-Type: audio/mpeg\r\nContent-Length: 100000\r\n\r\n".getBytes());
				out.write(new byte[8192]);
				out.flush();
				host.runUntilQuiet(300);
				assertEquals("Cancel download", offlineLabel(screen, 0));
				ScreensTest.tap(screen, host, 0, R.id.track_offline);
				// A further write after the cancel tap gives the download another read before the
				// connection closes.
				out.write(new byte[8192]);
				out.flush();
				host.runUntilQuiet(300);
			}
		}
		assertEquals(CacheItem.Status.CANCELLED, screen.cacheService.getCacheItem(url).status);
		// A cancelled download leaves the button back at Save offline.
		assertEquals("Save offline", offlineLabel(screen, 0));
	}

	@Test
	public void aTrackTheHostLacksShowsWhyAndIsNeitherPlayedNorSaved() throws Exception {
		AudioplayerActivity screen = ScreensTest.open(SCREEN, host);
		ScreensTest.tap(screen, host, 1, R.id.track_title);
		// track_not_found is filled with the track's title and the 404 status, and no player is
		// created.
		assertEquals(app.getString(R.string.track_not_found, "Song 2", 404), ScreensTest.text(screen, R.id.status));
		assertNull(((AudioService) host.service(AudioService.class)).player);
		// the next track that plays clears the reason
		ScreensTest.tap(screen, host, 0, R.id.track_title);
		assertEquals("Playing: Song 1", ScreensTest.text(screen, R.id.status));
		// saving it offline fails with the download's reason
		ScreensTest.tap(screen, host, 1, R.id.track_offline);
		String url = "http://localhost:" + mediaHost.getPort() + "/song_1583534758_2.mp3";
		// The offline attempt fails with the download's own message, HTTP status then URL, and the
		// button stays at Save offline.
		assertEquals("HTTP 404 Not Found: " + url, ScreensTest.text(screen, R.id.status));
		assertFalse(screen.cacheService.isCached(url));
		assertEquals("Save offline", offlineLabel(screen, 1));
	}

	@Test
	public void aTrackInfoReadThatTimesOutShowsTheToastAndItsLateResultIsDropped() throws Exception {
		AudioplayerActivity screen = ScreensTest.open(SCREEN, host);
		// The socket accepts but never replies, so the info read hangs and the reading dialog
		// stays up.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			setHost(silent.getLocalPort());
			ScreensTest.tap(screen, host, 0, R.id.track_info);
			assertEquals(app.getString(R.string.reading_track_info), ScreensTest.dialogText(screen));
			try (Socket connection = silent.accept()) {
				// Advances the main looper clock by exactly TRACK_INFO_TIMEOUT_MILLIS, which
				// closes the dialog and shows the toast.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AudioplayerActivity.TRACK_INFO_TIMEOUT_MILLIS));
				assertEquals("", ScreensTest.dialogText(screen));
				assertEquals(app.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
			}
		}
		// the reader now fails; a released reader reports nothing
		Thread.sleep(200);
		host.runUntilQuiet(200);
		// Only the timeout's toast was ever shown, and the late failure leaves trackInfoReady
		// false.
		assertEquals(1, ShadowToast.shownToastCount());
		assertFalse(screen.trackInfoReady);
	}
}
