/*
 * download fetches a URL's body as raw bytes, decode reads those bytes as UTF-8, and parseApps
 * turns the text into AppInfo entries. The static userAgent is shared by every download.
 */
package org.pelvoria.apprater.net;

import org.json.JSONArray;
import org.json.JSONObject;
import org.pelvoria.apprater.model.AppInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads for the more-apps dialog, and the parsing of its app list:
 * {"data": [{"id", "name", "url" (package or page), "icon" (path under the icon base URL)}]}.
 */
public class HttpHelper {
    /**
     * Sent as the User-Agent header of each download. It stays empty until a caller assigns it.
     */
    public static String userAgent = "";

    public static byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Both timeouts are ten seconds, so a stalled connect or read throws instead of blocking
        // the caller.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setRequestProperty("User-Agent", userAgent);
        try {
            // Integer division keeps only the status class. 200 and 204 give 2 and go on, while
            // 304 gives 3 and 404 gives 4, and both of those throw.
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } finally {
            // Runs on every exit, including the status-check throw and read failures.
            connection.disconnect();
        }
    }

    public static String decode(byte[] body) {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** Never null: a missing or malformed list gives an empty one. */
    public static List<AppInfo> parseApps(String json) {
        List<AppInfo> apps = new ArrayList<>();
        if (json == null) {
            return apps;
        }
        try {
            JSONArray data = new JSONObject(json).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject app = data.getJSONObject(i);
                apps.add(new AppInfo(app.optString("id"), app.optString("name"),
                        app.optString("url"), app.optString("icon")));
            }
        } catch (Exception e) {
            // A bad entry partway through, such as a third element that is not an object, drops
            // the entries already added, so the caller gets all of the list or none of it. Missing
            // fields inside an entry give "" through optString.
            apps.clear();
        }
        return apps;
    }
}
