/*
 * Unit checks of AudioCacheMap with no Android runtime. One test shows that the size bound evicts
 * the least recently used entry, reports it through the removal callback and deletes its file. The
 * other shows that mergeFrom lets the incoming map's entries replace the older ones while
 * untouched keys keep theirs.
 */
package com.elrizo.AliaBhattSongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AudioCacheMapTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void sizeBoundDropsTheLeastRecentlyUsedEntryAndDeletesItsFile() throws Exception {
        List<String> deleted = new ArrayList<>();
        // Bound of two entries; the callback records each removal as from, to and ok in one
        // string.
        AudioCacheMap map = new AudioCacheMap(2, (from, to, ok) -> deleted.add(from + " " + to + " " + ok));
        File one = tmp.newFile(), two = tmp.newFile();
        map.setPath("one", one.getPath());
        map.setPath("two", two.getPath());
        // Reading one makes two the least recently used, so adding three as the third entry evicts
        // two.
        map.isCached("one");
        map.setStatus("three", CacheItem.Status.QUEUED);

        assertEquals(List.of("two " + two.getPath() + " true"), deleted);
        assertFalse(two.exists() || map.contains("two"));
        assertTrue(one.exists() && map.contains("one") && map.contains("three"));
    }

    @Test
    public void mergedEntriesWinOverTheirOlderForms() {
        AudioCacheMap older = new AudioCacheMap(10, null), newer = new AudioCacheMap(10, null);
        older.setFlag("a", true);
        older.setStatus("a", CacheItem.Status.DOWNLOADED);
        older.setFlag("b", true);
        // newer holds only a QUEUED status for a. After the merge, a loses its flag and is no
        // longer cached, while b, absent from newer, stays cached.
        newer.setStatus("a", CacheItem.Status.QUEUED);
        older.mergeFrom(newer);

        assertEquals(CacheItem.Status.QUEUED, older.getStatus("a"));
        assertFalse(older.isCached("a"));
        assertTrue(older.isCached("b"));
    }
}
