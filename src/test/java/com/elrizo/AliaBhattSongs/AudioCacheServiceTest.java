/*
 * Tests AudioCacheService end to end on Robolectric against a MediaHost that serves generated
 * files from a temporary folder. Commands reach the service by calling onStartCommand directly.
 * The IntentServices it starts are only recorded by the shadow application; step takes them in
 * start order and runs each in place, and pump repeats that until none is left. One receiver turns
 * every AudioCache broadcast into a short string in seen, and a second samples the download
 * notification into progress. Tests assert on these lists, on files on disk, on cache files in the
 * app's file directory, and on whether the service left the foreground.
 */
package com.elrizo.AliaBhattSongs;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.MediaHost;

/**
 * Drives AudioCacheService with its own intents and methods against the media host stand-in.
 * Robolectric only records the services it starts; {@link #step()} runs each in place.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Prefix shared by the app's action and extra names; every action and extra below is P
     * followed by a suffix.
     */
    private static final String P = "com.elrizo.AliaBhattSongs.";

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * One entry per broadcast: the action's last segment, then any present extras in a fixed
     * order, e.g. "STATUS_CHANGE <url> QUEUED".
     */
    private final List<String> seen = new ArrayList<>();
    /**
     * One entry per PROGRESS broadcast, read from the download notification as "progress/max
     * text".
     */
    private final List<String> progress = new ArrayList<>();
    private final List<BroadcastReceiver> receivers = new ArrayList<>();
    /**
     * One IntentService per class name, built once and reused for every intent of that class, and
     * destroyed in tearDown.
     */
    private final Map<String, IntentService> workers = new HashMap<>();
    private Application app;
    private String tmpdir;
    private MediaHost host;
    private byte[] trackA;
    private String a, b;
    private ServiceController<AudioCacheService> controller;
    private AudioCacheService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // LocalBroadcastManager is a static singleton: receivers left by earlier tests must not hear this one.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // The old java.io.tmpdir is kept so tearDown can restore it; during the test it points
        // into the per-test folder.
        tmpdir = System.getProperty("java.io.tmpdir");
        System.setProperty("java.io.tmpdir", tmp.newFolder("tmp").getPath());
        // AsyncTasks run on the thread that executes them, so their results are ready once the
        // looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        File media = tmp.newFolder("media");
        // A fixed seed gives the same 300000 bytes on every run, and the download is later
        // compared with them byte for byte.
        trackA = new byte[300_000];
        new Random(1).nextBytes(trackA);
        Files.write(new File(media, "a.mp3").toPath(), trackA);
        Files.write(new File(media, "b.mp3").toPath(), new byte[1000]);
        // An HTML page lets a test see a download refused because of its content type.
        Files.write(new File(media, "page.html").toPath(), "<html></html>".getBytes());
        host = new MediaHost(media, 0);
        a = host.getBaseUrl() + "a.mp3";
        b = host.getBaseUrl() + "b.mp3";

        IntentFilter filter = new IntentFilter();
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Every AudioCache broadcast the tests look at; the category is needed because the app's
        // broadcasts carry CATEGORY_DEFAULT.
        for (String s : new String[] {"DOWNLOADING", "DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "ERROR",
                "SAVED", "LOADED", "CANCELLED", "STATUS_CHANGE"}) {
            filter.addAction(P + "AudioCache.broadcast." + s);
        }
        register(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // For an action ending in ".DOWNLOADED", what starts as DOWNLOADED.
                String what = intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1);
                for (String extra : new String[] {"FROM_URI", "FILENAME", "FILE", "STATUS", "ERROR_MESSAGE"}) {
                    if (intent.hasExtra(P + "extra." + extra)) what += " " + intent.getStringExtra(P + "extra." + extra);
                }
                seen.add(what);
            }
        }, filter);
        // The service is built last, after the seen receiver, so its first broadcasts are heard.
        newService();
    }

        @After
    public void tearDown() {
        // Workers are destroyed and receivers unregistered so that nothing from this test answers
        // broadcasts in the next one.
        controller.destroy();
        for (IntentService worker : workers.values()) worker.onDestroy();
        for (BroadcastReceiver receiver : receivers) LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        host.stop();
        System.setProperty("java.io.tmpdir", tmpdir);
    }

    private void newService() {
        // Only create is run; commands are delivered by calling onStartCommand directly rather
        // than through a started intent.
        controller = Robolectric.buildService(AudioCacheService.class).create();
        service = controller.get();
        // Registered after the service's own receiver, so it reads the notification PROGRESS left.
        register(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The notification is read when PROGRESS arrives; because this receiver was
                // registered after the service's own, it sees the notification as the service left
                // it.
                Notification n = shadowOf(app.getSystemService(NotificationManager.class))
                        .getNotification(R.id.audio_download_notification);
                progress.add(n.extras.getInt(Notification.EXTRA_PROGRESS) + "/" + n.extras.getInt(Notification.EXTRA_PROGRESS_MAX)
                        + " " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }, filter(P + "FileDownloader.broadcast.PROGRESS"));
    }

    private void register(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.add(receiver);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
    }

    private static IntentFilter filter(String action) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        return filter;
    }

    private void command(String action, String extra, String value) {
        Intent intent = new Intent(P + "AudioCache.action." + action);
        if (extra != null) intent.putExtra(P + "extra." + extra, value);
        // Every command uses flags 0 and startId 1.
        service.onStartCommand(intent, 0, 1);
    }

    /** Runs the next service the app started, in place, and delivers its broadcasts. */
    private boolean step() throws Exception {
        // Idling first delivers work queued by earlier commands, which may itself start the next
        // service.
        shadowOf(getMainLooper()).idle();
        // Started services are recorded in order, and each call consumes the oldest one not yet
        // taken; null means none is left.
        Intent next = shadowOf(app).getNextStartedService();
        if (next == null) return false;
        run(next);
        // The second idle delivers the broadcasts and posted work that the run produced.
        shadowOf(getMainLooper()).idle();
        return true;
    }

    /**
     * Keeps stepping until no started service is left, including services started by those run
     * earlier.
     */
    private void pump() throws Exception {
        while (step()) ;
    }

    private void run(Intent intent) throws Exception {
        IntentService worker = worker(intent);
        // Cancel intents go to the worker's onStartCommand with startId 2 instead of
        // onHandleIntent. In cancelStopsARunningDownload, this is how a cancel reaches a worker
        // whose onHandleIntent is still busy on another thread.
        if (intent.getAction() != null && intent.getAction().endsWith(".CANCEL")) {
            worker.onStartCommand(intent, 0, 2);
            return;
        }
        // onHandleIntent is protected, so it is called by reflection and runs the intent to the
        // end on the calling thread.
        Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(worker, intent);
    }

    private IntentService worker(Intent intent) throws Exception {
        // The worker is chosen by the class named in the intent's component.
        String name = intent.getComponent().getClassName();
        if (! workers.containsKey(name)) {
            workers.put(name, (IntentService) Robolectric.buildService(Class.forName(name).asSubclass(IntentService.class)).create().get());
        }
        return workers.get(name);
    }

    private boolean foreground() {
        // Reads as in the foreground until the shadow records that the foreground was stopped.
        return ! shadowOf(service).isForegroundStopped();
    }

    @Test
    public void downloadsTracksForOfflinePlayThenFindsThemCachedThenDeletes() throws Exception {
        // A cache file must be current before the test starts; pump lets its setup finish.
        service.setCurrentFileAndCache("tracks.cache");
        pump();
        command("DOWNLOAD", "FROM_URI", a);
        command("DOWNLOAD", "FROM_URI", b);
        // a is requested twice and b once; the second request for a must not disturb the first.
        command("DOWNLOAD", "FROM_URI", a);

        // A single step runs only the first started download; with b's still pending, the service
        // stays in the foreground, and it leaves only after pump ends the rest.
        step();
        assertTrue("b still runs", foreground());
        pump();
        assertFalse(foreground());

        // The cached copy lies in the service's cache directory and holds exactly the served
        // bytes.
        String pathA = service.getFilePath(a);
        assertTrue(service.isCached(a) && service.isCached(b));
        assertArrayEquals(trackA, Files.readAllBytes(new File(pathA).toPath()));
        assertEquals(service.getCacheDirectory(), new File(pathA).getParent());
        assertTrue(seen.toString(), seen.containsAll(List.of("STATUS_CHANGE " + a + " QUEUED", "DOWNLOADING " + a,
                "STATUS_CHANGE " + a + " DOWNLOADING", "STATUS_CHANGE " + a + " DOWNLOADED", "DOWNLOADED " + a,
                "DOWNLOADED " + b, "SAVED tracks.cache")));
        // The second-to-last progress sample shows the whole 300000 of 300000 bytes next to the
        // cached file's name.
        assertEquals("300000/300000 " + new File(pathA).getName(), progress.get(progress.size() - 2));
        assertTrue(app.getFileStreamPath("tracks.cache").exists());

        seen.clear();
        // A download of a track already cached only reports READY, ALREADY_IN_CACHE and a save,
        // and never enters the foreground.
        command("DOWNLOAD", "FROM_URI", a);
        pump();
        assertEquals(List.of("STATUS_CHANGE " + a + " READY", "ALREADY_IN_CACHE " + a, "SAVED tracks.cache"), seen);
        assertFalse(foreground());

        seen.clear();
        // DELETE removes both the file and the entry and broadcasts DELETED with the URI.
        command("DELETE", "FROM_URI", a);
        pump();
        assertFalse(new File(pathA).exists());
        assertFalse(service.isCached(a));
        assertTrue(seen.toString(), seen.contains("DELETED " + a));
    }

    @Test
    public void missingOrUnacceptableTrackEndsInError() throws Exception {
        service.setCurrentFileAndCache("err.cache");
        pump();
        seen.clear();
        String missing = host.getBaseUrl() + "missing.mp3";
        String page = host.getBaseUrl() + "page.html";
        // missing.mp3 is not in the media folder, so the host answers 404; page.html is served
        // with an HTML content type.
        command("DOWNLOAD", "FROM_URI", missing);
        command("DOWNLOAD", "FROM_URI", page);
        pump();

        assertEquals(CacheItem.Status.ERROR, service.getCacheItem(missing).status);
        assertEquals(CacheItem.Status.ERROR, service.getCacheItem(page).status);
        assertFalse(service.isCached(missing) || service.isCached(page));
        // The error message carries the HTTP status or the refused content type followed by the
        // URI.
        assertTrue(seen.toString(), seen.contains("ERROR " + missing + " HTTP 404 Not Found: " + missing));
        assertTrue(seen.toString(), seen.contains("ERROR " + page + " Unacceptable content type text/html: " + page));
        // No file is left behind for the refused page.
        assertFalse(new File(service.getFilePath(page)).exists());
        assertFalse(foreground());
    }

    @Test
    public void cancelStopsARunningDownload() throws Exception {
        // sent opens once the first half of the body is out; cancelled holds back the rest until
        // the cancel has been handled.
        CountDownLatch sent = new CountDownLatch(1), cancelled = new CountDownLatch(1);
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slow.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            // The reply declares 200000 bytes but sends 100000 before waiting, so the download is
            // still reading when it is cancelled.
            exchange.sendResponseHeaders(200, 200_000);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[100_000]);
                out.flush();
                sent.countDown();
                cancelled.await();
                out.write(new byte[100_000]);
            } catch (Exception ignored) {}
        });
        // A separate server on the loopback address lets the test choose when the second half of
        // the body is sent.
        slow.start();
        String uri = "http://" + slow.getAddress().getHostString() + ":" + slow.getAddress().getPort() + "/slow.mp3";
        try {
            service.setCurrentFileAndCache("cancel.cache");
            pump();
            command("DOWNLOAD", "FROM_URI", uri);
            // The download intent is taken and its worker built on this thread; the download then
            // runs on its own thread and stays blocked reading the body.
            Intent download = shadowOf(app).getNextStartedService();
            worker(download);
            Thread thread = new Thread(() -> {
                try {
                    run(download);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            thread.start();
            assertTrue(sent.await(10, TimeUnit.SECONDS));
            // cancelDownload starts a CANCEL intent, which is run here while the download thread
            // still waits for bytes.
            service.cancelDownload(uri);
            run(shadowOf(app).getNextStartedService());
            // Releasing the server lets the rest of the body go out, so the download thread can
            // return and be joined.
            cancelled.countDown();
            thread.join();
            pump();
        } finally {
            // Counted down again in finally so the server's handler is never left waiting when an
            // assertion inside the try fails.
            cancelled.countDown();
            slow.stop(0);
        }

        assertEquals(CacheItem.Status.CANCELLED, service.getCacheItem(uri).status);
        assertFalse(service.isCached(uri));
        // Neither the final file nor its .part file may remain after a cancel, and the URI is no
        // longer pending.
        assertFalse(new File(service.getFilePath(uri)).exists());
        assertFalse(new File(service.getFilePath(uri) + ".part").exists());
        assertFalse(foreground());
        assertFalse(service.isPendingDownload(uri));
    }

    @Test
    public void savedCacheFileLoadsInAFreshService() throws Exception {
        service.setCurrentFileAndCache("saved.cache");
        pump();
        command("DOWNLOAD", "FROM_URI", a);
        pump();
        seen.clear();
        // SAVE_CACHE takes no extra; the only broadcast is SAVED for the current file.
        command("SAVE_CACHE", null, null);
        pump();
        assertEquals(List.of("SAVED saved.cache"), seen);
        String path = service.getFilePath(a);
        controller.destroy();
        // The first service is destroyed and the name given null, so the check below depends on
        // what the fresh service reads back through LOADED.
        AudioCacheService.putCacheMap("saved.cache", null);

        newService();
        service.setCurrentFileAndCache("saved.cache");
        pump();
        assertTrue(seen.toString(), seen.contains("LOADED saved.cache"));
        assertTrue(service.isCached(a));
        assertEquals(path, service.getFilePath(a));
        // The reloaded entry keeps its path and DOWNLOADED status.
        assertEquals(CacheItem.Status.DOWNLOADED, service.getCacheItem(a).status);
    }

    @Test
    public void aDownloadEndingWhileASaveRunsIsSavedNext() throws Exception {
        service.setCurrentFileAndCache("race.cache");
        pump();
        command("DOWNLOAD", "FROM_URI", a);
        command("SAVE_CACHE", null, null);
        Thread.sleep(2); // the download ends in a later millisecond than the save began
        // Both intents are taken in start order and their workers built before either runs.
        Intent download = shadowOf(app).getNextStartedService(), save = shadowOf(app).getNextStartedService();
        worker(download);
        worker(save);
        // The file is written before the download's DOWNLOADED is heard, and SAVED after it.
        run(download);
        run(save);
        pump();

        // Loaded straight from the file, so the entry must have been written to disk and not only
        // kept in memory.
        assertTrue(AudioCacheMap.load(app, "race.cache", 10).isCached(a));
    }

    @Test
    public void aDownloadStartedBeforeTheFirstFileIsSetIsKept() throws Exception {
        // The download is requested before any cache file is current, yet it is cached once the
        // file is set.
        command("DOWNLOAD", "FROM_URI", a);
        service.setCurrentFileAndCache("first.cache");
        pump();

        assertTrue(service.isCached(a));
        assertFalse(foreground());
    }

    @Test
    public void downloadFinishingAfterASwitchLandsInItsOwnFile() throws Exception {
        service.setCurrentFileAndCache("old.cache");
        pump();
        command("DOWNLOAD", "FROM_URI", a);
        // The switch comes while the download is still queued; its result must go to old.cache and
        // not into the new current map.
        service.setCurrentFileAndCache("new.cache");
        pump();

        assertFalse(service.hasEntry(a));
        assertFalse(foreground());
        assertTrue(seen.toString(), seen.contains("DOWNLOADED " + a));
        // old.cache, loaded from disk, holds the entry with the served bytes and DOWNLOADED
        // status.
        AudioCacheMap old = AudioCacheMap.load(app, "old.cache", 10);
        assertTrue(old.isCached(a));
        assertArrayEquals(trackA, Files.readAllBytes(new File(old.getFilePath(a)).toPath()));
        assertEquals(CacheItem.Status.DOWNLOADED, old.getStatus(a));
    }

    @Test
    public void mergeCacheFileFoldsAnOlderFileIntoTheCurrentOne() throws Exception {
        // Built and saved directly as a cache file left by an earlier map, with b cached at a path
        // the host never served.
        AudioCacheMap older = new AudioCacheMap(10, null);
        older.setPath(b, "/music/b.mp3");
        older.setFlag(b, true);
        older.save(app, "older.cache");
        service.setCurrentFileAndCache("current.cache");
        pump();
        // a has only an ERROR entry in the current map; the merge must keep it next to b.
        service.setItemStatus(a, CacheItem.Status.ERROR);
        seen.clear();

        service.mergeCacheFile("older.cache");
        pump();
        assertTrue(seen.toString(), seen.contains("LOADED older.cache"));
        assertTrue(service.isCached(b) && service.hasEntry(a));
        assertEquals("/music/b.mp3", service.getFilePath(b));
        // The merged file is removed once it has been loaded.
        assertFalse(app.getFileStreamPath("older.cache").exists());

        // Merged files, missing ones included, are not asked for again.
        service.mergeCacheFile("older.cache");
        service.mergeCacheFile("gone.cache");
        pump();
        service.mergeCacheFile("gone.cache");
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void loaderAnswersReachOnlyTheTrackedLoad() throws Exception {
        // A file whose line is not a cache line makes the load of the current file fail.
        Files.write(app.getFileStreamPath("bad.cache").toPath(), "not a cache line\n".getBytes());
        AudioCacheMap other = new AudioCacheMap(10, null);
        other.setFlag(b, true);
        other.save(app, "other.cache");

        service.setCurrentFileAndCache("bad.cache");
        pump();
        // The failed load is reported once as ERROR.
        assertEquals(List.of("ERROR "), seen);

        // A load of a file that is not current does not replace the current map.
        command("LOAD_CACHE", "FILENAME", "other.cache");
        pump();
        // other.cache holds b cached, yet b stays uncached and no LOADED is heard.
        assertFalse(service.isCached(b));
        assertEquals(List.of("ERROR "), seen);
    }

    @Test
    public void updaterFailureStillEndsThePendingDownload() throws Exception {
        // A folder in place of the old cache file makes the updater's save fail.
        assertTrue(app.getFileStreamPath("one.cache").mkdirs());
        service.setCurrentFileAndCache("one.cache");
        pump();
        command("DOWNLOAD", "FROM_URI", a);
        // The switch from one.cache, which is a folder, to two.cache happens while the download is
        // queued.
        service.setCurrentFileAndCache("two.cache");
        pump();

        // Even so, the download is no longer pending, the foreground is left, and DOWNLOADED is
        // never broadcast.
        assertFalse(service.isPendingDownload(a));
        assertFalse(foreground());
        assertFalse(seen.contains("DOWNLOADED " + a));
    }
}
