/*
 * An IntentService that downloads on its worker thread one request at a time, while CANCEL
 * requests are recorded at once in onStartCommand on the main thread. The two meet in cancelTimes:
 * a download checks it before connecting and after every buffer, comparing its own TIMESTAMP with
 * the URI's latest cancel time. Answers go out through LocalBroadcastManager under
 * BROADCAST_PREFIX plus the result name, and every extra key is EXTRA_PREFIX plus its name.
 */
package com.elrizo.AliaBhattSongs;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads FROM_URI to the file TO_PATH over HTTP, one request at a time, sending ACCEPT_HEADER
 * as the Accept header and refusing a response whose content type is in UNACCEPTABLE_MIME_TYPES.
 * The bytes go to TO_PATH plus ".part", which becomes TO_PATH only when complete.
 * <p>
 * Answers DOWNLOADING when the response is accepted, PROGRESS (PROGRESS_BYTES, TOTAL_BYTES) while
 * it runs, then DOWNLOADED, CANCELLED or ERROR (ERROR_MESSAGE). Every answer carries all the
 * extras of its request. Action CANCEL (FROM_URI, TIMESTAMP) cancels the downloads of that URI
 * requested up to its TIMESTAMP, the running one included.
 * </p>
 */
public class FileDownloader extends IntentService {
    private static final String ACTION_CANCEL = "com.elrizo.AliaBhattSongs.FileDownloader.action.CANCEL";
    private static final String BROADCAST_PREFIX = "com.elrizo.AliaBhattSongs.FileDownloader.broadcast.";
    private static final String EXTRA_PREFIX = "com.elrizo.AliaBhattSongs.extra.";
    /**
     * Least time between two PROGRESS answers; the first and the last bytes always get one.
     */
    private static final long PROGRESS_INTERVAL_MILLIS = 250;

    /**
     * The TIMESTAMP of the latest CANCEL of each URI. Written on the main thread, read by the
     * download thread.
     */
    private final Map<String, Long> cancelTimes = new ConcurrentHashMap<>();

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * CANCEL is acted on here, while a download may be running on the worker thread; it then
     * reaches onHandleIntent, where it does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (ACTION_CANCEL.equals(intent.getAction())) {
            String fromUri = intent.getStringExtra(EXTRA_PREFIX + "FROM_URI");

            if (fromUri != null) {
                // A CANCEL without TIMESTAMP takes the current time, so it covers every request of
                // that URI stamped up to now; a newer CANCEL overwrites the older time.
                cancelTimes.put(fromUri, intent.getLongExtra(EXTRA_PREFIX + "TIMESTAMP", System.currentTimeMillis()));
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (ACTION_CANCEL.equals(intent.getAction())) return;

        String fromUri = intent.getStringExtra(EXTRA_PREFIX + "FROM_URI");
        String toPath = intent.getStringExtra(EXTRA_PREFIX + "TO_PATH");
        // A request without TIMESTAMP gets 0, so any CANCEL of its URI, whenever stamped, cancels
        // it.
        long timestamp = intent.getLongExtra(EXTRA_PREFIX + "TIMESTAMP", 0);
        File part = new File(toPath + ".part");
        HttpURLConnection connection = null;

        try {
            // A request cancelled while still queued ends here, before any connection or .part
            // file exists.
            if (isCancelled(fromUri, timestamp)) {
                answer("CANCELLED", intent);
                return;
            }

            connection = (HttpURLConnection) new URL(fromUri).openConnection();

            String accept = intent.getStringExtra(EXTRA_PREFIX + "ACCEPT_HEADER");

            if (accept != null) connection.setRequestProperty("Accept", accept);

            // getResponseCode sends the request; any code other than 200 ends as ERROR with the
            // code, reason and URI in ERROR_MESSAGE.
            int code = connection.getResponseCode();

            if (code != HttpURLConnection.HTTP_OK) {
                answerError(intent, "HTTP " + code + " " + connection.getResponseMessage() + ": " + fromUri);
                return;
            }

            String type = connection.getContentType();
            // Only the media type before any parameters is compared, lower-cased: "Audio/MPEG;
            // charset=x" becomes "audio/mpeg". A missing content type gives "", which is refused
            // only when the list holds "".
            String mimeType = type != null ? type.split(";")[0].trim().toLowerCase() : "";
            List<String> unacceptable = intent.getStringArrayListExtra(EXTRA_PREFIX + "UNACCEPTABLE_MIME_TYPES");

            if (unacceptable != null && unacceptable.contains(mimeType)) {
                answerError(intent, "Unacceptable content type " + mimeType + ": " + fromUri);
                return;
            }

            // getContentLength gives -1 when the server sends no length; bytes then never equals
            // total and only the interval triggers PROGRESS.
            long total = connection.getContentLength();
            long bytes = 0;
            long lastProgress = 0;
            boolean cancelled = false;

            // DOWNLOADING goes out before the .part file is opened, so an ERROR can still follow
            // it.
            answer("DOWNLOADING", intent);

            part.getParentFile().mkdirs();

            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int count;

                // cancelled is tested before each read, so after a cancel no further bytes are
                // pulled; the check runs once per buffer of up to 8192 bytes.
                while (! cancelled && (count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    bytes += count;

                    long now = System.currentTimeMillis();

                    // Example: with total 20000 and reads arriving 0, 100 and 300 ms apart,
                    // PROGRESS goes out at 0 and 300 ms (lastProgress starts at 0, so the first
                    // gap is huge) and again when bytes reach 20000.
                    if (now - lastProgress >= PROGRESS_INTERVAL_MILLIS || bytes == total) {
                        lastProgress = now;

                        Intent progress = reply("PROGRESS", intent);

                        progress.putExtra(EXTRA_PREFIX + "PROGRESS_BYTES", bytes);
                        progress.putExtra(EXTRA_PREFIX + "TOTAL_BYTES", total);

                        LocalBroadcastManager.getInstance(this).sendBroadcast(progress);
                    }

                    cancelled = isCancelled(fromUri, timestamp);
                }
            }

            if (cancelled) {
                part.delete();
                answer("CANCELLED", intent);
            }
            else if (part.renameTo(new File(toPath))) {
                answer("DOWNLOADED", intent);
            }
            else {
                // Thrown inside the try, so the catch below deletes the .part file and answers
                // ERROR with this message.
                throw new IOException("Unable to write " + toPath);
            }
        } catch (IOException e) {
            part.delete();
            answerError(intent, e.toString());
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private boolean isCancelled(String fromUri, long timestamp) {
        Long cancelTime = cancelTimes.get(fromUri);

        // Example: a request stamped 1000 and a CANCEL stamped 1500 give cancelled; a new request
        // stamped 2000 runs, since 1500 < 2000. Entries are never removed, so a URI's cancel time
        // stays for the service's life.
        return cancelTime != null && cancelTime >= timestamp;
    }

    private Intent reply(String result, Intent request) {
        Intent reply = new Intent(BROADCAST_PREFIX + result);

        reply.addCategory(Intent.CATEGORY_DEFAULT);
        // putExtras copies every extra of the request, so a receiver can match the answer by
        // FROM_URI, TO_PATH or TIMESTAMP.
        reply.putExtras(request);

        return reply;
    }

    private void answer(String result, Intent request) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(reply(result, request));
    }

    private void answerError(Intent request, String message) {
        Intent error = reply("ERROR", request);

        error.putExtra(EXTRA_PREFIX + "ERROR_MESSAGE", message);

        LocalBroadcastManager.getInstance(this).sendBroadcast(error);
    }
}
