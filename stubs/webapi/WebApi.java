// Stand-in for the app's two web APIs, YouTube Data API v3 (see YouTube.java) and the ad network
// (/api/ad/random, /api/ad/click): a small HTTP server on 127.0.0.1 answering from JSON data files,
// and a URL handler that sends every https URL to it with path and query kept, so the app's own
// URLs stay as they are. Image paths are served from the files under stubs/data/files (system
// property "webapi.files"); other paths answer 404.
package webapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class WebApi {

    /**
     * Starts the server and routes https to it, once per JVM. Robolectric loads this class again
     * in every sandbox, so the guard and the shared state are System properties: "webapi.port"
     * (the server's port) and "webapi.clicks" (the file the recorded clicks are appended to).
     */
    public static void install() {
        synchronized (System.class) {
            if (System.getProperty("webapi.port") != null) {
                return;
            }
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                server.createContext("/", WebApi::handle);
                // Started from a daemon thread, so the server's own thread is a daemon too and
                // does not keep the JVM alive.
                Thread starter = new Thread(server::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
                final int port = server.getAddress().getPort();
                Path clicks = Files.createTempFile("webapi-clicks", ".txt");
                clicks.toFile().deleteOnExit();
                // null for every other protocol, so the JDK's own handlers apply (http included).
                URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL u) throws IOException {
                        return new URL("http", "127.0.0.1", port, u.getFile()).openConnection(Proxy.NO_PROXY);
                    }
                });
                System.setProperty("webapi.clicks", clicks.toString());
                System.setProperty("webapi.port", String.valueOf(port));
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The query strings of the ad clicks recorded so far in this JVM, oldest first. */
    public static List<String> clicks() {
        try {
            return Files.readAllLines(Paths.get(System.getProperty("webapi.clicks")));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String rawQuery = exchange.getRequestURI().getRawQuery();
        int code = 200;
        String body;
        try {
            Map<String, String> query = query(rawQuery);
            // Only the path picks the answer; unlike YouTube, a request with a missing or wrong
            // key or part is not rejected.
            switch (exchange.getRequestURI().getPath()) {
                case "/youtube/v3/playlistItems":
                    body = YouTube.playlistItems(query);
                    break;
                case "/youtube/v3/search":
                    body = YouTube.search(query);
                    break;
                case "/youtube/v3/videos":
                    body = YouTube.videos(query);
                    break;
                case "/api/ad/random":
                    JSONObject ad = load("webapi.ads", "stubs/data/ads.json").getJSONObject("ads").optJSONObject(query.get("ad_unit_id"));
                    body = new JSONObject().put("result", ad == null ? JSONObject.NULL : ad).toString();
                    break;
                case "/api/ad/click":
                    Files.write(Paths.get(System.getProperty("webapi.clicks")), (rawQuery + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
                    body = "{\"result\":\"ok\"}";
                    break;
                default:
                    // Sample images (a container's ImageURL, an ad's thumbnail) are plain files here.
                    Path file = Paths.get(System.getProperty("webapi.files", "stubs/data/files"), exchange.getRequestURI().getPath());
                    if (Files.isRegularFile(file)) {
                        send(exchange, 200, "image/png", Files.readAllBytes(file));
                        return;
                    }
                    code = 404;
                    body = "{\"error\":\"not found\"}";
            }
        } catch (Exception e) {
            // Any failure answers 400 with a bare string, not YouTube's error object with its code
            // and message.
            code = 400;
            body = "{\"error\":" + JSONObject.quote(e.toString()) + "}";
        }
        send(exchange, code, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    query.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    /** Reads the JSON file named by System property prop (or def) afresh on each request. */
    static JSONObject load(String prop, String def) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty(prop, def))), StandardCharsets.UTF_8));
    }
}
