package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the media host, the outside server the app downloads and streams its tracks
 * from. It serves the files of one folder over HTTP on the loopback address: GET (and HEAD) of
 * /NAME answers the file NAME with a content type by extension and its Content-Length, or 404
 * when the folder has no such file.
 * <p>
 * In tests: {@code new stubs.MediaHost(dir, 0)} takes a free port; {@link #getBaseUrl()} is the
 * URL the tracks' names go under. Alone: {@code java stubs/MediaHost.java DIR PORT}.
 * </p>
 */
public class MediaHost {
    private static final Map<String, String> TYPES = Map.of(
            "mp3", "audio/mpeg",
            "wav", "audio/wav",
            "ogg", "audio/ogg",
            "m4a", "audio/mp4",
            "aac", "audio/aac",
            "flac", "audio/flac",
            "html", "text/html",
            "txt", "text/plain");

    private final Path root;
    private final HttpServer server;

    public MediaHost(File dir, int port) throws IOException {
        root = dir.toPath().toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * "http://HOST:PORT/", from the address the server is bound to.
     */
    public String getBaseUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try (exchange) {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();

            if (! file.startsWith(root) || ! Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }

            String name = file.getFileName().toString();
            String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            long length = Files.size(file);
            boolean head = "HEAD".equals(exchange.getRequestMethod());

            exchange.getResponseHeaders().set("Content-Type", TYPES.getOrDefault(extension, "application/octet-stream"));
            exchange.getResponseHeaders().set("Content-Length", Long.toString(length));
            exchange.sendResponseHeaders(200, head ? -1 : length);

            if (! head) {
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file, out);
                }
            }
        }
    }

    public static void main(String[] args) throws IOException {
        MediaHost host = new MediaHost(new File(args[0]), Integer.parseInt(args[1]));

        System.out.println("Media host serving " + host.root + " at " + host.getBaseUrl());
    }
}
