// Stand-in for the app's servers, which cannot be had here: one small HTTP server (the JDK's
// HttpServer) on 127.0.0.2 that works from the data file stubs/data/catalog.json. It serves the
// more-apps list (GET /apps), its icons (GET /icons/..., and under each storage), counts app clicks (GET /apps/click?id=),
// keeps what is posted to the metrics endpoint (POST /metrics), and answers the billing API
// (POST /iap-subcription/rest/{signin,purchase,getsubcription,cancelsubcription}): no user is VIP
// unless a test's own call (setPaid, acceptPurchase) makes one. For the ringtone app it serves
// the country (GET /country), the app config (GET /config.json, /configstorage/config.json), the
// ringtone API under /api/ (lists, search, collections, keywords, more apps, notifications,
// download counts; feedback and ringtone requests are kept) and the ringtone files under
// /storage/ringstorage/ and under the origin storage that the origin route names, /origin/ringstorage/.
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
    /** The country that the country route answers. */
    public static final String COUNTRY = "US";

    private final HttpServer server;
    private final File dataDir;
    private final JsonObject catalog;
    private final Map<String, List<String>> received = new ConcurrentHashMap<>();
    private volatile String latestVersion = "";
    private volatile boolean audioHeld;
    /** Billing: the subscription of each user (key: e-mail, else mobile id), and tokens Play would accept. */
    private final Map<String, JsonObject> subscriptions = new ConcurrentHashMap<>();
    private final Map<String, String> acceptedTokens = new ConcurrentHashMap<>();
    private final java.util.Set<String> refusedTokens = ConcurrentHashMap.newKeySet();
    public static final String IAP_PATH = "/iap-subcription/rest/";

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

    /** A test's own call: the audio storage stalls (true) or answers again (false). */
    public void holdAudio(boolean held) {
        audioHeld = held;
    }

    /** A test's own call: the config announces this latest version ("<version code>_<flag>"). */
    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    /** A test's own call: the config carries this setting (as the data file's "commonInfo" would). */
    public void setSetting(String name, boolean value) {
        if (!catalog.has("commonInfo")) catalog.add("commonInfo", new JsonObject());
        catalog.getAsJsonObject("commonInfo").addProperty(name, value);
    }

    /** A test's own call: the user (e-mail or mobile id) holds an active subscription to sku. */
    public void setPaid(String user, String sku, long expiryTimeMillis) {
        JsonObject sub = new JsonObject();
        sub.addProperty("skuId", sku);
        sub.addProperty("purchaseToken", "token-" + user);
        sub.addProperty("expiryTimeMillis", expiryTimeMillis);
        sub.addProperty("autoRenewing", true);
        sub.addProperty("paymentState", 1);
        sub.addProperty("cancelReason", "");
        subscriptions.put(user, sub);
    }

    /** A test's own call: Play would confirm this purchase token for this sku. */
    public void acceptPurchase(String purchaseToken, String sku) {
        acceptedTokens.put(purchaseToken, sku);
    }

    /** A test's own call: registering this purchase fails on the server's side (answered 522). */
    public void refusePurchase(String purchaseToken) {
        refusedTokens.add(purchaseToken);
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
                    case IAP_PATH + "signin":
                    case IAP_PATH + "getsubcription":
                    case IAP_PATH + "purchase":
                    case IAP_PATH + "cancelsubcription":
                        keep(path, body);
                        send(exchange, 200, "application/json",
                                billing(path.substring(IAP_PATH.length()), JsonParser.parseString(body).getAsJsonObject()).toString());
                        return;
                    case "/api/feedback":
                    case "/api/request":
                        keep(path, body);
                        send(exchange, 200, "application/json", "{\"status\":1}");
                        return;
                    default:
                        send(exchange, 404, "text/plain", "not found");
                        return;
                }
            }
            if (path.equals("/country")) {
                send(exchange, 200, "text/plain", COUNTRY);
            } else if (path.equals("/config.json") || path.equals("/configstorage/config.json")) {
                send(exchange, 200, "application/json", config().toString());
            } else if (path.startsWith("/api/")) {
                api(exchange, path.substring("/api/".length()), query);
            } else if (path.startsWith("/storage/ringstorage/") || path.startsWith("/origin/ringstorage/")) {
                // A held storage answers nothing until released (at most 15 s), as a stalled one.
                for (int i = 0; i < 150 && audioHeld; i++) java.util.concurrent.locks.LockSupport.parkNanos(100_000_000L);
                String file = path.substring(path.indexOf("/ringstorage/") + 1);
                sendFile(exchange, new File(dataDir, file), file.startsWith("ringstorage/icons/") ? "image/png" : "audio/wav");
            } else if (path.equals("/apps")) {
                send(exchange, 200, "application/json", appList().toString());
            } else if (path.equals("/apps/click")) {
                keep(path, String.valueOf(query.get("id")));
                send(exchange, 200, "application/json", "{\"status\":1}");
            } else if (path.startsWith("/icons/")) {
                sendFile(exchange, new File(dataDir, "ringstorage" + path), "image/png");
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    /**
     * The app config: every server of the app is this one. The settings that a server switches
     * (isSaleOff, supportInter, ...) come from the data file's "commonInfo"; absent, the app's own
     * defaults hold.
     */
    private JsonObject config() {
        JsonObject common = catalog.has("commonInfo") ? catalog.getAsJsonObject("commonInfo").deepCopy() : new JsonObject();
        common.addProperty("server", url() + "/api/");
        common.addProperty("serverClt", url() + "/api/");
        common.addProperty("serverNtf", url() + "/api/");
        common.addProperty("storage", url() + "/storage");
        // "COUNTRY:host;...": the origin storage route of each country.
        common.addProperty("haOrgStorage", COUNTRY + ":" + url() + "/api");
        common.addProperty("isCoordinator", false);
        common.addProperty("activeServer", true);
        common.addProperty("latestVersion", latestVersion);
        common.addProperty("endpointMnt", url() + "/metrics");
        JsonObject config = new JsonObject();
        config.add("commonInfo", common);
        config.add("ServerInfo", new JsonArray());
        return config;
    }

    /** The ringtone API: every answer is {"status", "message", "data": [...]}. */
    private void api(HttpExchange exchange, String route, Map<String, String> query) throws IOException {
        JsonArray data = new JsonArray();
        if (route.startsWith("list/")) {
            data = ringtones(route.substring("list/".length()), null);
        } else if (route.equals("search/tag") || route.equals("search/id")) {
            data = ringtones(query.get("q"), null);
        } else if (route.equals("search/ringtones")) {
            data = ringtones(null, query.get("q"));
        } else if (route.equals("search/suggestion")) {
            for (JsonElement e : ringtones(null, query.get("q"))) {
                JsonObject suggestion = new JsonObject();
                suggestion.add("name", e.getAsJsonObject().get("name"));
                suggestion.add("searchkey", e.getAsJsonObject().get("name"));
                data.add(suggestion);
            }
        } else if (route.equals("collections")) {
            data = catalog.getAsJsonArray("collections");
        } else if (route.equals("keywords")) {
            JsonObject keywords = new JsonObject();
            keywords.add("keyword", catalog.get("keywords"));
            data.add(keywords);
        } else if (route.equals("apps")) {
            data = appList().getAsJsonArray("data");
        } else if (route.equals("apps/click") || route.equals("download")) {
            keep("/api/" + route, String.valueOf(query.getOrDefault("id", query.get("name"))));
        } else if (route.equals("originstorage")) {
            JsonObject storage = new JsonObject();
            storage.addProperty("lang", query.get("country"));
            storage.addProperty("storageOrigin", url() + "/origin/ringstorage/");
            send(exchange, 200, "application/json", storage.toString());
            return;
        } else if (route.equals("notifies")) {
            data = catalog.getAsJsonArray("notifies");
        } else {
            send(exchange, 404, "text/plain", "not found");
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 1);
        answer.addProperty("message", "ok");
        answer.add("data", data);
        send(exchange, 200, "application/json", answer.toString());
    }

    /** The ringtones that carry the tag, or whose name holds the text (either may be null). */
    private JsonArray ringtones(String tag, String text) {
        JsonArray found = new JsonArray();
        for (JsonElement e : catalog.getAsJsonArray("ringtones")) {
            JsonObject ringtone = e.getAsJsonObject();
            boolean tagged = tag == null || ringtone.getAsJsonArray("tags").contains(new com.google.gson.JsonPrimitive(tag));
            boolean named = text == null || ringtone.get("name").getAsString().toLowerCase().contains(text.toLowerCase());
            if (tagged && named) found.add(ringtone);
        }
        return found;
    }

    /**
     * The billing API. Every answer is {"status", "message", "data", "dataError"}: 200 with the
     * user's subscription, 512 when it has expired, 517 when the user has none, 516 for a purchase
     * that Play does not confirm, 522 for one whose registration a test's own call refuses.
     */
    private JsonObject billing(String action, JsonObject request) {
        String email = request.has("email") && !request.get("email").isJsonNull() ? request.get("email").getAsString() : "";
        String user = email.isEmpty() ? request.get("mobileId").getAsString() : email;
        if (action.equals("purchase")) {
            String token = request.get("purchaseToken").getAsString();
            if (refusedTokens.contains(token)) {
                return answer(522, "Purchase not registered", null);
            }
            if (!request.get("sku").getAsString().equals(acceptedTokens.get(token))) {
                return answer(516, "Purchase not confirmed", null);
            }
            setPaid(user, request.get("sku").getAsString(), System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
            subscriptions.get(user).addProperty("purchaseToken", token);
        }
        JsonObject sub = subscriptions.get(user);
        if (sub == null) {
            return answer(517, "No subscription", null);
        }
        if (sub.get("expiryTimeMillis").getAsLong() < System.currentTimeMillis()) {
            return answer(512, "Subscription expired", null);
        }
        if (action.equals("cancelsubcription")) {
            sub.addProperty("cancelReason", "1");
            sub.addProperty("autoRenewing", false);
        }
        JsonObject data = sub.deepCopy();
        data.addProperty("isVIP", true);
        data.addProperty("currentTimeMillis", System.currentTimeMillis());
        return answer(200, "OK", data);
    }

    private static JsonObject answer(int status, String message, JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("message", message);
        answer.add("data", data);
        return answer;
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
