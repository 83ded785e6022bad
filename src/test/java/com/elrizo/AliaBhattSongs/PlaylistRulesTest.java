/*
 * Checks three rules through the one manager of screen 1583535076, calling its members directly
 * since this package can see them. Two subclasses slip a CANCEL in at a chosen moment of a request
 * by overriding a call the manager makes midway: opening the playlist file, or reading the
 * track-type array. The receiver turns each broadcast into its name after the broadcast prefix,
 * plus its STATUS extra if there is one, so a whole request's output compares as a list of strings
 * such as ERROR CANCELLED_LOADING. run handles a request synchronously, idles the main looper to
 * deliver the broadcasts, then drains the heard list.
 */
package com.elrizo.AliaBhattSongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the playlist managers rest on, through one of them (screen 1583535076's): the
 * staleness check, a cancel winning over the request it interrupts, and saving after expanding.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistRulesTest {

	static final String PREFIX = "com.elrizo.AliaBhattSongs.Audioplayer_1583535076_bdcc00dc34.PlaylistManager.";
	static final String EXTRA = PlaylistManagersTest.EXTRA;

	/** Gets a CANCEL while its loader opens the file. */
	public static class CancelledWhileLoading extends Audioplayer_1583535076_bdcc00dc34_PlaylistManager {
		@Override
		public FileInputStream openFileInput(String name) throws FileNotFoundException {
			// The cancel arrives through onStartCommand with start id 2 while the load is still
			// inside onHandleIntent, before the file is opened.
			onStartCommand(new Intent(PREFIX + "action.CANCEL"), 0, 2);
			// The real stream is still returned, so the cancelled result rests on the manager
			// seeing the cancel, not on a failed open.
			return super.openFileInput(name);
		}
	}

	/** Gets a CANCEL while its expander reads the screen's arrays. */
	public static class CancelledWhileExpanding extends Audioplayer_1583535076_bdcc00dc34_PlaylistManager {
		@Override
		public Resources getResources() {
			// The wrapper below is built on the real assets, metrics and configuration, so every
			// other lookup behaves as before.
			final Resources base = super.getResources();
			return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
				@Override
				public String[] getStringArray(int id) {
					// Only reading the track-types array sends the cancel; every array, that one
					// included, is still answered from base.
					if (id == R.array.track_types_1583535076) {
						onStartCommand(new Intent(PREFIX + "action.CANCEL"), 0, 2);
					}
					return base.getStringArray(id);
				}
			};
		}
	}

	/**
	 * Broadcasts heard since the last run, as short strings; every manager started in a test
	 * shares this list.
	 */
	private final List<String> heard = new ArrayList<>();
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String status = intent.getStringExtra(EXTRA + "STATUS");
			// PREFIX + "broadcast.ERROR" with STATUS CANCELLED_EXPANDING becomes "ERROR
			// CANCELLED_EXPANDING", while a PLAYLIST_LOADED with no STATUS becomes just
			// "PLAYLIST_LOADED".
			heard.add(intent.getAction().substring(PREFIX.length() + "broadcast.".length()) + (status == null ? "" : " " + status));
		}
	};

	private Audioplayer_1583535076_bdcc00dc34_PlaylistManager start(Class<? extends Audioplayer_1583535076_bdcc00dc34_PlaylistManager> c) {
		Audioplayer_1583535076_bdcc00dc34_PlaylistManager manager = Robolectric.buildService(c).create().get();
		IntentFilter filter = new IntentFilter();
		for (String b : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
			filter.addAction(PREFIX + "broadcast." + b);
		}
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// A test may start two managers on the same application's LocalBroadcastManager, and
		// registering one receiver twice would deliver each broadcast twice. So any earlier
		// registration is dropped first, which does nothing the first time.
		LocalBroadcastManager.getInstance(manager).unregisterReceiver(receiver);
		LocalBroadcastManager.getInstance(manager).registerReceiver(receiver, filter);
		return manager;
	}

	private List<String> run(Audioplayer_1583535076_bdcc00dc34_PlaylistManager manager, Intent intent) {
		// Called directly, not through startService, so the request is handled on the test thread
		// before this returns.
		manager.onHandleIntent(intent);
		shadowOf(Looper.getMainLooper()).idle();
		List<String> out = new ArrayList<>(heard);
		heard.clear();
		return out;
	}

	/**
	 * The four array IDs are those of screen 1583535076 from R; save sets SAVE_AFTER_EXPANDING,
	 * and a null file leaves FILENAME out, unlike an empty one.
	 */
	private static Intent expand(Context context, String file, boolean save) {
		Intent intent = new Intent(PREFIX + "action.EXPAND", null, context, Audioplayer_1583535076_bdcc00dc34_PlaylistManager.class)
				.putExtra(EXTRA + "FILES_RES_ID", R.array.files_1583535076)
				.putExtra(EXTRA + "TITLES_RES_ID", R.array.titles_1583535076)
				.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.descriptions_1583535076)
				.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.track_types_1583535076)
				.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", save);
		return file == null ? intent : intent.putExtra(EXTRA + "FILENAME", file);
	}

	@Test
	public void loadsOnlyFilesYoungerThanTheMaxAge() throws Exception {
		Audioplayer_1583535076_bdcc00dc34_PlaylistManager manager = start(Audioplayer_1583535076_bdcc00dc34_PlaylistManager.class);
		// Saving a trackless playlist gives file f a layout the loader reads; the loop then only
		// rewrites its leading timestamp.
		new Playlist.PlaylistLoader(new Playlist("p", "P")).save(manager, "f");
		// One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
		long day = 86400000L;
		// {age of the file, max age (null: none given, one day), status}; a max age of 0 (the
		// screens' createLoadIntent) takes any age, and a file dated in the future is stale.
		Object[][] cases = {{10000L, 5000L, PlaylistStatus.STALE}, {10000L, 60000L, PlaylistStatus.FRESH},
				{2 * day, 0L, PlaylistStatus.FRESH}, {2 * day, null, PlaylistStatus.STALE}, {day / 2, null, PlaylistStatus.FRESH},
				{-60000L, day, PlaylistStatus.STALE}};
		for (Object[] c : cases) {
			try (RandomAccessFile file = new RandomAccessFile(manager.getFileStreamPath("f"), "rw")) {
				// Overwrites only the first eight bytes, since rw mode does not truncate. Age
				// 10000 writes now minus 10 s, which is older than a 5000 ms max age and so STALE;
				// -60000 writes a time one minute ahead.
				file.writeLong(System.currentTimeMillis() - (Long) c[0]);
			}
			Intent load = new Intent(PREFIX + "action.LOAD").putExtra(EXTRA + "FILENAME", "f");
			if (c[1] != null) {
				load.putExtra(EXTRA + "MAX_AGE_MILLISECS", (Long) c[1]);
			}
			// A fresh file gives a PLAYLIST_LOADED with no STATUS extra; any other outcome must be
			// a not-loaded STALE.
			String result = c[2] == PlaylistStatus.FRESH ? "PLAYLIST_LOADED" : "PLAYLIST_NOT_LOADED STALE";
			// The case array is the failure message, so a failing case shows its age and max age.
			assertEquals(Arrays.toString(c), Arrays.asList(result), run(manager, load));
			assertEquals(c[2], Audioplayer_1583535076_bdcc00dc34_PlaylistManager.readStatus(manager));
		}
	}

	@Test
	public void aCancelWinsOverTheRequestItInterrupts() throws Exception {
		Audioplayer_1583535076_bdcc00dc34_PlaylistManager loading = start(CancelledWhileLoading.class);
		new Playlist.PlaylistLoader(new Playlist("p", "P")).save(loading, "f");
		Playlist before = new Playlist("before", "Before");
		// Both the manager's current playlist and AudioService's are set to before, so a
		// replacement by the cancelled loader would show in either.
		Audioplayer_1583535076_bdcc00dc34_PlaylistManager.setCurrentPlaylist(before);
		AudioService.playlist = before;
		assertEquals(Arrays.asList("ERROR CANCELLED_LOADING"),
				run(loading, Audioplayer_1583535076_bdcc00dc34_PlaylistManager.createLoadIntent(loading, "f")));
		// the cancelled loader read nothing: neither the manager nor AudioService took a playlist
		assertSame(before, Audioplayer_1583535076_bdcc00dc34_PlaylistManager.getCurrentPlaylist());
		assertSame(before, AudioService.playlist);

		Audioplayer_1583535076_bdcc00dc34_PlaylistManager expanding = start(CancelledWhileExpanding.class);
		// No PLAYLIST_EXPANDED comes before the error, and although saving to g was asked for,
		// nothing is written.
		assertEquals(Arrays.asList("ERROR CANCELLED_EXPANDING"), run(expanding, expand(expanding, "g", true)));
		assertSame(before, Audioplayer_1583535076_bdcc00dc34_PlaylistManager.getCurrentPlaylist());
		assertEquals(false, expanding.getFileStreamPath("g").exists());
	}

	@Test
	public void savesAfterExpandingOnlyWhenAskedWithAName() {
		Audioplayer_1583535076_bdcc00dc34_PlaylistManager manager = start(Audioplayer_1583535076_bdcc00dc34_PlaylistManager.class);
		// {file name, SAVE_AFTER_EXPANDING, broadcasts}: saving follows the EXPANDED broadcast; an
		// empty name turns it off, a missing one fails it.
		Object[][] cases = {{"a", true, "[PLAYLIST_EXPANDED, PLAYLIST_SAVED]"}, {"b", false, "[PLAYLIST_EXPANDED]"},
				{"", true, "[PLAYLIST_EXPANDED]"}, {null, true, "[PLAYLIST_EXPANDED, ERROR ERROR_SAVING]"}};
		for (Object[] c : cases) {
			// A fresh trackless playlist each time, so every case expands from the same start.
			Audioplayer_1583535076_bdcc00dc34_PlaylistManager.setCurrentPlaylist(new Playlist("p", "P"));
			assertEquals(c[2], run(manager, expand(manager, (String) c[0], (Boolean) c[1])).toString());
			// Only a real name has a file to check, and that file exists exactly when saving was
			// asked for.
			if (c[0] != null && !"".equals(c[0])) {
				assertEquals(c[1], manager.getFileStreamPath((String) c[0]).exists());
			}
			// Expansion keeps its three tracks whether the save then ran, was skipped or failed.
			assertEquals(3, Audioplayer_1583535076_bdcc00dc34_PlaylistManager.getCurrentPlaylist().tracks.size());
		}
	}
}
