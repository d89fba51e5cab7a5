/*
 * Gathers the app's static shared state and helper routines in one class that is never
 * instantiated. Its regions cover wrappers over android.util.Log, identity values, and the path
 * formats written into ServerConfig. They also hold the current activity and the count of
 * ringtones listened to, and keep favourites as a Gson JSON list in AppSettings. Downloads go from
 * downloadFile, which writes a .part file and renames it when complete, to findDownloadedFile and
 * getCachedFile, which copies into a per-folder directory. The list of past downloads is read from
 * AppSettings and memoised in downloadedRingtones until clearCaches or deleteMediaFile resets it.
 */
package com.sollelio.tiktok.collections.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollelio.tiktok.collections.R;
import com.sollelio.tiktok.collections.api.HttpLoader;
import com.sollelio.tiktok.collections.api.ServerConfig;
import com.sollelio.tiktok.collections.listener.OnCompletedListener;
import com.sollelio.tiktok.collections.model.CommonInfo;
import com.sollelio.tiktok.collections.model.Ringtone;
import com.sollelio.tiktok.collections.model.WInputStream;
import com.sollelio.tiktok.collections.session.AppMetrics;
import com.sollelio.tiktok.collections.settings.AppSettings;
import com.sollelio.tiktok.collections.tone.MediaFolder;
import com.tp.inappbilling.utils.UserType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.List;
import java.util.Locale;

/**
 * The app's shared state and helpers: logging, the values it identifies itself with, the server
 * URL formats, the screen the user came from, favourites and downloads, fonts and formats.
 */
public final class RingtoneCache {
    /**
     * Tag of every line written through the logging helpers that take no tag argument.
     */
    private static final String TAG = "Ringtones";

    /** The app id and token the servers know this app by: plain placeholders, see the README. */
    public static String appId = "com.sollelio.tiktok.collections";
    /**
     * Returned unchanged by loadSecurityToken, so overwriting this field changes the token that
     * later callers of that method get.
     */
    public static String tokenSecret = "ringtones_v1";
    /** The metrics endpoint when neither the config nor the settings give one. */
    public static String monitorUrl = "";

    /** Keys of the special lists of getRingtonesFrom and of the collection the server drops. */
    public static final String newRingtoneKey = "newringtone";
    public static final String topDownKey = "topdown";
    public static final String trendingKey = "trending";
    public static final String topDownWorldKey = "topdownworld";

    public static int pageSize = 20;
    public static int volumePercent = 40;
    /**
     * Caps the length of pickRandom's result when positive; zero or less leaves the shuffled list
     * whole.
     */
    public static int refreshCount;
    /**
     * Read by classifyUser; while it is null every user is DT03.
     */
    public static CommonInfo commonInfo;
    /**
     * Memo of getDownloadedRingtones(Context); null means stale, and loadInfoRingtones rebuilds it
     * on its next call.
     */
    public static List<Ringtone> downloadedRingtones;

    /** Set from the config's latestVersion ("<version code>_<flag>"), for the update prompt. */
    public static int remoteVersionCode;
    public static boolean forceUpdate;
    public static boolean updateDialogShown;
    public static int clickCount;
    public static int bubbleNotifyCount;
    public static boolean fourFingerTouched;

    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM d", Locale.getDefault());
    /**
     * Locale.US keeps the digits ASCII whatever the device language, so keys stay eight plain
     * digits that sort as text in calendar order.
     */
    public static final SimpleDateFormat dateKeyFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);

    /**
     * Raised by incrementSessionCount and reset by resetSessionCount; it lives only in memory, so
     * it starts again at zero with each process.
     */
    private static int sessionCount;
    /**
     * Weak so this class never keeps a finished activity alive; get() returns null once it has
     * been collected.
     */
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);
    /**
     * Cycled by list position in setRandomBackground and setImageBackgroundByIndex.
     */
    private static final int[] BACKGROUNDS = {0xFF3949AB, 0xFF00897B, 0xFFE53935, 0xFFFB8C00, 0xFF8E24AA, 0xFF43A047};

    /** Where the user opened the current screen from. */
    public enum ScreenSource {
        HOME, NEWRINGTONE, TOPDOWN, TRENDINGRINGTONE, COLLECTION, SEARCH, REQUEST_NEW_RINGTONE,
        LEFT_MENU, FAVORITE, DOWNLOAD, POLICY, NOCONTENT
    }

    /**
     * Private so the class is used only through its static members.
     */
    private RingtoneCache() {
    }

    // region logging
    public static void logDebug(String message) {
        // String.valueOf makes a null message log as the text "null".
        Log.d(TAG, String.valueOf(message));
    }

    public static void logDebug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void logError(Throwable error) {
        // Uses the throwable's toString as the message and also passes the throwable, so its stack
        // trace is printed.
        Log.e(TAG, String.valueOf(error), error);
    }

    public static void logError(Throwable error, String message) {
        Log.e(TAG, message, error);
    }

    public static void logError(Throwable error, String where, String message) {
        // Joins both strings: (e, "download", "timeout") logs "download: timeout" with e's stack
        // trace.
        Log.e(TAG, where + ": " + message, error);
    }

    public static void logErrorWithMessage(Throwable error, String message) {
        logError(error, message);
    }

    public static void logValues(String message, Throwable error) {
        logError(error, message);
    }
    // endregion

    // region identity and server formats
    public static String loadSecurityToken(Context context) {
        // Ignores the context and returns the current value of tokenSecret.
        return tokenSecret;
    }

    /** The hidden name of a partner app, kept as its key. */
    public static String getAppName(String key) {
        return key;
    }

    /** "ringtones_v1" gives "ringtones". */
    public static String stripVersionSuffix(String value) {
        // The regex removes an optional underscore, a "v" and digits only at the very end:
        // "app_v12" gives "app", "v2app" stays as it is, and null gives the empty string.
        return value == null ? "" : value.replaceAll("_?v\\d+$", "");
    }

    /** The requests are made only by this app's own package. */
    public static boolean isAppPackageMatch(Context context) {
        // Compares against a literal package name, so a build with any other package name gets
        // false; a null context also gives false.
        return context != null && "com.sollelio.tiktok.collections".equals(context.getPackageName());
    }

    public static String buildCacheName(Context context, String name) {
        // Dots become underscores: package a.b with name "configs" gives "a_b_configs".
        return context.getPackageName().replace('.', '_') + "_" + name;
    }

    public static String getConfigCacheName(Context context) {
        return buildCacheName(context, "configs");
    }

    /**
     * Fills the URL formats of ServerConfig with the paths of the app's API; the hosts come from
     * the config (ServerConfig's server, storage and notification servers).
     */
    public static void loadServerConfig(Context context) {
        // The config and country hosts come from one setting, "ringtones.server"; without it the
        // app starts from the config of its Remote Config defaults.
        String host = System.getProperty("ringtones.server", "");
        // An empty property leaves the four host URLs at whatever ServerConfig already held.
        if (!host.isEmpty()) {
            ServerConfig.countryApiUrl = host + "/country";
            ServerConfig.countryApiBackupUrl = ServerConfig.countryApiUrl;
            ServerConfig.hostingConfigUrl = host + "/config.json";
            ServerConfig.globalStorageConfigUrl = host + "/configstorage/config.json";
        }
        // Relative paths with String.format slots filled in order; each format's placeholder count
        // must match the arguments its caller passes.
        ServerConfig.appUrlFormat = "list/top?lang=%s&mobileid=%s&token=%s&firstopen=%s";
        ServerConfig.fileUrlFormat = "list/new?lang=%s&mobileid=%s&token=%s&firstopen=%s";
        ServerConfig.signedUrlFormat = "list/trending?lang=%s&mobileid=%s&appid=%s&token=%s";
        ServerConfig.suggestionUrlFormat = "search/%s?q=%s&lang=%s&offset=%s&limit=%s&mobileid=%s&token=%s&firstopen=%s";
        ServerConfig.listUrlFormat = "list/%s?lang=%s&offset=%s&limit=%s&mobileid=%s&token=%s&firstopen=%s";
        ServerConfig.searchUrlFormat = "search/%s?q=%s&lang=%s&mobileid=%s&token=%s&firstopen=%s";
        ServerConfig.tagIdFormat = "collections?reload=%s&lang=%s&mobileid=%s&token=%s&firstopen=%s";
        ServerConfig.ntfV2Path = "keywords?lang=%s&mobileid=%s&token=%s&firstopen=%s";
        ServerConfig.haPath = "apps?lang=%s&mobileid=%s&token=%s&firstopen=%s";
        ServerConfig.apiBasePath = "apps/click?id=%s&lang=%s&mobileid=%s&token=%s";
        ServerConfig.downloadUrlFormat = "download?name=%s&kind=%s&lang=%s&mobileid=%s&token=%s";
        ServerConfig.configUrlFormat = "request?token=%s&firstopen=%s";
        ServerConfig.versionUrlFormat = "feedback?token=%s";
        ServerConfig.ntfFormat = "notifies?lang=%s&id=%s&value=%s&sort=%s&limit=%s&mobileid=%s&token=%s";
        ServerConfig.haServerUrlFormat = "originstorage?country=%s&token=%s";
        // A whole URL: the origin storage route of the app's server, when one is set.
        ServerConfig.haFallbackFormat = host.isEmpty() ? "" : host + "/api/" + ServerConfig.haServerUrlFormat;
    }

    public static void refreshDelayConfig() {
        // Only clears HttpLoader's cache; the memoised download list is left as it is, unlike
        // clearCaches.
        HttpLoader.clearCache();
    }

    public static void clearCaches() {
        // Nulling the memo makes loadInfoRingtones read the settings and check the files again on
        // its next call.
        downloadedRingtones = null;
        HttpLoader.clearCache();
    }
    // endregion

    // region screens and session
    public static String getScreenName(ScreenSource source) {
        // Enum names lower-cased with Locale.US: TRENDINGRINGTONE gives "trendingringtone", and
        // null gives "none".
        return source == null ? "none" : source.name().toLowerCase(Locale.US);
    }

    public static void trackOpenScreen() {
        Activity activity = currentActivity.get();
        // Logs the simple class name of the last attached activity, or "app" when none was
        // attached or it has been collected.
        AppMetrics.getInstance().logScreenOpen(activity == null ? "app" : activity.getClass().getSimpleName());
    }

    public static void attachActivity(Activity activity) {
        // Replaces the previous reference; the shown code only overwrites it and never clears it.
        currentActivity = new WeakReference<>(activity);
    }

    public static void onPolicyOpened() {
        AppMetrics.getInstance().logScreenOpen("policy");
    }

    public static void disableTutorial() {
        AppSettings.getInstance().saveSetting("show_tutorial", Boolean.FALSE);
    }

    /** Ringtones listened to since the last interstitial. */
    public static int getSessionCount() {
        return sessionCount;
    }

    public static void incrementSessionCount() {
        sessionCount++;
    }

    public static void resetSessionCount() {
        sessionCount = 0;
    }

    /** DT01 for the top countries or devices of the config, else DT02 for the others. */
    public static UserType classifyUser(Context context) {
        CommonInfo info = commonInfo;
        if (info == null || info.getClassifyUsers() == null) {
            // Without a config or its classifyUsers block the user is DT03, before country or
            // device is looked at.
            return UserType.DT03;
        }
        String country = AppSettings.getInstance().getCountry();
        String topCountries = info.getClassifyUsers().getTopCountries();
        String topDevices = info.getClassifyUsers().getTopDevices();
        // Case-insensitive substring matches: with topCountries "US,GB" and country "gb" the user
        // is DT01; the device check works the same way on Build.MODEL against topDevices.
        if ((topCountries != null && country != null && topCountries.toUpperCase(Locale.US).contains(country.toUpperCase(Locale.US)))
                || (topDevices != null && topDevices.toLowerCase(Locale.US).contains(Build.MODEL.toLowerCase(Locale.US)))) {
            return UserType.DT01;
        }
        return UserType.DT02;
    }

    public static UserType getUserType(Context context) {
        return classifyUser(context);
    }

    public static boolean isServiceRunning(Context context, Class<?> service) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // On recent Android versions getRunningServices reports only the caller's own services,
        // which is enough to look for one of this app's service classes.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void sendAdsStateBroadcast(Context context, boolean showing) {
        Intent intent = new Intent("changeAdsStateshowOpenAds");
        intent.putExtra("changeAdsStateshowOpenAds", showing);
        // setPackage limits delivery to receivers inside this app.
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }

    public static void createNotificationChannelV2(Context context) {
        // Notification channels exist only from Android 8.0; earlier versions skip this block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists only updates its name and description, so
            // repeated calls are allowed.
            NotificationChannel channel = new NotificationChannel("superfunnycollection_notify_channel_v2",
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(context.getString(R.string.app_name));
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }
    // endregion

    // region small helpers
    public static String readStreamToString(InputStream input) throws IOException {
        // try-with-resources closes the given stream even when reading fails. The bytes are
        // decoded as UTF-8 only after all are read, so a multi-byte character split across two
        // buffers stays intact.
        try (InputStream in = input) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    public static File ensureDirectory(File parent, String name) {
        File dir = new File(parent, name);
        if (!dir.exists()) {
            // mkdirs also creates any missing parent directories.
            dir.mkdirs();
        }
        return dir;
    }

    public static boolean isValidEmail(String email) {
        // Null fails; otherwise the whole string must match Android's EMAIL_ADDRESS pattern.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** A shuffled copy of the list, at most as long as refreshCount when that is set. */
    public static <T> List<T> pickRandom(List<T> list) {
        // Copies first so the caller's list is never shuffled; null becomes an empty list.
        List<T> copy = new ArrayList<>(list == null ? Collections.<T>emptyList() : list);
        Collections.shuffle(copy);
        // subList is a view of the shuffled copy: with refreshCount 5 and 12 items, 5 random items
        // come back.
        return refreshCount > 0 && copy.size() > refreshCount ? copy.subList(0, refreshCount) : copy;
    }

    public static Typeface getRegularTypeface(Context context) {
        // The context is not read; these typefaces come from system font families, so no font
        // asset is loaded.
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }

    public static Typeface getSemiboldTypeface(Context context) {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public static Typeface getBoldTypeface(Context context) {
        return Typeface.create("sans-serif", Typeface.BOLD);
    }

    public static void setRandomBackground(View view, int position) {
        // Modulo keeps the index in range: with six colours, position 7 takes the colour at index
        // 1.
        view.setBackgroundColor(BACKGROUNDS[position % BACKGROUNDS.length]);
    }

    public static void setImageBackgroundByIndex(ImageView view, int position) {
        // Offset by one from setRandomBackground, so the same position gets the next colour in the
        // cycle.
        view.setBackgroundColor(BACKGROUNDS[(position + 1) % BACKGROUNDS.length]);
    }
    // endregion

    // region favourites (a JSON list in the settings)
    public static List<Ringtone> getFavoriteRingtones(Context context) {
        String json = AppSettings.getInstance().getStringOrEmpty("favorite_ringtones");
        // An empty setting means no favourites; Gson may also return null for the JSON text null,
        // and both cases give an empty mutable list.
        List<Ringtone> list = json.isEmpty() ? null
                : new Gson().<List<Ringtone>>fromJson(json, new TypeToken<List<Ringtone>>() {}.getType());
        return list == null ? new ArrayList<>() : list;
    }

    public static void saveFavorites(Context context, List<Ringtone> favorites) {
        AppSettings.getInstance().putSetting("favorite_ringtones", new Gson().toJson(favorites));
    }

    public static boolean isFavorite(Context context, Ringtone ringtone) {
        // List.contains uses Ringtone.equals, so a stored copy matches the given object only as
        // that method decides.
        return getFavoriteRingtones(context).contains(ringtone);
    }

    /** Adds or removes the ringtone; true when it is a favourite afterwards. */
    public static boolean toggleFavorite(Context context, Ringtone ringtone) {
        List<Ringtone> favorites = getFavoriteRingtones(context);
        // remove returns true when the ringtone was present, so one call both detects and deletes
        // it; a new favourite goes to the front of the list.
        boolean add = !favorites.remove(ringtone);
        if (add) {
            favorites.add(0, ringtone);
        }
        // Updates the object's own flag too, so the caller's copy agrees with the saved list.
        ringtone.favorite(add);
        saveFavorites(context, favorites);
        return add;
    }
    // endregion

    // region downloads
    private static File downloadDir(Context context) {
        return ensureDirectory(context.getCacheDir(), "down");
    }

    private static String fileName(Ringtone ringtone) {
        // Keeps letters, digits, spaces, underscores and hyphens, then appends the id: name "Hey!
        // You?" with id 42 becomes "Hey You_42.mp3".
        return ringtone.getName().replaceAll("[^\\p{L}\\p{N} _-]", "").trim() + "_" + ringtone.getId() + ".mp3";
    }

    /** Fetches the ringtone's audio from the storage into the download folder; null on failure. */
    public static File downloadFile(Context context, Ringtone ringtone) {
        // Writes under a .part name first, so findDownloadedFile never sees a half-written file;
        // the final name appears only after the rename below.
        File file = new File(downloadDir(context), fileName(ringtone) + ".part");
        String url = ServerConfig.getInstance().newFileFactory().createFromUrl(ringtone.getUrl()).build();
        WInputStream in = null;
        try (OutputStream out = new FileOutputStream(file)) {
            in = HttpLoader.openStream(url);
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.getInputStream().read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            logError(e, "downloadFile " + url);
            // Any exception removes the partial file so a later attempt starts from nothing.
            file.delete();
            return null;
        } finally {
            if (in != null) {
                // Closed in finally because WInputStream is opened inside the block rather than in
                // the try-with-resources header.
                in.close();
            }
        }
        File done = new File(downloadDir(context), fileName(ringtone));
        // Returns null when the rename fails, in which case the data stays under the .part name.
        return file.renameTo(done) ? done : null;
    }

    /** The downloaded audio of the ringtone, or null while it is not there. */
    public static File findDownloadedFile(Context context, Ringtone ringtone) {
        File file = new File(downloadDir(context), fileName(ringtone));
        // Only the finished name counts, so a download still in progress reads as absent.
        return file.exists() ? file : null;
    }

    /** Copies the downloaded audio into the app's folder of that kind and records the download. */
    public static File getCachedFile(Context context, Ringtone ringtone, MediaFolder folder) {
        // Uses app-specific external storage when it is available, else internal files; the
        // subfolder is named by the MediaFolder's label.
        File target = new File(ensureDirectory(context.getExternalFilesDir(null) != null ? context.getExternalFilesDir(null) : context.getFilesDir(),
                folder.getLabel()), fileName(ringtone));
        File source = findDownloadedFile(context, ringtone);
        // Copies only once: an existing target is reused as it is.
        if (source != null && !target.exists()) {
            copy(source, target);
        }
        // Marks the ringtone offline and points it at the copy, so getMediaUri then plays it from
        // that file.
        ringtone.online(false).file(target.getPath());
        return target;
    }

    /** From Android 10: the audio goes to the shared Ringtones collection through MediaStore. */
    public static File saveRingtoneAndroid10(Context context, File file, Ringtone ringtone) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName(ringtone));
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        // insert returns null when the entry cannot be created; then no bytes are written, but the
        // app-folder copy below still happens.
        Uri uri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        if (uri != null) {
            try (InputStream in = new FileInputStream(file); OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (Exception e) {
                logError(e, "saveRingtoneAndroid10");
            }
        }
        // Whatever happened with MediaStore, the ringtone ends up pointing at its copy in the
        // DOWNLOAD folder.
        return getCachedFile(context, ringtone, MediaFolder.DOWNLOAD);
    }

    /** The MediaStore entry of a saved ringtone file (Android 10 and later). */
    public static Uri getAudioUri(Context context, File file, Ringtone ringtone) {
        // Looks the entry up by display name, which matches because saveRingtoneAndroid10 names
        // entries with the same fileName; the first match wins.
        try (android.database.Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DISPLAY_NAME + "=?",
                new String[]{file.getName()}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getString(0));
            }
        }
        // Falls back to a file URI when the cursor is null or finds no row.
        return Uri.fromFile(file);
    }

    /** A downloaded ringtone plays from its file, the others from the storage. */
    public static Uri getMediaUri(Context context, Ringtone ringtone) {
        // The file must still exist; a deleted download falls back to the storage URL.
        if (!ringtone.isOnline() && ringtone.getFile() != null && new File(ringtone.getFile()).exists()) {
            return Uri.fromFile(new File(ringtone.getFile()));
        }
        return Uri.parse(ServerConfig.getInstance().newFileFactory().createFromUrl(ringtone.getUrl()).build());
    }

    public static void deleteMediaFile(Context context, String path, OnCompletedListener onError) {
        File file = path == null ? null : new File(path);
        // A null path, or a file that exists but cannot be deleted, reports failure; a path whose
        // file is already gone still has its records cleared.
        if (file == null || (file.exists() && !file.delete())) {
            onError.onCompleted();
            return;
        }
        Set<String> downloads = AppSettings.getInstance().getStringSet("cached_data_down");
        // Iterates over a copy because matching entries are removed from the set inside the loop.
        for (String json : new ArrayList<>(downloads)) {
            Ringtone ringtone = new Gson().fromJson(json, Ringtone.class);
            // Records are matched by file path; the ringtone's copy in the download cache folder
            // is deleted as well.
            if (path.equals(ringtone.getFile())) {
                downloads.remove(json);
                File cached = findDownloadedFile(context, ringtone);
                if (cached != null) {
                    cached.delete();
                }
            }
        }
        AppSettings.getInstance().putStringSet("cached_data_down", downloads);
        // Resets the memo so the next list no longer holds the removed ringtone.
        downloadedRingtones = null;
    }

    /** The downloads DetailActivity records, newest first, whose files are still there. */
    private static List<Ringtone> getDownloadedRingtones(Context context) {
        List<Ringtone> present = new ArrayList<>();
        for (String json : AppSettings.getInstance().getStringSet("cached_data_down")) {
            Ringtone ringtone = new Gson().fromJson(json, Ringtone.class);
            // Records whose files have gone are skipped here but stay in the settings.
            if (ringtone.getFile() != null && new File(ringtone.getFile()).exists()) {
                present.add(ringtone.online(false));
            }
        }
        // Sorts by index, highest first, with a missing index counting as 0: indexes 3, null, 7
        // give the order 7, 3, null.
        Collections.sort(present, (a, b) -> Integer.compare(b.getIndex() == null ? 0 : b.getIndex(), a.getIndex() == null ? 0 : a.getIndex()));
        return present;
    }

    /** The downloaded ringtones whose files are still there (kept until a download changes). */
    public static List<Ringtone> loadInfoRingtones(Context context) {
        if (downloadedRingtones == null) {
            downloadedRingtones = getDownloadedRingtones(context);
        }
        // Returns a copy so callers can change their list without touching the memo.
        return new ArrayList<>(downloadedRingtones);
    }

    public static List<Ringtone> getDownloadedRingtones() {
        // Passes a null context, which getDownloadedRingtones(Context) does not read.
        return loadInfoRingtones(null);
    }

    /** Points the ringtones that were downloaded at their files. */
    public static void applyDownloadedFiles(List<Ringtone> ringtones) {
        // Does nothing until loadInfoRingtones has filled the memo since its last reset.
        if (ringtones == null || downloadedRingtones == null) {
            return;
        }
        for (Ringtone ringtone : ringtones) {
            // indexOf uses Ringtone.equals, so which ringtones match depends on how that class
            // defines equality.
            int index = downloadedRingtones.indexOf(ringtone);
            if (index >= 0) {
                ringtone.file(downloadedRingtones.get(index).getFile());
            }
        }
    }

    private static void copy(File source, File target) {
        // Errors are logged and not rethrown, so getCachedFile carries on and returns the target
        // path either way.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            logError(e, "copy " + source);
        }
    }
    // endregion
}
