/*
 * A Playlist is filled in two ways that share the same fields: PlaylistExpander builds it from
 * parallel string arrays, and PlaylistLoader writes it to and reads it back from a private file.
 * Both track progress in a volatile LoaderState: starting moves PENDING to RUNNING, success moves
 * RUNNING to DONE, and a cancel from another thread sets CANCELLED, which no later step
 * overwrites. Loops test for a cancel before each track, so a cancel stops the work between
 * tracks.
 */
package com.elrizo.AliaBhattSongs;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A screen's playlist: its id, title, description, author, artwork, category and its tracks.
 * A screen makes a bare one ({@link #Playlist(String, String)}); its playlist manager fills it
 * from the screen's string arrays with a {@link PlaylistExpander} and keeps it in a file of the
 * app's private files with a {@link PlaylistLoader}.
 */
public class Playlist {

	public final String id;
	public final String title;
	public String description;
	public String author;
	public String artwork;
	public String category;
	public final List<AudioItem> tracks = new ArrayList<>();

	public Playlist(String id, String title) {
		this.id = id;
		this.title = title;
	}

	/**
	 * Reads and writes a playlist file, kept by name in the app's private files. The file holds,
	 * in this order (DataOutputStream; each text is a flag "present" then, if present, its UTF):
	 * the time it was saved, the id, title, description, author, artwork and category, the number
	 * of tracks, then for each track its file, title, description and track type.
	 * <p>
	 * {@link #open} reads the header (up to the number of tracks), {@link #load} the tracks.
	 * A cancel sets {@link #state} to {@link LoaderState#CANCELLED} from another thread.
	 * </p>
	 */
	public static class PlaylistLoader {

		public enum LoaderState { PENDING, RUNNING, DONE, FAILED, CANCELLED }

		public volatile LoaderState state = LoaderState.PENDING;
		/** When the file was saved, in milliseconds since the epoch; set by open and save. */
		public long timestamp;

		private Playlist playlist;
		private DataInputStream in;
		/**
		 * Set by open and used by load, which reads from the stream open left behind, so open must
		 * run first on the same loader.
		 */
		private int trackCount;

		/** A loader that reads a file: {@link #open} then {@link #load}. */
		public PlaylistLoader() {
		}

		/** A loader that writes the given playlist: {@link #save}. */
		public PlaylistLoader(Playlist playlist) {
			this.playlist = playlist;
		}

		/**
		 * Opens the file and reads its header.
		 *
		 * @throws java.io.FileNotFoundException if there is no such file
		 */
		public void open(Context context, String fileName) throws IOException {
			start();
			// If the file cannot be opened or its header is short, state becomes FAILED unless
			// already cancelled, and the exception still reaches the caller.
			try {
				in = new DataInputStream(context.openFileInput(fileName));
				timestamp = in.readLong();
				playlist = new Playlist(readText(in), readText(in));
				playlist.description = readText(in);
				playlist.author = readText(in);
				playlist.artwork = readText(in);
				playlist.category = readText(in);
				trackCount = in.readInt();
			} catch (IOException e) {
				fail();
				throw e;
			}
		}

		/**
		 * Reads the tracks of the file that {@link #open} opened.
		 *
		 * @return the playlist, or null if the loader was cancelled
		 */
		public Playlist load(Context context) throws IOException {
			try {
				for (int i = 0; i < trackCount && !isCancelled(); i++) {
					// The path is read first into a local because the file stores it before the
					// title while AudioItem takes the title first; Java evaluates the remaining
					// arguments left to right, giving description then track type.
					String path = readText(in);
					playlist.tracks.add(new AudioItem(readText(in), path, readText(in), readText(in)));
				}
			} catch (IOException e) {
				fail();
				throw e;
			} finally {
				// The stream is closed whether load finishes, fails or is cancelled, so a loader
				// reads its file once.
				in.close();
			}
			// A cancel during the loop leaves state CANCELLED, so finish returns false and the
			// partly filled playlist is not handed out.
			return finish() ? playlist : null;
		}

		/**
		 * Writes the playlist to the file, stamped with the current time.
		 */
		public void save(Context context, String fileName) throws IOException {
			start();
			timestamp = System.currentTimeMillis();
			try (DataOutputStream out = new DataOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE))) {
				out.writeLong(timestamp);
				writeText(out, playlist.id);
				writeText(out, playlist.title);
				writeText(out, playlist.description);
				writeText(out, playlist.author);
				writeText(out, playlist.artwork);
				writeText(out, playlist.category);
				// load trusts this count: a file holding fewer tracks than it states ends in an
				// EOFException there.
				out.writeInt(playlist.tracks.size());
				for (AudioItem track : playlist.tracks) {
					writeText(out, track.path);
					writeText(out, track.title);
					writeText(out, track.description);
					writeText(out, track.trackType);
				}
			} catch (IOException e) {
				fail();
				throw e;
			}
			// The result of finish is ignored; a cancel during save leaves state CANCELLED though
			// the file is still written in full, as the track loop here never checks for one.
			finish();
		}

		public boolean isPending() {
			return state == LoaderState.PENDING;
		}

		public boolean isRunning() {
			return state == LoaderState.RUNNING;
		}

		public boolean isCancelled() {
			return state == LoaderState.CANCELLED;
		}

		public boolean hasFailed() {
			return state == LoaderState.FAILED;
		}

		/** A cancel that came meanwhile stays. */
		private void start() {
			if (state == LoaderState.PENDING) {
				state = LoaderState.RUNNING;
			}
		}

		private boolean finish() {
			if (state == LoaderState.RUNNING) {
				state = LoaderState.DONE;
			}
			return state == LoaderState.DONE;
		}

		private void fail() {
			// Only a running task can fail; a cancelled one keeps CANCELLED even when its stream
			// then throws.
			if (state == LoaderState.RUNNING) {
				state = LoaderState.FAILED;
			}
		}

		private static String readText(DataInputStream in) throws IOException {
			return in.readBoolean() ? in.readUTF() : null;
		}

		private static void writeText(DataOutputStream out, String text) throws IOException {
			// A null text is one false byte; otherwise a true byte is followed by writeUTF's
			// two-byte length and modified UTF-8, which limits each text to 65535 encoded bytes.
			out.writeBoolean(text != null);
			if (text != null) {
				out.writeUTF(text);
			}
		}
	}

	/**
	 * Makes the full playlist from a bare one's id and title, its other fields and the screen's
	 * string arrays: {@code expand(files, titles, descriptions, trackTypes).build()}. The track at
	 * index i takes the i-th entry of each array. {@link #cancel} may come from another thread.
	 */
	public static class PlaylistExpander {

		public String description;
		public String author;
		public String artwork;
		public String category;

		private final Playlist playlist;
		private volatile PlaylistLoader.LoaderState state = PlaylistLoader.LoaderState.PENDING;

		public PlaylistExpander(String id, String title) {
			playlist = new Playlist(id, title);
		}

		/** Adds one track per file; stops early when cancelled. */
		public PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
			if (state == PlaylistLoader.LoaderState.PENDING) {
				state = PlaylistLoader.LoaderState.RUNNING;
			}
			// titles, descriptions and trackTypes must be at least as long as files, or an
			// ArrayIndexOutOfBoundsException stops the expansion; extra entries are ignored.
			for (int i = 0; i < files.length && !isCancelled(); i++) {
				playlist.tracks.add(new AudioItem(titles[i], files[i], descriptions[i], trackTypes[i]));
			}
			return this;
		}

		/** The expanded playlist, with this expander's description, author, artwork and category. */
		public Playlist build() {
			playlist.description = description;
			playlist.author = author;
			playlist.artwork = artwork;
			playlist.category = category;
			// A cancelled expander still returns its partly filled playlist, so callers check
			// isCancelled after build; build without expand leaves state PENDING and the playlist
			// without tracks.
			if (state == PlaylistLoader.LoaderState.RUNNING) {
				state = PlaylistLoader.LoaderState.DONE;
			}
			return playlist;
		}

		public void cancel() {
			state = PlaylistLoader.LoaderState.CANCELLED;
		}

		public boolean isCancelled() {
			return state == PlaylistLoader.LoaderState.CANCELLED;
		}

		public boolean isPending() {
			return state == PlaylistLoader.LoaderState.PENDING;
		}

		public boolean isRunning() {
			return state == PlaylistLoader.LoaderState.RUNNING;
		}
	}
}
