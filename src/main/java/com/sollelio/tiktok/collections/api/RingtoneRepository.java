/*
 * Fetches ringtone lists, collections, keywords, more-apps entries, notifications and suggestions
 * from the server through HttpLoader, and parses the JSON with Gson, mostly through ObjectJson
 * wrappers. Static fields memoize several results: a null or empty list counts as not loaded, so
 * the next getter call fetches again, and resetCaches (called from HttpLoader.clearCache) empties
 * some of them. Most reads go through fetchCachedText, which uses HttpLoader's shared text cache,
 * while notifications and origin storage go straight to the network. When a fetch yields nothing
 * and full data is off, several getters return bundled lists from AppSetupHelper without caching
 * them.
 */
package com.sollelio.tiktok.collections.api;

import android.text.TextUtils;

import com.sollelio.tiktok.collections.MainApplication;
import com.sollelio.tiktok.collections.analytics.Analytics;
import com.sollelio.tiktok.collections.core.AppSetupHelper;
import com.sollelio.tiktok.collections.core.RingtoneCache;
import com.sollelio.tiktok.collections.session.AppMetrics;
import com.sollelio.tiktok.collections.model.App;
import com.sollelio.tiktok.collections.model.Collection;
import com.sollelio.tiktok.collections.model.Feedback;
import com.sollelio.tiktok.collections.model.Notify;
import com.sollelio.tiktok.collections.model.ObjectJson;
import com.sollelio.tiktok.collections.model.OriginStorage;
import com.sollelio.tiktok.collections.model.Ringtone;
import com.sollelio.tiktok.collections.model.Suggestion;
import com.sollelio.tiktok.collections.settings.AppSettings;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.tpmonitoring.metrics.MetricsCallback;
import metrics.sender.HttpSender;
import org.pelvoria.apprater.data.MoreAppsCache;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * RingtoneRepository is a data access layer that manages network requests to the remote server
 * to fetch ringtones, collections, and other data.
 */
public class RingtoneRepository {

    private static final String logTag = "RingtoneRepository";
    /**
     * Both null and an empty list mean not loaded for isEmptyList, so resetCaches setting empty
     * lists forces a fresh fetch on the next getter call.
     */
    private static List<String> keywords = new ArrayList<>();
    private static List<Ringtone> topDownRingtones = null;
    private static List<Ringtone> newRingtones = null;
    private static List<Collection> collections = new ArrayList<>();
    private static List<Ringtone> trendingRingtones = null;
    /**
     * Stays null until the first successful searchSuggestions call, and clearSuggestions puts it
     * back to null.
     */
    private static List<Suggestion> suggestions = null;
    private static List<App> moreApps = null;

    /**
     * Fetches a list of ringtones from the remote server based on a keyword.
     *
     * @param keyword The search keyword for the ringtones.
     * @param page    The page number to fetch.
     * @param limit   The maximum number of results to return.
     * @return A list of ringtones matching the keyword.
     */
    public static List<Ringtone> searchRingtones(String keyword, int page, int limit) {
        // Paging values are set on the URL object before parseRingtones builds it, so they must be
        // applied first.
        ServerConfig.RingtoneListUrl url = ServerConfig.getInstance().newRingtoneListFactory().create(encodeQuery(keyword.trim()));
        url.setPage(page);
        url.setPageSize(limit);
        return parseRingtones(url);
    }

    public static void sendFeedback(String content, String email, String type, int starNumber) {
        Feedback feedback = new Feedback();
        String fcmToken = AppSettings.getInstance().getStringOrEmpty("FcmToken");
        feedback.setAppId(RingtoneCache.appId)
                .setCountry(ServerConfig.getInstance().getLangCountry())
                .setMobileId(MainApplication.ANDROID_ID)
                .setFCMToken(fcmToken)
                .setContent(content)
                .setEmail(email)
                .setType(type)
                .setStar(starNumber);
        // The post is asynchronous and its result is only logged, so the caller never learns
        // whether the feedback was accepted.
        HttpSender.postJsonAsync(ServerConfig.getInstance().newVersionUrl().build(), new Gson().toJson(feedback), new MetricsCallback() {
            @Override
            public void onResult(String result) {
                RingtoneCache.logDebug("Result post status:\n" + result);
            }
        });
    }

    /**
     * Gets a list of ringtones from the "world wide new ringtones" collection.
     *
     * @param pageIndex The page number of the ringtones to fetch.
     * @return A list of ringtones.
     */
    public synchronized static List<Ringtone> getWorldwideRingtones(int pageIndex) {
        // RingtoneCache.volumePercent is passed as the page size.
        List<Ringtone> list = RingtoneRepository.searchRingtones("newworldwide", pageIndex, RingtoneCache.volumePercent);
        if (pageIndex == 1 && shouldUseFallback(list)) {
            // Only the first page gets the bundled list. Wrapping it in a HashSet drops entries
            // that are equal under Ringtone's equals, and its order is not kept.
            list.addAll(new HashSet<>(AppSetupHelper.getTopNewRingtones(MainApplication.getInstance().getApplicationContext())));
        }
        return list;
    }

    /**
     * Gets a list of trending ringtones from the server.
     *
     * @return A list of trending ringtones.
     */
    public synchronized static List<Ringtone> getTrendingRingtones() {
        if (isEmptyList(trendingRingtones)) {
            // An empty result leaves trendingRingtones empty, so the next call fetches again. The
            // cached list itself is returned, not a copy, so changes a caller makes alter the
            // cache.
            trendingRingtones = parseRingtones(ServerConfig.getInstance().newSignedUrl());
        }
        return trendingRingtones;
    }

    /**
     * Gets a list of top-down ringtones from the server.
     *
     * @return A list of top-down ringtones.
     */
    public synchronized static List<Ringtone> getTopDownRingtones() {
        if (isEmptyList(topDownRingtones)) {
            topDownRingtones = parseRingtones(ServerConfig.getInstance().newHaServerUrl());
            if (shouldUseFallback(topDownRingtones)) {
                // The bundled list is returned without being stored, so topDownRingtones stays
                // empty and the next call tries the server again. With full data on, an empty
                // server result is returned as an empty copy instead.
                return AppSetupHelper.getTopDownRingtones();
            }
        }

        // A copy keeps callers from changing the cached list.
        return copyList(topDownRingtones);
    }

    /**
     * Gets a list of new ringtones from the server.
     *
     * @return A list of new ringtones.
     */
    public synchronized static List<Ringtone> getNewRingtones() {
        if (isEmptyList(newRingtones)) {
            newRingtones = parseRingtones(ServerConfig.getInstance().newFallbackUrl());
            if (shouldUseFallback(newRingtones)) {
                return AppSetupHelper.getTopNewRingtones();
            }
        }

        return copyList(newRingtones);

    }

    public static String encodeQuery(String query) {
        try {
            // URLEncoder turns spaces into "+", which is then replaced, so "love song" becomes
            // "love%20song". A literal "+" in the query was already encoded as "%2B" and is not
            // affected.
            return URLEncoder.encode(query.trim(), "UTF-8").replace("+", "%20");
        } catch (Exception ignored) {
        }
        // If encoding fails, the untrimmed raw query is returned.
        return query;
    }

    /**
     * Resets cached data in the repository: keywords, top-down and new ringtones, and more apps.
     */
    public static void resetCaches() {
        // Collections, trending ringtones and suggestions are not reset here.
        keywords = new ArrayList<>();
        topDownRingtones = new ArrayList<>();
        newRingtones = new ArrayList<>();
        moreApps = new ArrayList<>();
    }

    /**
     * Clears the list of suggestions.
     */
    public static void clearSuggestions() {
        RingtoneRepository.suggestions = null;
    }

    /**
     * Fetches a specific list of ringtones based on a key.
     *
     * @param key A key identifying the ringtone list or collection tag to fetch.
     * @return A list of ringtones.
     */
    public static List<Ringtone> getRingtonesFrom(String key) {
        if (RingtoneRepository.isBlankText(key))
            return new ArrayList<>();

        List<Ringtone> list = new ArrayList<>();

        if (!RingtoneRepository.isBlankText(key)) {
            if (key.equals(RingtoneCache.newRingtoneKey)) {
                // Each of the three special keys records its screen source and delegates to its
                // memoized getter, skipping the tag request.
                MainApplication.getInstance().setCurrFrom(RingtoneCache.ScreenSource.NEWRINGTONE);
                RingtoneCache.trackOpenScreen();
                return RingtoneRepository.getNewRingtones();
            }
            if (key.equals(RingtoneCache.topDownKey)) {
                MainApplication.getInstance().setCurrFrom(RingtoneCache.ScreenSource.TOPDOWN);
                RingtoneCache.trackOpenScreen();
                return RingtoneRepository.getTopDownRingtones();
            }
            if (key.equals(RingtoneCache.trendingKey)) {
                MainApplication.getInstance().setCurrFrom(RingtoneCache.ScreenSource.TRENDINGRINGTONE);
                RingtoneCache.trackOpenScreen();
                return RingtoneRepository.getTrendingRingtones();
            }
            // When the current source is HOME it is left unchanged and no open event is logged.
            // Otherwise the source becomes COLLECTION first, so getScreenName below reads
            // COLLECTION back when naming the event.
            if (!RingtoneCache.ScreenSource.HOME.equals(MainApplication.getInstance().getCurrFrom())) {
                MainApplication.getInstance().setCurrFrom(RingtoneCache.ScreenSource.COLLECTION);
                String screenName = RingtoneCache.getScreenName(MainApplication.getInstance().getCurrFrom());
                Analytics.getInstance().logEvent("e2_open_" + screenName);
                AppMetrics.getInstance().logCollectionScreenOpen(key);
            }
            ServerConfig.TagUrl url = ServerConfig.getInstance().newTagUrl();
            url.setTag(key);
            list = RingtoneRepository.parseRingtones(url);
        }
        return list;
    }

    /**
     * Gets a list of ringtone collections.
     *
     * @return A list of ringtone collections.
     */
    public static List<Collection> getCollections() {
        return loadCollections(false);
    }

    private static List<Collection> loadCollections(boolean always) {
        // With always set, the memo is bypassed and the fresh list is returned without replacing
        // collections, so reloadCollections never changes what getCollections or
        // getCachedCollections return.
        if (RingtoneRepository.isEmptyList(collections) || always) {
            List<Collection> list = new ArrayList<>();
            try {
                ServerConfig.TagUrl url = ServerConfig.getInstance().newTagUrl();
                if (always) {
                    url.enableFlag();
                }

                // Even a forced reload still goes through HttpLoader's text cache.
                String text = fetchCachedText(url);
                if (!TextUtils.isEmpty(text)) {
                    ObjectJson<Collection> bunch = new Gson().fromJson(text, ObjectJson.getType(Collection.class));
                    RingtoneCache.logDebug("CollectionSize: " + bunch.getData().size());
                    list.addAll(bunch.getData());
                    for (Iterator<Collection> it = list.iterator(); it.hasNext(); ) {
                        Collection col = it.next();
                        // Collections tagged with topDownWorldKey are removed from every result,
                        // whether cached or reloaded.
                        if (RingtoneCache.topDownWorldKey.equals(col.getHashtag())) {
                            it.remove();
                        }
                    }
                }
            } catch (Exception ex) {
                RingtoneCache.logError(ex, logTag, "Exception");
            }
            if (always)
                return list;
            // A failed or empty fetch stores an empty list here, so the next getCollections call
            // fetches again.
            collections = list;
        }
        return new ArrayList<>(collections);

    }

    /**
     * Fetches a list of keywords from the server.
     *
     * @return A list of keywords.
     */
    public synchronized static List<String> getKeywords() {
        if (RingtoneRepository.isEmptyList(keywords)) {
            try {
                String text = fetchCachedText(ServerConfig.getInstance().newSearchUrl());
                if (!TextUtils.isEmpty(text)) {
                    ObjectJson<LinkedTreeMap> bunch = new Gson().fromJson(text, ObjectJson.getType(LinkedTreeMap.class));
                    if (bunch.getData().size() > 0) {
                        // Only the first data entry is read, and its "keyword" field holds one
                        // comma-separated string, so "pop, rock,jazz" yields "pop", "rock" and
                        // "jazz" before shuffling.
                        String key = (String) Objects.requireNonNull(bunch.getData().get(0).get("keyword"));
                        String[] arrKeys = key.split(",");
                        for (String arrKey : arrKeys) {
                            key = arrKey.trim();
                            keywords.add(key);
                        }
                        Collections.shuffle(keywords);
                    }
                }
            } catch (Exception ex) {
                RingtoneCache.logError(ex, "getKeywords", "Exception: " + ServerConfig.getInstance().newSearchUrl());
            }
            if (shouldUseFallback(keywords)) {
                // Bundled statistics are returned without being stored, so the next call asks the
                // server again.
                return AppSetupHelper.getStatistics();
            }
        }
        return new ArrayList<>(keywords);
    }

    /**
     * Gets the cached list of ringtone collections.
     *
     * @return A copy of the cached list of collections.
     */
    public static List<Collection> getCachedCollections() {
        return new ArrayList<>(collections);
    }

    /**
     * Gets the cached list of more apps.
     *
     * @return A copy of the cached list of more apps.
     */
    public static List<App> getCachedMoreApps() {
        return moreApps == null ? new ArrayList<>() : new ArrayList<>(moreApps);
    }

    /**
     * Gets the list of search suggestions.
     *
     * @return The list of suggestions.
     */
    public static List<Suggestion> getSuggestions() {
        // Returns the shared list itself, and it is null before any search or after
        // clearSuggestions, so callers must handle null.
        return suggestions;
    }

    /**
     * Fetches a list of "More Apps" from the server.
     *
     * @return A list of more apps.
     */
    public synchronized static List<App> getMoreApps() {
        try {
            if (moreApps == null || moreApps.size() == 0) {
                // The list is replaced before the fetch, so a failed fetch leaves it empty and the
                // next call retries.
                moreApps = new ArrayList<>();
                String text = RingtoneRepository.fetchCachedText(ServerConfig.getInstance().newIdUrl());
                if (text != null && text.length() > 0) {
                    ObjectJson<App> bunch = new Gson().fromJson(text, ObjectJson.getType(App.class));
                    RingtoneRepository.moreApps.addAll(bunch.getData());
                    // The raw JSON text is saved to MoreAppsCache, not the parsed list.
                    MoreAppsCache.save(text);
                }
            }
            if (moreApps.size() > 0) {
                // The count is capped at 3, so 5 apps give 3 and 2 apps give 2. With no apps it
                // keeps its previous value.
                RingtoneCache.refreshCount = Math.min(moreApps.size(), 3);
            }
        } catch (Exception ex) {
            RingtoneCache.logError(ex, "getMoreApps", "Exception: " + ServerConfig.getInstance().newIdUrl().build());
        }
        return new ArrayList<>(moreApps);
    }

    /**
     * Fetches a list of notifications from the server.
     *
     * @return A list of notifications.
     */
    public static List<Notify> getNotifies() {
        ServerConfig.ParamsBuilder builder = ServerConfig.getInstance().newRawBuilder();
        // The raw builder with id "none" and no read ids asks for general notifications.
        // getNotifiesFor uses the JSON builder with a caller-supplied key instead.
        builder.setId("none");
        return fetchNotifies(builder, new HashSet<>());
    }

    public static List<Notify> fetchNotifies(ServerConfig.ParamsBuilder builder, Set<String> readedIds) {
        List<Notify> list = new ArrayList<>();
        try {
            // Both times default to the current moment when the setting has never been stored.
            String firstTime = String.valueOf(AppSettings.getInstance().getLong("FirstOpenTime", System.currentTimeMillis()));
            String lastTime = String.valueOf(AppSettings.getInstance().getLong("LastOpenTime", System.currentTimeMillis()));
            builder.setFirstOpenTime(firstTime);
            builder.setLastOpenTime(lastTime);
            // Read ids are sent to the server as a comma-joined string, for example {"a","b"}
            // becomes "a,b" in HashSet order, and are also filtered out of the response below.
            builder.setValue(TextUtils.join(",", readedIds));
            UrlRequest config = builder.build();
            if (!TextUtils.isEmpty(config.build())) {
                // This goes around HttpLoader's text cache and sends no crash report on failure,
                // so every call reaches the server.
                String text = fetchTextFromApi(config, false);
                if (!TextUtils.isEmpty(text)) {
                    ObjectJson<Notify> bunch = new Gson().fromJson(text, ObjectJson.getType(Notify.class));
                    if (!readedIds.isEmpty()) {
                        for (Notify it : bunch.getData()) {
                            if (readedIds.contains(it.getId())) {
                                continue;
                            }

                            list.add(it);
                        }
                    } else {
                        list.addAll(bunch.getData());
                    }
                }
            }
        } catch (Exception ex) {
            RingtoneCache.logError(ex, "getNotifies", "Exception");
        }
        return list;
    }

    public static List<Notify> getNotifiesFor(String key, Set<String> readedIds) {
        ServerConfig.ParamsBuilder builder = ServerConfig.getInstance().newJsonBuilder();
        builder.setId(key);
        return fetchNotifies(builder, readedIds);
    }

    /**
     * Reloads the list of collections from the server.
     *
     * @return The updated list of collections.
     */
    public static List<Collection> reloadCollections() {
        return loadCollections(true);
    }

    /**
     * Gets the origin storage information for ringtones.
     *
     * @return The origin storage information.
     */
    public static OriginStorage getOriginStorage() {
        try {
            // Uses the network directly without the text cache. Returns null for an empty
            // response, for a parse failure, or when HttpLoader returns null.
            String text = HttpLoader.getTextFromNetwork(ServerConfig.getInstance().getHaServerUrl(), false);
            if (!TextUtils.isEmpty(text)) {
                return new Gson().fromJson(text, OriginStorage.getType());
            }
        } catch (Exception ex) {
            RingtoneCache.logError(ex, "getOriginStorage");
        }
        return null;
    }

    private static List<Ringtone> parseRingtones(UrlRequest url) {
        List<Ringtone> list = new ArrayList<>();
        try {
            // The text may be null because HttpLoader returns null when the network is unreachable
            // or the package check fails, and both null and empty yield an empty list.
            String text = fetchCachedText(url);
            if (text == null || text.isEmpty())
                return list;

            ObjectJson<Ringtone> bunch = new Gson().fromJson(text, ObjectJson.getType(Ringtone.class));
            for (Ringtone r : bunch.getData()) {
                // Every parsed ringtone is marked online before being returned.
                list.add(r.online(true));
            }
        } catch (Exception ex) {
            RingtoneCache.logError(ex, logTag, "Exception");
        }

        return list;
    }

    private static String fetchCachedText(UrlRequest url) {
        return fetchText(url, true);
    }

    /**
     * Cached reads go through HttpLoader.getCachedText. It keys entries on the URL before
     * "mobileid=" with the server prefix removed, stores only non-empty responses, and returns an
     * empty string to a concurrent caller while the same key is still loading.
     */
    public static String fetchText(UrlRequest url, boolean fromCache) {
        String text = "";
        try {
            if (fromCache)
                text = HttpLoader.getText(url.build());
            else
                text = HttpLoader.getTextNoCache(url.build());
        } catch (Exception ex) {
            RingtoneCache.logError(ex, logTag, "Exception");
            // If the first attempt throws, one uncached retry is made, and the result stays "" if
            // both attempts throw.
            try {
                text = HttpLoader.getTextNoCache(url.build());
            } catch (Exception e) {
                RingtoneCache.logError(e, logTag, "Exception");
            }
        }
        return text;
    }

    /**
     * printErr decides whether HttpLoader records a crash report for a failed request. The retry
     * below is made only if the first call throws.
     */
    public static String fetchTextFromApi(UrlRequest url, boolean printErr) {
        String text = "";
        try {
            text = HttpLoader.getTextFromNetwork(url.build(), printErr);
        } catch (Exception ex) {
            RingtoneCache.logError(ex, logTag, "Exception");
            try {
                text = HttpLoader.getTextFromNetwork(url.build(), printErr);
            } catch (Exception e) {
                RingtoneCache.logError(e, logTag, "Exception");
            }
        }
        return text;
    }

    /**
     * Searches for ringtone suggestions from the server.
     *
     * @return A list of suggestions.
     */
    public static List<Suggestion> searchSuggestions(String query, int pageIndex) {
        List<Suggestion> list = new ArrayList<>();
        try {
            // Unlike encodeQuery, spaces stay as "+" here, so "love song" is sent as "love+song".
            ServerConfig.SuggestionUrl versionUrl = ServerConfig.getInstance().newFileUrlFactory().create(URLEncoder.encode(query.trim(), "UTF-8"));
            // pageIndex is passed to setLimit.
            versionUrl.setLimit(pageIndex);
            String json = RingtoneRepository.fetchCachedText(versionUrl);
            if (json != null && json.length() > 0) {
                ObjectJson<Suggestion> bunch = new Gson().fromJson(json, ObjectJson.getType(Suggestion.class));
                list.addAll(bunch.getData());
            }
            // Only a call that completes replaces the shared suggestions. When an exception is
            // thrown, the earlier suggestions are kept.
            suggestions = list;
        } catch (Exception ex) {
            RingtoneCache.logError(ex, "getSuggestion", "Exception");
        }

        return list;
    }

    public static boolean isBlankText(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static boolean isEmptyList(List<?> list) {
        return list == null || list.isEmpty();
    }

    private static boolean shouldUseFallback(List<?> list) {
        // Fallback applies only when the list is empty and the full-data setting is off. With full
        // data on, an empty result is returned as is.
        return isEmptyList(list) && !AppSettings.getInstance().getFullData();
    }

    private static List<Ringtone> copyList(List<Ringtone> list) {
        return new ArrayList<>(list);
    }

    public static void updateAppCount() {
        // Unlike getMoreApps, this sets the count to the full size with no cap of 3.
        RingtoneCache.refreshCount = moreApps.size();
    }

    public static List<Ringtone> searchRingtonesPaged(String query, int pageIndex) {
        // No page size is set here, so the request uses the URL object's default.
        ServerConfig.RingtoneListUrl url = ServerConfig.getInstance().newRingtoneListFactory().create(encodeQuery(query.trim()));
        url.setPage(pageIndex);
        return RingtoneRepository.parseRingtones(url);
    }
}
