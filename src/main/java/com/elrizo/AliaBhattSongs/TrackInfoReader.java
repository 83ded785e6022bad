/*
 * Reads the 10-byte ID3 header, takes the tag length from it, reads exactly that many more bytes
 * and hands header and body together to mp3agic's ID3v2TagFactory.
 */
package com.elrizo.AliaBhattSongs;

import com.mpatric.mp3agic.BaseException;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v2TagFactory;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

/**
 * Reads the ID3v2 tag at the start of a track file (a local file or a URL), without reading the
 * audio that follows it.
 */
final class TrackInfoReader {

	private TrackInfoReader() {}

	/**
	 * @return true for the track types whose files carry tags
	 */
	static boolean hasTags(String trackType) {
		// A null trackType gives false.
		return "mp3".equalsIgnoreCase(trackType);
	}

	/**
	 * @return the track's tags, or null when the file has none
	 * @throws IOException when the file cannot be read
	 */
	static TrackInfo read(String uri) throws IOException {
		try (InputStream in = new URL(uri).openStream()) {
			DataInputStream data = new DataInputStream(in);
			byte[] header = new byte[10];
			try {
				// A stream shorter than 10 bytes holds no tag, so an EOFException here means null,
				// not an error.
				data.readFully(header);
			} catch (EOFException e) {
				return null;
			}
			if (header[0] != 'I' || header[1] != 'D' || header[2] != '3') return null;
			// the tag size is a 28-bit synchsafe integer that leaves out the header
			int size = (header[6] & 0x7f) << 21 | (header[7] & 0x7f) << 14
					| (header[8] & 0x7f) << 7 | (header[9] & 0x7f);
			// Example: size bytes 00 00 02 01 give 2<<7 | 1 = 257, so the array holds 267 bytes; a
			// stream that ends before that makes readFully throw EOFException.
			byte[] tag = Arrays.copyOf(header, 10 + size);
			data.readFully(tag, 10, size);
			ID3v2 id3 = ID3v2TagFactory.createTag(tag);
			return new TrackInfo(id3.getArtist(), id3.getAlbum(), id3.getGenreDescription(),
					id3.getYear());
		} catch (BaseException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
