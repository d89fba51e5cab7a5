package com.sollelio.tiktok.collections.api;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import com.sollelio.tiktok.collections.ErrorReport;
import com.sollelio.tiktok.collections.MainApplication;
import com.sollelio.tiktok.collections.R;
import com.sollelio.tiktok.collections.core.NetworkUtils;
import com.sollelio.tiktok.collections.core.RingtoneCache;
import com.sollelio.tiktok.collections.session.AppMetrics;
import com.sollelio.tiktok.collections.model.WInputStream;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import metrics.sender.HttpSender;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpLoader {

    private static final SparseArray<String> urlCache = new SparseArray<>();
    public static String userAgentPrefix = "TPcom/3.0 ";
    private static String userAgentHeader = "User-Agent";
    private static String appIdHeader = "AppID";
    public static String deviceIdHeader = "deviceID";
    public static String mobileIdHeader = "mobileID";
    private static String acceptEncodingHeader = "Accept-Encoding";
    private static String contentEncodingHeader = "Content-Encoding";
    private static String acceptEncodingValue = "gzip";
    private static String GZIP_ENCODING = "gzip";

    static {
        // Applies process-wide to every HttpURLConnection, not only this class.
        HttpURLConnection.setFollowRedirects(true);
    }

    public static void clearCache() {
        synchronized (urlCache) {
            urlCache.clear();
        }
        // Also drops the repository's in-memory lists so they refetch on next access.
        RingtoneRepository.resetCaches();
        System.gc();
    }

    private static String getCachedText(String url) {
        // If the URL contains "mobileid=", extract the URL part before it to use as the cache key.
        String key = url;
        int start = url.indexOf("mobileid=");
        if (start > 0)
            key = url.substring(0, url.indexOf("mobileid="));

        // The cache key drops everything from "mobileid=" onward and strips the server prefix, so
        // the same request from different devices or servers shares one entry; a mobileid at index
        // 0 leaves the key unchanged.
        int indexKey = key.replace(ServerConfig.getInstance().getServer(), "").hashCode();
        // The cache is shared by every loading thread, so each use of it holds its lock; the
        // network call runs outside it.
        synchronized (urlCache) {
            if (urlCache.indexOfKey(indexKey) >= 0) {
                return urlCache.get(indexKey);
            }

            // Once more than 20 entries exist, the ten lowest hash keys are evicted, or everything
            // on older platforms; eviction is by key order, not age.
            if (urlCache.size() > 20) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    urlCache.removeAtRange(0, 10);
                else
                    urlCache.clear();
            }

            // An empty placeholder is stored before the network call, so a concurrent lookup of
            // the same key gets "" instead of starting a second request; it is removed again if
            // the fetch returns nothing.
            urlCache.put(indexKey, "");
        }

        String result = HttpLoader.getTextNoCache(url);

        synchronized (urlCache) {
            if (!TextUtils.isEmpty(result))
                urlCache.put(indexKey, result);
            else {
                urlCache.remove(indexKey);
            }
        }
        return result;
    }

    /**
     * Provides a fallback URL if the initial one fails.
     * This is useful for handling alternative server locations or different content formats.
     * @param url The original URL that failed.
     * @return A fallback URL, or an empty string if no fallback is available.
     */
    private static String getFailoverUrl(String url) {
        // Checked in order: mp3 paths first, then "/minringtone/", then "/rest/"; the first match
        // wins, and "" means no failover.
        if (url.contains("mp3")) {
            url = url.replace("/ringtonestorage/", "/ringstorage/");
            // Replace the base URL up to and including "/ringstorage/" with a failover URL from ServerConfig.
            return url.replaceFirst("(http.*)/ringstorage/", ServerConfig.idUrlFormat);
        }

        if (url.contains("/minringtone/")) {
            try {
                // Extract the domain from the `pageUrlFormat` to use as a failover.
                String failPath = new URL(ServerConfig.pageUrlFormat).getPath();
                int idx = ServerConfig.pageUrlFormat.indexOf(failPath);
                String failDomain = ServerConfig.pageUrlFormat.substring(0, idx);
                RingtoneCache.logDebug(">>>> failDomain: " + failDomain);
                // Replace the base URL up to and including "/minringtone/" with the failover domain.
                return url.replaceFirst("(http.*)/minringtone/", failDomain) + "&error=true";
            } catch (MalformedURLException | NullPointerException | StringIndexOutOfBoundsException e) {
                RingtoneCache.logError(e, "Error get haServer");
            }

        }

        if (url.contains("/rest/")) {
            // Replace the base URL up to and including "/rest/" with a failover URL from ServerConfig.
            return url.replaceFirst("(http.*)/rest/", ServerConfig.pageUrlFormat) + "&error=true";
        }

        return "";
    }

    public static String getText(String url) {
        return HttpLoader.getCachedText(url);
    }

    /**
     * Opens an InputStream for a given URL, handling network failures and retries.
     * This method is used to download the actual content (e.g., MP3 files).
     * @param spec The URL to connect to.
     * @return A WInputStream for reading the content, or null on failure.
     * @throws Exception if an error occurs during connection or download.
     */
    public static WInputStream openStream(String spec) throws Exception {
        // Local addresses and an empty spec are never requested; null is returned without touching
        // the network.
        if (TextUtils.isEmpty(spec) || spec.contains("/localhost") || spec.contains("/127.0.0.1"))
            return null;

        Context context = MainApplication.getInstance().getApplicationContext();
        if (!NetworkUtils.isNetworkAvailable(context))
            return null;

        WInputStream wrapper = null;
        try {
            if (!RingtoneCache.isAppPackageMatch(MainApplication.getInstance())) {
                return null;
            }
            wrapper = openConnection(spec, 60000, true);
        } catch (Exception ex) {
            RingtoneCache.logError(ex, "Download mp3 error: " + spec);
            String message = String.valueOf(ex.getMessage());

            // Socket-level failures count toward the offline toast and return null without a crash
            // report.
            if (ex instanceof SocketException || message.contains("Network is unreachable")) {

                FailureTracker.getInstance().recordFailure();
                return null;
            }

            if (message.contains("No address associated")) {
                FailureTracker.getInstance().recordFailure();
            }

            FirebaseCrashlytics.getInstance().recordException(new ErrorReport("Download mp3 error: " + spec + " | " + "\n", ex));
        }

        return wrapper;
    }


    /**
     * Opens a connection to the given URL and returns an input stream.
     * This method also handles server response codes for fallbacks.
     *
     * @param spec          The URL to connect to.
     * @param timeOut       The connection timeout in milliseconds.
     * @param recursiveCall Whether to allow a recursive call for fallback URLs.
     * @return A WInputStream wrapper for the connection's input stream, or null on failure.
     * @throws Exception if an error occurs during the connection process.
     */
    private static WInputStream openConnection(String spec, int timeOut, boolean recursiveCall) throws Exception {
        long s = System.currentTimeMillis();
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        clientBuilder.followRedirects(true);
        clientBuilder.followSslRedirects(true);
        clientBuilder.connectTimeout(timeOut, TimeUnit.MILLISECONDS);
        OkHttpClient client = clientBuilder.build();
        Request.Builder builder = new Request.Builder();
        builder.addHeader(userAgentHeader, userAgentPrefix + System.getProperty("http.agent"));
        builder.addHeader(acceptEncodingHeader, acceptEncodingValue);
        builder.addHeader(appIdHeader, RingtoneCache.appId);
        builder.addHeader(deviceIdHeader, HttpSender.encodeHeaderValue(android.os.Build.MODEL));
        builder.addHeader(mobileIdHeader, MainApplication.ANDROID_ID);
        builder.url(spec);
        Request request = builder.build();
        Response response = client.newCall(request).execute();
        int resCode = response.code();
        // Any code below 400 except 203 is treated as success and streamed; 203 and error codes
        // fall through to the retry branch or to null.
        boolean serverShutdown = resCode < 400 && resCode != 203;
        if (serverShutdown) {
            InputStream input = Objects.requireNonNull(response.body()).byteStream();
            RingtoneCache.logDebug("sendGetInputStream " + spec + " " + (System.currentTimeMillis() - s) + "ms");
            AppMetrics.getInstance().logApiLoadTime(request.url(), s);
            // Gzip bodies are unwrapped here, so callers always read decoded bytes.
            if (GZIP_ENCODING.equalsIgnoreCase(response.header(contentEncodingHeader))) {
                return new WInputStream(new GZIPInputStream(input), response);
            } else {
                return new WInputStream(input, response);
            }
        } else if (recursiveCall) {
            try {
                response.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A 203 response is retried once with a gcm_id parameter appended, but only when the
            // two gcm id string resources are equal.
            if (resCode == 203) {
                Context applicationContext = MainApplication.getInstance().getApplicationContext();
                String defaultGcmID = applicationContext.getString(R.string.title_default_gcm_id);
                String sampleGcmID = applicationContext.getString(R.string.title_sample_gcm_id);
                if (defaultGcmID.equalsIgnoreCase(sampleGcmID)) {
                    spec += "&gcm_id=" + applicationContext.getString(R.string.title_sample_gcm_id);
                    return openConnection(spec, timeOut, false);
                }
            } else {
                // Other failures are retried once against the failover URL; recursiveCall=false on
                // the retry caps this at one extra request.
                String failServer = getFailoverUrl(spec);
                if (!TextUtils.isEmpty(failServer)) {
                    return openConnection(failServer, timeOut, false);
                }
            }
        } else {
            response.close();
        }

        return null;
    }

    public static String getTextNoCache(String url) {
        return getTextFromNetwork(url, true);
    }

    /**
     * Fetches the text content from a URL, typically used for API calls.
     * This method handles network connectivity, package name verification,
     * and handles network exceptions by reporting failures.
     * @param spec The URL to fetch text from.
     * @param shouldReportError If true, a crash report is sent on failure.
     * @return The text content as a String, an empty string on failure, or null when the
     * network is unreachable or the package check fails.
     */
    public static String getTextFromNetwork(String spec, boolean shouldReportError) {

        if (TextUtils.isEmpty(spec) || spec.contains("/localhost") || spec.contains("/127.0.0.1")) {
            return "";
        }

        Context context = MainApplication.getInstance().getApplicationContext();
        if (!NetworkUtils.isNetworkAvailable(context))
            return "";

        try {
            if (!RingtoneCache.isAppPackageMatch(MainApplication.getInstance())) {
                // Here null, not "", is returned, so callers must handle both null and empty text.
                return null;
            }

            WInputStream wrapper = openConnection(spec, 15000, true);
            if (wrapper != null) {
                try {
                    return RingtoneCache.readStreamToString(wrapper.getInputStream());
                } finally {
                    wrapper.close();
                }
            }
        } catch (Exception ex) {
            RingtoneCache.logError(ex, "Load data from API error:" + spec);
            String message = String.valueOf(ex.getMessage());

            // As in openStream, unreachable-network errors are tallied and yield null rather than
            // "".
            if (ex instanceof SocketException || message.contains("Network is unreachable")) {
                FailureTracker.getInstance().recordFailure();
                return null;
            }

            if (shouldReportError) {
                FirebaseCrashlytics.getInstance().recordException(new ErrorReport("Load data from API error: " + spec + " | " + "\n", ex));
            }
        }

        return "";
    }

    /**
     * Counts network failures in a two-minute window and shows the offline toast on the tenth,
     * then starts counting again; not synchronized.
     */
    private static class FailureTracker {
        private static FailureTracker instance;

        long time;
        int count;

        private FailureTracker() {
            time = System.currentTimeMillis();
            count = 0;
        }

        public static FailureTracker getInstance() {
            if (instance == null) {
                instance = new FailureTracker();
            }

            return instance;
        }

        public void recordFailure() {

            // A gap over two minutes (120000 ms) since the window start restarts the count, so ten
            // failures must fall within one window.
            if (System.currentTimeMillis() - time > 2 * 60 * 1000) {
                time = System.currentTimeMillis();
                count = 0;
            }

            count++;
            if (count == 10) {
                // reset the counter
                time = System.currentTimeMillis();
                count = 0;
                // Toasts must be shown on the main thread, and this may run on a network thread.
                new Handler(Looper.getMainLooper()).post(() -> {
                    Toast toast = Toast.makeText(MainApplication.getInstance().getApplicationContext(), R.string.no_internet_msg, Toast.LENGTH_LONG);
                    toast.show();
                });
            }
        }
    }

}
