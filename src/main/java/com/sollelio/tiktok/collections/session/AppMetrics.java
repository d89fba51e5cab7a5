/*
 * Records usage, playback, search, notification, API-timing and config events through the
 * monitoring SDK, held as a process-wide singleton. Each log method builds "key=value" tags and
 * calls recordEvent or recordTiming. Those calls do nothing while enabled is false; otherwise
 * newEvent prefixes the device country and the shared Monitor counts or times the event. Download,
 * search and setting events are gathered by lazily created nested builders stored on the instance.
 * Their record methods send the event through getInstance and then null their field.
 */
package com.sollelio.tiktok.collections.session;

import android.content.Context;
import android.text.TextUtils;

import com.sollelio.tiktok.collections.MainApplication;
import com.sollelio.tiktok.collections.analytics.Analytics;
import com.sollelio.tiktok.collections.api.RingtoneRepository;
import com.sollelio.tiktok.collections.api.ServerConfig;
import com.sollelio.tiktok.collections.core.RingtoneCache;
import com.sollelio.tiktok.collections.model.Ringtone;
import com.sollelio.tiktok.collections.settings.AppSettings;
import com.tpmonitoring.metrics.MetricUnit;
import com.tpmonitoring.metrics.Monitor;
import com.tpmonitoring.metrics.MonitoringSdk;
import com.tpmonitoring.metrics.TaggedRecorder;

import java.util.List;

import okhttp3.HttpUrl;

public class AppMetrics {
    /**
     * Stays null when MonitoringSdk.init throws. In that case enabled is false, so newEvent is
     * never reached.
     */
    private Monitor monitor;
    private boolean enabled;

    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully built object.
     * shutdown sets it back to null.
     */
    private static volatile AppMetrics instance;

    /**
     * Each builder is created on first request by its getter below and reset to null by that
     * builder's record method.
     */
    private DownloadEvent downloadBuilder;
    private SearchEvent searchBuilder;
    private SettingEvent settingBuilder;


    /**
     * Stops the SDK of any earlier instance and writes the monitoring settings as system
     * properties. It then starts the SDK, so those properties are already set when
     * MonitoringSdk.init runs.
     */
    public AppMetrics(Context context, String appId) {
        if (instance != null) {
            instance.stopMonitoring();
        }

        // A stored endpoint takes precedence over RingtoneCache.monitorUrl. An empty result leaves
        // the endpoint property untouched.
        String endPoint =
                AppSettings.getInstance().getString("endpoint_key", RingtoneCache.monitorUrl);
        if (!TextUtils.isEmpty(endPoint)) {
            System.setProperty("tpmonitoring.endpoint", endPoint);
        }
        System.setProperty("tpmonitoring.flush.interval", "30");
        System.setProperty("tpmonitoring.keepFile", "true");
        System.setProperty("tpmonitoring.maxKeep", "50");

        try {
            MonitoringSdk.init(context, "RingtoneApp", appId, MainApplication.ANDROID_ID);
            monitor = MonitoringSdk.getMonitor();
            // Recording defaults to on unless the isSupportMnt property says otherwise. Any
            // exception during init disables it.
            enabled = Boolean.parseBoolean(System.getProperty("isSupportMnt", "true"));
        } catch (Exception e) {
            enabled = false;
        }
    }

    private TaggedRecorder newEvent(String... params) {
        // The tag string always starts with the country. For example, params ("ringid=7", "x")
        // give "country=<country>,ringid=7", because joinParams drops "x".
        StringBuilder data = new StringBuilder("country=" + AppSettings.getInstance().getCountry());
        StringBuilder dataParams = joinParams(params);
        if (dataParams.length() > 0) {
            data.append(",").append(dataParams);
        }

        return monitor.tagged(data.toString());
    }

    private void recordEvent(String event, int count, String... params) {
        if (enabled) {
            newEvent(params).count(event, count);
        }
    }

    // Joins only "key=value" params, comma separated
    private StringBuilder joinParams(String... params) {
        StringBuilder data = new StringBuilder();
        if (params != null && params.length > 0) {
            for (String p : params) {
                // Entries without '=' are skipped. For example, ("a=1", "bad", "b=2") yields
                // "a=1,b=2".
                if (p.contains("=")) {
                    if (data.length() > 0) {
                        data.append(",");
                    }
                    data.append(p);
                }
            }
        }

        return data;
    }


    public static AppMetrics getInstance() {
        // Double-checked locking: only the first caller builds the instance, using the application
        // context and RingtoneCache.appId.
        if (instance == null) {
            synchronized (AppMetrics.class) {
                if (instance == null) {
                    instance = new AppMetrics(MainApplication.getInstance(), RingtoneCache.appId);
                }
            }
        }
        return instance;
    }

    private String getStorageHost(Ringtone ringtone) {
        // Strips the scheme from the storage string for the ringtone's URL and keeps the text
        // before the first slash, so "host/path/file" gives "host". A slash at index 0, or no
        // slash at all, returns the whole string.
        String storage =
                ServerConfig.getInstance().getStorage(ringtone.getUrl())
                        .replace("http://", "")
                        .replace("https://", "");

        int token = storage.indexOf("/");
        if (token > 0) {
            return storage.substring(0, token);
        }

        return storage;
    }

    private static String sanitizeKeyword(String key) {
        // Trims, lowercases, deletes the listed punctuation, turns spaces into underscores and
        // collapses double underscores before encoding. For example, " Hi  there! " becomes
        // "hi__there" and then "hi_there".
        return RingtoneRepository.encodeQuery(
                key.trim()
                        .toLowerCase()
                        .replaceAll(
                                "[-+^\\\\,\"*&^%$#@!~=;:<>/?.()]",
                                "")
                        .replace(" ", "_")
                        .replace("__", "_"));
    }

    //<editor-fold desc="Ads Event">
    public void logAds(String type, String state, int errorCode) {
        // The error code travels as a tag; the count is always 1.
        recordEvent("e1_ads",
                1,
                "adtype=" + type,
                "showstate=" + state,
                "errorcode=" + errorCode);
    }
    //</editor-fold>

    //<editor-fold desc="PlayCount Event">
    public void logPlayError(Ringtone ringtone) {
        // Only online ringtones are reported, and they are tagged with the bare storage host.
        if (ringtone == null || !ringtone.isOnline()) return;

        recordEvent("playError",
                1,
                "ringid=" + ringtone.getId(),
                "hashcode=" + ringtone.hashCode(),
                "storage=" + getStorageHost(ringtone));
    }

    public void logPlayWaiting(Ringtone ringtone) {
        if (ringtone == null || !ringtone.isOnline()) return;

        long waitingTime = ringtone.getLoadingTime();
        // Only waits above 0 and below 100000 are timed. The reset to -1 afterwards means a repeat
        // call without a new load falls outside that range.
        if (waitingTime > 0 && waitingTime < 1000 * 100) {
            recordTiming("playWaiting",
                    waitingTime,
                    "storage=" + getStorageHost(ringtone));
        }
        ringtone.setLoadingTime(-1);
    }

    public void logPlayCount(Ringtone ringtone, String screenName) {
        if (ringtone == null) return;

        int currentPlay = ringtone.getCurrentPosition();
        int durationPlay = ringtone.getDuration();
        // Read before addNoRecordRingtone below adds this ringtone to the no-record list, so it
        // reflects the state before this play.
        boolean isFirstTime = AppSettings.getInstance().isNotInNoRecordList(ringtone);
        // Requires some progress and a duration above 5. A position past the end is clamped to the
        // duration, which caps the share at 100 percent.
        if (currentPlay > 0 && durationPlay > 5) {
            if (durationPlay < currentPlay) {
                currentPlay = durationPlay;
            }
            // playPercent is in hundredths of a percent, rounded up. Position 30 of 40 gives 75.0;
            // ceil(7500.0) prints "7500.0", and stripping ".0" leaves "7500". A share of 98.5 or
            // more is sent as "10000".
            double percent = currentPlay * 100.0 / durationPlay;
            String playPercent;
            if (percent >= 98.5) {
                playPercent = "10000";
            } else {
                playPercent = String.valueOf(Math.ceil(percent * 100)).replace(".0", "");
            }

            if (percent > 0) {
                AppSettings.getInstance().addNoRecordRingtone(ringtone);

                String fromUi =
                        RingtoneCache.getScreenName(MainApplication.getInstance().getCurrFrom());
                recordEvent("e2_play_count",
                        1,
                        "ringid=" + ringtone.getId(),
                        "hashcode=" + ringtone.hashCode(),
                        "playPercent=" + playPercent,
                        "firstPlay=" + (isFirstTime ? "1" : "0"),
                        "inui=" + screenName,
                        "fromui=" + fromUi,
                        "hometype=none");
            }
        }
        // The reset runs even when nothing was recorded, so a later call without new progress
        // fails the currentPlay > 0 check.
        ringtone.setCurrentPosition(0);
    }
    //</editor-fold>

    public void logEventCount(String event, int count) {
        // No params are passed, so only the country tag is sent.
        recordEvent(event, count);
    }

    public void logEvent(String event) {
        logEventCount(event, 1);
    }

    public void logLanguageCount(String code) {
        recordEvent("langDeviceCount", 1, "lang=" + code);
    }

    public void logFavorite(Ringtone ringtone) {
        recordEvent("e2_favorite_ringtone",
                1,
                "ringid=" + ringtone.getId(),
                "hashcode=" + ringtone.hashCode());
    }

    public void logAppUseTime(int useTime) {
        // The recorded value is 1; the use time travels only in the duration tag.
        recordTiming("e2_use_app_time",
                1,
                "duration=" + useTime);
    }

    public void logAppReopen(int openCount) {
        recordEvent("e2_reopen_app", 1, "opencount=" + openCount);
    }

    public void logCollectionScreenOpen(String collectionName) {
        recordEvent(
                "e2_screen_open_collection", 1, "hashtag=" + collectionName);
    }

    public void logNewRingtoneRequest(String screenName) {
        recordEvent("e2_request_new_ringtone", 1, "fromui=" + screenName);
    }

    public void logScreenOpen(String screenName) {
        recordEvent("e2_screen_open", 1, "screen=" + screenName);
    }

    public void logSearchOpen(String fromUi) {
        recordEvent("e2_search_open", 1, "fromui=" + fromUi);
    }

    public void logSearch(String event, String keyword) {
        try {
            // If sanitizing throws, the error is logged and the raw keyword is sent.
            keyword = sanitizeKeyword(keyword);
        } catch (Exception e) {
            RingtoneCache.logError(e);
        }

        recordEvent(event, 1, "keyword=" + keyword);
    }


    // notification
    public void logNotificationOpen(String notType) {
        recordEvent("e3_noti_open", 1, "ntftype=" + notType);
    }

    public void logNotificationReceive(String notType) {
        recordEvent(
                "e3_noti_receive", 1, "ntftype=" + notType);
    }



    /** Recording follows the isSupportMnt property again, now that the config has set it. */
    public void enableMonitoring() {
        // Keeping enabled false while monitor is null stops newEvent from being reached.
        enabled = monitor != null && Boolean.parseBoolean(System.getProperty("isSupportMnt", "true"));
    }

    public void updateEndpoint(String endpoint) {
        RingtoneCache.logDebug("TP Monitoring updateEndpoint ...........");
        MonitoringSdk.updateEndpoint(endpoint);
    }

    public void stopMonitoring() {
        // The constructor also calls this on the instance it replaces.
        MonitoringSdk.stop();
    }

    public void shutdown() {
        // Clearing instance lets the next getInstance build a fresh object. If the SDK shutdown
        // throws, the old instance is kept.
        try {
            MonitoringSdk.shutdown();
            instance = null;
        } catch (Exception e) {
            RingtoneCache.logError(e);
        }
    }

    public void recordTiming(String event, double time, String... params) {
        if (enabled) {
            newEvent(params).record(event, time, MetricUnit.NONE);
        }
    }


        public DownloadEvent getDownloadBuilder() {
            // Returns the same pending builder until its record clears it, so values set earlier
            // carry over to the next use.
            if (downloadBuilder == null) downloadBuilder = new DownloadEvent();
            return downloadBuilder;
        }

        public SearchEvent getSearchBuilder() {
            if (searchBuilder == null) searchBuilder = new SearchEvent();
            return searchBuilder;
        }

        public SettingEvent getSettingBuilder() {
            if (settingBuilder == null) settingBuilder = new SettingEvent();
            return settingBuilder;
        }

    // Derives a short API name from the request's path segments
    public void logApiLoadTime(HttpUrl request, long loadingTime) {
        List<String> segments = request.pathSegments();
        String apiName = "none";
        // "ringstorage" is checked first and wins over the other names. For download or
        // defaultrings paths with at least two segments, the second-to-last segment is used; for
        // example, [v1, defaultrings, pop, list] gives "pop".
        if (segments.size() > 0) {
            apiName = segments.get(segments.size() - 1);
            if (segments.contains("ringstorage")) {
                apiName = "downloadfile";
            } else if (segments.contains("country")) {
                apiName = "ipinfo";
            } else if (segments.contains("countrycode")) {
                apiName = "tpcountry";
            } else if ((segments.contains("download") || segments.contains("defaultrings")) && segments.size() > 1) {
                apiName = segments.get(segments.size() - 2);
            }
        }

        // loadingTime is the request start in epoch milliseconds, so this is the elapsed time.
        long time = System.currentTimeMillis() - loadingTime;
        recordTiming("e4_waiting_time_load_api",
                time,
                "apiurl=" + request.host(),
                "apiname=" + apiName);
    }



    // get config
    public void logGetConfigFailed(String country) {
        recordEvent("e4_get_config_failed", 1, "config=" + country);
    }

    public void logGetConfigTime(String country, int type, long time) {
        // The incoming time is a start timestamp and is turned into elapsed milliseconds here.
        time = System.currentTimeMillis() - time;
        recordTiming("e4_get_config",
                time,
                "config=" + country,
                "state=" + type);
    }

    // feedback
    public void logFeedbackHard(String type) {
        recordEvent("e2_feedback_hard", 1, "hardtype=" + type);
    }

    public void logFeedbackNoContent(int searchedCount, int requestedCount) {
        recordEvent("e2_feedback_no_content",
                1,
                "seacrhed=" + searchedCount,
                "requested=" + requestedCount);
    }

    public void logInviteApp(String androidId, String inviteCase) {
        // The android id is part of the event name, so each device reports under its own event.
        recordEvent("e2_invite_app_" + androidId,
                1,
                "invitecase=" + inviteCase,
                "invitedapp=" + RingtoneCache.getAppName("cutringtonetkv2secv"));
    }

    public void logRatePopup(int rate) {
        recordEvent("e2_rate_popup_rate", 1, "star=" + rate);
    }

    public void logCopyWaitingTime(Ringtone ringtone, String time) {
        if (ringtone == null) return;

        // The string must parse as a number, or Double.parseDouble throws to the caller.
        recordTiming("e4_copy_waiting_time",
                Double.parseDouble(String.valueOf(time)),
                "storage=" + getStorageHost(ringtone));
    }

    public void logDownloadWaitingTime(Ringtone ringtone, String waitingTime) {
        if (ringtone == null) return;

        // Follows the same parsing rule as logCopyWaitingTime.
        recordTiming("e4_download_waiting_time",
                Double.parseDouble(String.valueOf(waitingTime)),
                "storage=" + getStorageHost(ringtone));
    }

    // sub builder
    public static class DownloadEvent {
        /**
         * Chained setters collect the fields. An unset status or fromUi is sent as the text "null"
         * through string concatenation.
         */
        private Ringtone ringtone;
        private String status;
        private String fromUi;

        private DownloadEvent() {
        }

        public DownloadEvent setRingtone(Ringtone ringtone) {
            this.ringtone = ringtone;
            return this;
        }

        public DownloadEvent setStatus(String status) {
            this.status = status;
            return this;
        }

        public DownloadEvent setFromUi(String fromUi) {
            this.fromUi = fromUi;
            return this;
        }

        public void record() {
            // Without a ringtone, only a debug line is written and the builder stays pending with
            // its values.
            if (ringtone != null) {
                AppMetrics.getInstance()
                        .recordEvent("e2_down_count",
                                1,
                                "ringid=" + ringtone.getId(),
                                "hashcode=" + ringtone.hashCode(),
                                "fromui=" + fromUi,
                                "status=" + status,
                                "hometype=none");

                // Clears the singleton's pending builder so the next getDownloadBuilder starts
                // with empty fields.
                AppMetrics.getInstance().downloadBuilder = null;
            } else {
                RingtoneCache.logDebug("Missing Ringtone to record logs...");
            }
        }
    }

    public static class SearchEvent {
        private String keyword;
        /**
         * An empty searchBy blocks recording until it is set. size and loadTime are sent as -1
         * when never set.
         */
        private String searchBy = "";
        private String type = "keyword";
        private int size = -1;
        private long loadTime = -1;

        private SearchEvent() {
        }

        public SearchEvent setKeyword(String keyword) {
            this.keyword = keyword;
            return this;
        }

        public SearchEvent setSearchBy(String searchBy) {
            this.searchBy = searchBy;
            return this;
        }

        public SearchEvent setType(String type) {
            this.type = type;
            return this;
        }

        public SearchEvent setSize(int size) {
            this.size = size;
            return this;
        }

        public SearchEvent setLoadTime(long loadTime) {
            this.loadTime = loadTime;
            return this;
        }

        public void record() {
            // Records only when full data is on and both keyword and searchBy are non-empty.
            if (AppSettings.getInstance().getFullData() &&
                    !TextUtils.isEmpty(keyword) &&
                    !TextUtils.isEmpty(searchBy)) {

                String event = "";
                // Maps the three known searchBy values to Analytics event names; any other value
                // gets no name.
                if (searchBy.equals("search_trend")) {
                    event = "e2_search_choose_search_trend";
                } else if (searchBy.equals("keyword")) {
                    event = "e2_search_keyword";
                } else if (searchBy.equals("suggestion")) {
                    event = "e2_search_with_suggestion";
                }

                // A size of 0 also sends a separate no-result event to Analytics.
                if (size == 0) {
                    Analytics.getInstance().logEvent("e2_search_no_result");
                }
                Analytics.getInstance().logEvent(event);

                RingtoneCache.logDebug("Record logs e2_search key: " + keyword);
                AppMetrics.getInstance()
                        .recordEvent("e2_search",
                                1,
                                "keyword=" + AppMetrics.sanitizeKeyword(keyword),
                                "searchby=" + searchBy,
                                "type=" + type,
                                "size=" + size,
                                "loadTime=" + loadTime);
            }

            // Cleared whether or not anything was recorded, unlike the download and setting
            // builders.
            AppMetrics.getInstance().searchBuilder = null;
        }
    }

    public static class SettingEvent {
        private Ringtone ringtone;
        private String type;
        private int state = 0;
        private int trying = 0;

        private SettingEvent() {
        }

        public SettingEvent setRingtone(Ringtone ringtone) {
            this.ringtone = ringtone;
            return this;
        }

        public SettingEvent setType(String type) {
            this.type = type;
            return this;
        }

        public SettingEvent setState(int state) {
            this.state = state;
            return this;
        }

        public SettingEvent setTrying(int trying) {
            this.trying = trying;
            return this;
        }

        public void record() {
            // Records and clears the builder only when a ringtone is set. Otherwise the builder
            // keeps its type, state and trying values for the next attempt.
            if (ringtone != null) {
                AppMetrics.getInstance()
                        .recordEvent("e2_setting_count",
                                1,
                                "ringid=" + ringtone.getId(),
                                "hashcode=" + ringtone.hashCode(),
                                "type=" + type,
                                "state=" + state,
                                "trying=" + trying);
                AppMetrics.getInstance().settingBuilder = null;
            } else {
                RingtoneCache.logDebug("Missing Ringtone to record logs...");
            }
        }
    }
}
