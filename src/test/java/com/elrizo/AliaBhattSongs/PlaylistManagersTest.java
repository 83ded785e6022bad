/*
 * Runs one load, expand, save and cancel scenario against every screen's playlist manager service.
 * It reaches each manager only by reflection, since their helper names differ. setUp builds and
 * creates the service, takes the action and broadcast prefix from its no-argument String helper,
 * pulls the screen's number out of it, and registers a local receiver for the five broadcasts.
 * Each request goes straight to onHandleIntent through run, which then idles the main looper and
 * drains the heard list that the receiver fills. The manager's current playlist and its stored
 * status persist from one request to the next, so the scenario's steps depend on their order.
 */
package com.elrizo.AliaBhattSongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * Each screen's playlist manager, driven as its screen drives it: through its own static helpers
 * (found by their signatures, as each manager names them its own way) and the shared action and
 * extra strings, with the screen's string arrays from the app's resources.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaylistManagersTest {

	/**
	 * Common start of every extra key; the test appends FILENAME, STATUS, PLAYLIST_ID,
	 * SAVE_AFTER_EXPANDING, MAX_AGE_MILLISECS, or an array's name plus _RES_ID.
	 */
	static final String EXTRA = "com.elrizo.AliaBhattSongs.PlaylistManager.extra.";

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> managers() {
		List<Object[]> result = new ArrayList<>();
		for (String name : new String[] {"Audioplayer_1583534758_1131747d1c", "Audioplayer", "Audioplayer_1583534829_30e40f215a",
				"Audioplayer_1583534851_8c0e5ac162", "Audioplayer_1583534870_073487589b", "Audioplayer_1583534941_bb1f8c57e2",
				"Audioplayer_1583534960_08ed3b988e", "Audioplayer_1583534979_ee44817245", "Audioplayer_1583535076_bdcc00dc34",
				"Audioplayer_1583535118_a71ecda00a", "Audioplayer_1583535138_f1d07a165f", "Audioplayer_1583535159_052217ed17"}) {
			// A name with an underscore gets _PlaylistManager, so
			// Audioplayer_1583535076_bdcc00dc34 becomes
			// Audioplayer_1583535076_bdcc00dc34_PlaylistManager, while the bare Audioplayer
			// becomes AudioplayerPlaylistManager.
			result.add(new Object[] {name + (name.contains("_") ? "_" : "") + "PlaylistManager"});
		}
		return result;
	}

	private final String name;
	private Class<?> manager;
	/**
	 * Kept so that tearDown can run the service's destroy step.
	 */
	private ServiceController<? extends Service> controller;
	private Service service;
	private String prefix;
	private String ts;
	/**
	 * Broadcasts collected since the last run call; only delivery on the main looper adds to it,
	 * and run empties it.
	 */
	private final List<Intent> heard = new ArrayList<>();
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			heard.add(intent);
		}
	};

	public PlaylistManagersTest(String name) {
		this.name = name;
	}

	@Before
	@SuppressWarnings("unchecked")
	public void setUp() throws Exception {
		manager = Class.forName("com.elrizo.AliaBhattSongs." + name);
		// The cast is unchecked, so a manager that is not a Service fails here; create() runs the
		// service's onCreate before any request is handled.
		controller = Robolectric.buildService((Class<? extends Service>) manager).create();
		service = controller.get();
		// The prefix ends with a dot: action and broadcast names are built by appending straight
		// to it, and the preference file name is the prefix minus its last character.
		prefix = (String) helper(String.class).invoke(null);
		// Keeps only the digits after Audioplayer_, so a prefix containing
		// Audioplayer_1583535076_bdcc00dc34 gives 1583535076, which names the playlist file and
		// the screen's resource arrays; a prefix with no such part is left whole by replaceAll.
		ts = prefix.replaceAll(".*Audioplayer_(\\d+)_.*", "$1");
		IntentFilter filter = new IntentFilter();
		for (String b : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
			filter.addAction(prefix + "broadcast." + b);
		}
		// IntentFilter matching fails when an intent carries a category the filter lacks, so
		// adding the default category lets broadcasts that carry it through, while broadcasts with
		// no category still match.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(service).registerReceiver(receiver, filter);
	}

	@After
	public void tearDown() {
		// Unregistered before destroying, so the receiver collects nothing once this service
		// instance is gone.
		LocalBroadcastManager.getInstance(service).unregisterReceiver(receiver);
		controller.destroy();
	}

	@Test
	public void loadsExpandsSavesAndReportsItsStatus() throws Exception {
		String file = "playlist_" + ts;
		// The two-argument helper builds the same load intent the screen sends; it is reused for
		// the second-run load and for the cancelled load.
		Intent load = (Intent) helper(Intent.class, Context.class, String.class).invoke(null, service, file);

		// First run: no file yet; no playlist to save.
		assertOnly(run(load), "PLAYLIST_NOT_LOADED", PlaylistStatus.NOT_FOUND);
		// With no current playlist a save has nothing to write, so it must end in ERROR_SAVING.
		setCurrent(null);
		assertOnly(run(request("SAVE", file)), "ERROR", PlaylistStatus.ERROR_SAVING);

		// The screen's bare playlist, expanded from its arrays and saved.
		Playlist bare = new Playlist("id_" + ts, "Screen " + ts);
		bare.description = "About";
		bare.author = "Author";
		bare.artwork = "cover.png";
		bare.category = "Songs";
		setCurrent(bare);
		// The flag makes the manager save to the same file once expanded, which gives exactly two
		// broadcasts, EXPANDED then SAVED.
		Intent expand = arrays(request("EXPAND", file)).putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
		List<Intent> out = run(expand);
		assertEquals(Arrays.asList(prefix + "broadcast.PLAYLIST_EXPANDED", prefix + "broadcast.PLAYLIST_SAVED"),
				Arrays.asList(out.get(0).getAction(), out.get(out.size() - 1).getAction()));
		assertEquals(2, out.size());
		assertEquals(bare.id, out.get(0).getStringExtra(EXTRA + "PLAYLIST_ID"));
		// In describe() form: six header fields, then path, title, description and type for each
		// of the three tracks listed in the screen's arrays.
		String expected = "id_" + ts + "|Screen " + ts + "|About|Author|cover.png|Songs"
				+ "|song_" + ts + "_1.mp3,Song 1,First song,mp3|song_" + ts + "_2.mp3,Song 2,Second song,mp3"
				+ "|song_" + ts + "_3.wav,Song 3,Third song,wav";
		assertEquals(expected, describe(current()));
		// The same object, not an equal one: the expanded playlist is handed to AudioService as
		// well.
		assertSame(current(), AudioService.playlist);
		assertEquals(PlaylistStatus.SAVED, status());
		assertTrue(service.getFileStreamPath(file).exists());

		// Next run: loaded from the file.
		setCurrent(bare);
		out = run(load);
		assertEquals(1, out.size());
		assertEquals(prefix + "broadcast.PLAYLIST_LOADED", out.get(0).getAction());
		assertEquals(bare.id, out.get(0).getStringExtra(EXTRA + "PLAYLIST_ID"));
		assertEquals(file, out.get(0).getStringExtra(EXTRA + "FILENAME"));
		assertEquals(expected, describe(current()));
		assertEquals(PlaylistStatus.FRESH, status());

		// Sleeping 5 ms makes the file older than the 1 ms max age passed next, so that load
		// reports it STALE.
		Thread.sleep(5);
		assertOnly(run(request("LOAD", file).putExtra(EXTRA + "MAX_AGE_MILLISECS", 1L)), "PLAYLIST_NOT_LOADED", PlaylistStatus.STALE);
		// An empty name still sets the FILENAME extra, unlike a null one, and it fails as a load
		// error rather than as not found.
		assertOnly(run(request("LOAD", "")), "ERROR", PlaylistStatus.ERROR_LOADING);

		// The stored status, through readStatus and the is...() helpers.
		for (PlaylistStatus s : new PlaylistStatus[] {PlaylistStatus.LOADING, PlaylistStatus.EXPANDING, PlaylistStatus.SAVING, PlaylistStatus.SAVED}) {
			// The status lives in a preference file named after the prefix without its trailing
			// dot, under the key STATUS, as the enum's name; commit writes it synchronously so the
			// reader sees it at once.
			service.getSharedPreferences(prefix.substring(0, prefix.length() - 1), Context.MODE_PRIVATE).edit().putString("STATUS", s.name()).commit();
			assertEquals(s, status());
			// Expected flags: EXPANDING counts as loading and as saving too, LOADING only as
			// loading, SAVING only as saving, and SAVED as none of them.
			boolean expanding = s == PlaylistStatus.EXPANDING;
			assertEquals(expanding, is("Expanding"));
			assertEquals(expanding || s == PlaylistStatus.LOADING, is("Loading"));
			assertEquals(expanding || s == PlaylistStatus.SAVING, is("Saving"));
		}

		// A cancel wins over the requests it meets: the current playlist stays.
		setCurrent(bare);
		// The cancel goes through onStartCommand with start id 1 rather than through run, and it
		// must broadcast nothing itself: heard is not cleared before the next run, and assertOnly
		// wants a single broadcast there. The load and the expand after it both end cancelled,
		// leaving bare in place.
		service.onStartCommand(request("CANCEL", null), 0, 1);
		assertOnly(run(load), "ERROR", PlaylistStatus.CANCELLED_LOADING);
		assertOnly(run(expand), "ERROR", PlaylistStatus.CANCELLED_EXPANDING);
		assertSame(bare, current());
	}

	static String describe(Playlist p) {
		// Joins the header fields with "|" and writes each track as
		// "|path,title,description,type"; a trackless playlist gives just the six header fields,
		// so one string comparison checks every field and the track order.
		StringBuilder s = new StringBuilder(p.id + "|" + p.title + "|" + p.description + "|" + p.author + "|" + p.artwork + "|" + p.category);
		for (AudioItem t : p.tracks) {
			s.append('|').append(t.path).append(',').append(t.title).append(',').append(t.description).append(',').append(t.trackType);
		}
		return s.toString();
	}

	private Intent request(String action, String file) {
		// An explicit intent aimed at the manager class, with an action such as prefix +
		// "action.SAVE".
		Intent intent = new Intent(prefix + "action." + action, null, service, manager);
		// A null file leaves FILENAME out entirely, as CANCEL needs; an empty string is still put.
		return file == null ? intent : intent.putExtra(EXTRA + "FILENAME", file);
	}

	private Intent arrays(Intent intent) {
		for (String a : new String[] {"FILES", "TITLES", "DESCRIPTIONS", "TRACK_TYPES"}) {
			// The resource name is the lower-cased key plus the screen number, so TRACK_TYPES with
			// 1583535076 looks up track_types_1583535076; getIdentifier returns 0 when no such
			// array exists, and that 0 is still sent.
			int id = service.getResources().getIdentifier(a.toLowerCase() + "_" + ts, "array", service.getPackageName());
			intent.putExtra(EXTRA + a + "_RES_ID", id);
		}
		return intent;
	}

	private List<Intent> run(Intent intent) throws Exception {
		// onHandleIntent is not public, so it is opened by reflection; calling it directly does
		// the work synchronously on the test thread.
		Method handle = manager.getDeclaredMethod("onHandleIntent", Intent.class);
		handle.setAccessible(true);
		handle.invoke(service, intent);
		// LocalBroadcastManager posts delivery to the main looper, so the receiver hears nothing
		// until the looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		// Copy, then clear, so each call returns only its own request's broadcasts.
		List<Intent> out = new ArrayList<>(heard);
		heard.clear();
		return out;
	}

	/** Heard this broadcast with this status once, and nothing else. */
	private void assertOnly(List<Intent> out, String broadcast, PlaylistStatus status) throws Exception {
		assertEquals(1, out.size());
		for (Intent i : out) {
			assertEquals(prefix + "broadcast." + broadcast, i.getAction());
			assertEquals(status.name(), i.getStringExtra(EXTRA + "STATUS"));
		}
		// The stored status is checked as well, so the broadcast and the preference must agree.
		assertEquals(status, status());
	}

	/** The manager's static helper of this signature (each manager names its own). */
	private Method helper(Class<?> returns, Class<?>... params) {
		// Matches the return type and the exact parameter types, so a helper that takes a Context
		// won't match a search for ContextWrapper. The first match in getDeclaredMethods order
		// wins, and Java does not fix that order, so each manager must have only one static method
		// for each signature searched.
		for (Method m : manager.getDeclaredMethods()) {
			if (Modifier.isStatic(m.getModifiers()) && m.getReturnType() == returns && Arrays.equals(m.getParameterTypes(), params)) {
				m.setAccessible(true);
				return m;
			}
		}
		throw new AssertionError(name + " has no static " + returns.getSimpleName() + " helper");
	}

	private PlaylistStatus status() throws Exception {
		// The status reader takes a ContextWrapper and is given the service, which is one.
		return (PlaylistStatus) helper(PlaylistStatus.class, ContextWrapper.class).invoke(null, service);
	}

	private boolean is(String what) throws Exception {
		for (Method m : manager.getDeclaredMethods()) {
			// Matches on the name's start rather than the full name, then calls the method with
			// the service as its only argument.
			if (Modifier.isStatic(m.getModifiers()) && m.getReturnType() == boolean.class && m.getName().startsWith("is" + what)) {
				m.setAccessible(true);
				return (Boolean) m.invoke(null, service);
			}
		}
		throw new AssertionError(name + " has no is" + what);
	}

	private Playlist current() throws Exception {
		// The no-argument static method returning a Playlist gives the manager's current playlist.
		return (Playlist) helper(Playlist.class).invoke(null);
	}

	private void setCurrent(Playlist playlist) throws Exception {
		// The static void method taking a Playlist replaces it; null clears it.
		helper(void.class, Playlist.class).invoke(null, playlist);
	}
}
