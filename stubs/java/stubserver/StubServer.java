// Stand-in for the app's servers, which cannot be had here: one small HTTP server (the JDK's
// HttpServer) on 127.0.0.2 that works from the data file stubs/data/catalog.json. It serves the
// more-apps list (GET /apps), its icons (GET /icons/...), counts app clicks (GET /apps/click?id=),
// and keeps what is posted to the metrics endpoint (POST /metrics).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StubServer {
    public static final String HOST = "127.0.0.2";

    private final HttpServer server;
    private final File dataDir;
    private final JsonObject catalog;
    private final Map<String, List<String>> received = new ConcurrentHashMap<>();

    private StubServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        this.catalog = JsonParser.parseString(new String(
                Files.readAllBytes(new File(dataDir, "catalog.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(HOST, port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Port 0 takes a free one; the data folder defaults to stubs/data (system property stub.data). */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port, new File(System.getProperty("stub.data", "stubs/data")));
    }

    public String url() {
        return "http://" + HOST + ":" + server.getAddress().getPort();
    }

    /** What reached a route: the body of each POST, the query of each GET that is counted. */
    public List<String> received(String route) {
        return received.getOrDefault(route, Collections.emptyList());
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    private void keep(String route, String text) {
        received.computeIfAbsent(route, k -> Collections.synchronizedList(new ArrayList<>())).add(text);
        System.out.println("[stub server] " + route + ": " + text);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getPath();
            Map<String, String> query = parseQuery(uri.getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                switch (path) {
                    case "/metrics":
                        keep(path, body);
                        send(exchange, 200, "application/json", "{\"status\":1}");
                        return;
                    default:
                        send(exchange, 404, "text/plain", "not found");
                        return;
                }
            }
            if (path.equals("/apps")) {
                send(exchange, 200, "application/json", appList().toString());
            } else if (path.equals("/apps/click")) {
                keep(path, String.valueOf(query.get("id")));
                send(exchange, 200, "application/json", "{\"status\":1}");
            } else if (path.startsWith("/icons/")) {
                sendFile(exchange, new File(dataDir, path.substring(1)), "image/png");
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    /** {"status", "message", "data": [{id, name, url, icon (path here), urlImg (full URL)}]} */
    private JsonObject appList() {
        JsonArray data = new JsonArray();
        for (JsonElement e : catalog.getAsJsonArray("apps")) {
            JsonObject app = e.getAsJsonObject().deepCopy();
            app.addProperty("urlImg", url() + "/" + app.get("icon").getAsString());
            data.add(app);
        }
        JsonObject list = new JsonObject();
        list.addProperty("status", 1);
        list.addProperty("message", "ok");
        list.add("data", data);
        return list;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(java.net.URLDecoder.decode(key, StandardCharsets.UTF_8),
                    java.net.URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private void sendFile(HttpExchange exchange, File file, String type) throws IOException {
        if (!file.getCanonicalPath().startsWith(dataDir.getCanonicalPath()) || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found");
            return;
        }
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        send(exchange, code, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
