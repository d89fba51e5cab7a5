/*
 * Holds the app's persisted settings in one private SharedPreferences file behind a lazily created
 * shared instance, and derives server addresses from them. Most getters read a key once and cache
 * it in a nullable field, so a later direct write to the file is not seen until reset() or the
 * matching setter clears or replaces that cache. Writes go through putSetting, which commits
 * synchronously and keeps the country and full-data caches in step. Server and storage hosts come
 * from ';'-separated lists stored under settings keys, chosen first by the user's country and then
 * by the region that country falls in.
 */
package com.sollelio.tiktok.collections.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sollelio.tiktok.collections.MainApplication;
import com.sollelio.tiktok.collections.model.Ringtone;
import com.sollelio.tiktok.collections.core.RingtoneCache;
import com.sollelio.tiktok.collections.api.ServerConfig;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AppSettings {
    private boolean fromBackground;
    /**
     * The constant names are the region keys looked up in the stored host lists.
     */
    enum Region {
        EU, AS, EA
    }

    /**
     * Static, so the alternation in updateAdsRandomFlag is shared by every instance.
     */
    private static boolean randomAdsFlag;
    public static AppSettings instance;
    private SharedPreferences prefs;
    /**
     * Each nullable field below stays null until its getter first reads the preferences, and
     * reset() clears some of them.
     */
    private String adsStyle = null;
    /**
     * "OT" marks the country as not yet loaded, and getCountry replaces it.
     */
    private String country = "OT";
    private String userEmail = "";
    private Boolean logPlay = null;
    private Boolean fullData = null;
    private Boolean interstitialEnabled = null;
    private Boolean nativeEnabled = null;
    private Boolean adaptiveBannerEnabled = null;
    private Boolean keepScreenOn = null;
    private Boolean notifyEnabled = null;

    public AppSettings(Context context, String prefName) {
        prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public static AppSettings create(Context context) {
        // Also replaces the shared instance, so getInstance afterwards hands out the most recently
        // created object.
        return instance = new AppSettings(context, "ringtonecollections_pref");
    }

    private SharedPreferences.Editor editor() {
        return prefs.edit();
    }

    /**
     * Returns null while MainApplication has no instance yet, so very early callers can get null;
     * otherwise the object is built once from the application context.
     */
    public static AppSettings getInstance() {
        if (instance == null) {
            synchronized (AppSettings.class) {
                if (instance == null) {
                    // make sure MainApplication was initialized
                    if (MainApplication.getInstance() != null) {
                        instance = create(MainApplication.getInstance().getApplicationContext());
                    }
                }
            }
        }
        return instance;
    }


    // get base url for ringtone service, according to user region
    private String resolveServerUrl() {
        // Value format: entries separated by ';', each "key:host", where key is an uppercase
        // country code or a Region name.
        String hostStr = getString("ha_servers_key", null);
        if (TextUtils.isEmpty(hostStr)) {
            return null;
        }

        // split region:host
        String[] regionHosts = hostStr.split(";");
        // A value made only of separators, such as ";", splits into an empty array.
        if (regionHosts.length == 0) {
            return null;
        }

        Map<String, String> mapHost = new HashMap<String, String>();
        String regionHost;
        for (String rH : regionHosts) {
            // Entries without ':' are skipped, and with more than one ':' only the text between
            // the first two becomes the host.
            String[] k_v = rH.split(":");
            if (k_v.length >= 2) {
                mapHost.put(k_v[0], k_v[1]);
            }
        }

        // get server by user country
        String country = AppSettings.getInstance().getCountry();
        regionHost = mapHost.get((country.toUpperCase()));
        // A direct country entry wins. Otherwise the first fixed list whose text contains the
        // lowercase country picks the region key, and no match leaves regionHost null. Example:
        // with "FR:hostA;EU:hostB" and country "fr", there is no FR entry, the EU list matches,
        // and hostB is wrapped in the https scheme and the /ringtonegz/rest/ path.
        if (!TextUtils.isEmpty(regionHost)) {

        } else {

            // country to region

            if (",al,ad,at,by,be,ba,bg,hr,cy,cz,dk,ee,fo,fi,fr,de,gi,gr,hu,is,ie,im,in,it,rs,lv,li,lt,lu,mk,mt,md,mc,me,nl,no,pl,pt,ro,ru,sm,rs,sk,si,es,se,ch,ua,gb,va,rs,ml,so,ng,ci,uz,au,ye,mr,bf,ly,sn,za,"
                    .contains(country.toLowerCase())) {

                regionHost = mapHost.get(Region.EU.name());

            } else if (",af,am,az,bh,bd,bt,bn,kh,cx,cc,io,ge,id,ir,iq,il,jo,kz,kw,kg,la,lb,mo,my,mv,mn,mm,np,kp,om,ps,ph,qa,sa,sg,lk,sy,tj,th,tr,tm,ae,vn,"
                    .contains(country.toLowerCase())) {

                regionHost = mapHost.get(Region.AS.name());

            } else if (",tw,jp,kr,hk,cn,"
                    .contains(country.toLowerCase())) {

                regionHost = mapHost.get(Region.EA.name());

            }
            // Null here lets getServerUrl fall back to the stored "setting_server" value.
            return TextUtils.isEmpty(regionHost) ? null :
                    "https://" + regionHost + "/ringtonegz/rest/";
        }


        return "https://" + regionHost + "/ringtonegz/rest/";
    }

    /**
     * Synchronized so concurrent first reads fill the cache consistently.
     */
    public synchronized boolean getKeepScreenOn() {
        if (keepScreenOn == null) {
            keepScreenOn = getBooleanOrFalse("keep_screen_on");
        }
        return keepScreenOn;
    }

    public synchronized boolean getLogPlay() {
        if (logPlay == null) {
            logPlay = getBooleanOrFalse("log_play");
        }
        return logPlay;
    }

    public boolean getRemoveAds() {
        return getBooleanOrFalse("removeAds");
    }

    public boolean isSecondOpen() {
        // True only once the open counter has reached exactly 2; with no stored count, the default
        // 1 gives false.
        return getLong("OpenCount", 1L) == 2;
    }

    /**
     * Relies on getAdsStyle() running first, because the else branch reads the adsStyle field
     * directly after that call has filled it. With "random", each call flips the shared flag, so
     * calls alternate between true and false; any other style gives a fixed answer.
     */
    public boolean updateAdsRandomFlag() {
        if (getAdsStyle().equals("random")) {
            randomAdsFlag = !randomAdsFlag;
        } else {
            randomAdsFlag = adsStyle.equals("only_admob") || adsStyle.equals("admob_validate");
        }
        return randomAdsFlag;
    }

    /**
     * Uses equality, so this fires only at the exact session count or the exact daily count,
     * unlike isCountDownDayReached and isCountDownSessionExceeded, which test >= and >.
     */
    public boolean shouldShowCountDown() {
        int countSessionConfig = AppSettings.getInstance().getInt("count_down_session", 30);
        int countDayConfig = AppSettings.getInstance().getInt("count_down_day_config", 50);
        int countDayCurrent = AppSettings.getInstance().getInt("count_down_day", 0);
        RingtoneCache.logDebug(">>>> countDownSession__" + RingtoneCache.getSessionCount() + "_countSessionConfig__" + countSessionConfig + "_countDownDay__" + countDayCurrent + "_countDayConfig__" + countDayConfig);
        return RingtoneCache.getSessionCount() == countSessionConfig || countDayCurrent == countDayConfig;
    }

    public boolean getNotifyEnabled() {
        if (notifyEnabled == null) {
            // Notifications default to on, while most flags here default to false.
            notifyEnabled = getBoolean("on_notify", true);
        }
        return notifyEnabled;
    }

    public Boolean getAdaptiveBannerEnabled() {
        if (adaptiveBannerEnabled == null) {
            adaptiveBannerEnabled = getBooleanOrFalse("support_adaptive_banner");
        }
        return adaptiveBannerEnabled;
    }

    public boolean isAppOpenAdsSupported() {
        return getBoolean("supportAppOpenAds", true);
    }

    public boolean getInterstitialEnabled() {
        if (interstitialEnabled == null) {
            interstitialEnabled = getBooleanOrFalse("supportInter");
        }
        return interstitialEnabled;
    }

    public Boolean getNativeEnabled() {
        if (nativeEnabled == null) {
            nativeEnabled = getBooleanOrFalse("supportNative");
        }
        return nativeEnabled;
    }

    public boolean isSplashOpenAdsSupported() {
        return getBoolean("supportOpenAdsSplash", true);
    }

    public void setNotifyEnabled(boolean b) {
        notifyEnabled = b;
        saveSetting("on_notify", notifyEnabled);
    }

    public void saveSetting(String key, Boolean value) {
        putSetting(key, value);
    }

    public void setShowAppOpenAds(boolean b) {
        putSetting("showAppOpenAds", b);
    }

    public AppSettings putStringSet(String key, Set<String> stringSet) {
        // The set is written as given and committed synchronously.
        editor().putStringSet(key, stringSet).commit();
        return this;
    }

    /**
     * "setting_country" also updates the in-memory country before it is written, and
     * "getfulldata" drops the cached value. A null value
     * removes the key. Types not listed are skipped, but the commit still runs.
     */
    public AppSettings putSetting(String key, Object value) {
        SharedPreferences.Editor editor = editor();

        if ("setting_country".equals(key)) {
            setCountry(String.valueOf(value));
        }
        if ("getfulldata".equals(key)) {
            fullData = null;
        }

        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof String) {
            editor.putString(key, String.valueOf(value));
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            // OpenCount arrives as Long because incrementOpenCount adds to a long, which matches
            // the getLong reads.
            editor.putLong(key, (Long) value);
        }

        // commit() writes synchronously, blocking the caller until the file is saved.
        editor.commit();

        return this;
    }

    public void checkDayReset() {
        Calendar calendar = Calendar.getInstance();
        // A missing LastOpenTime defaults to now, so without a stored time the day matches and
        // nothing is reset.
        long lastOpenTime = AppSettings.getInstance().getLong("LastOpenTime",
                System.currentTimeMillis());

        int currentDay = calendar.get(Calendar.DAY_OF_YEAR);
        calendar.setTimeInMillis(lastOpenTime);
        int lastDay = calendar.get(Calendar.DAY_OF_YEAR);
        // Only the day of the year is compared, so the daily counter restarts whenever that day
        // differs from the last open.
        if (currentDay != lastDay) {
            AppSettings.getInstance().putSetting("count_down_day", 0);
        }
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setUserEmail(String email) {
        // A null or empty email is not stored but still goes into the field, so getUserEmail then
        // falls back to the stored value. The stored copy is trimmed, while the in-memory one is
        // not.
        if (!TextUtils.isEmpty(email)) {
            putSetting("user_email_key", email.trim());
        }
        this.userEmail = email;
    }

    public void addNoRecordRingtone(Ringtone ring) {
        Set<String> noRecordSet = AppSettings.getInstance().getStringSet("list_ring_no_record");
        // getStringSet returns a copy, so the new id only persists through the putStringSet call.
        if (isNotInNoRecordList(ring)) {
            noRecordSet.add(ring.getId());
            AppSettings.getInstance().putStringSet("list_ring_no_record", noRecordSet);
        }
    }

    public void setRemoveAds(boolean b) {
        saveSetting("removeAds", b);
    }

    public String getAdsStyle() {
        if (adsStyle == null) {
            // The default "admob_validate" makes updateAdsRandomFlag return true.
            this.adsStyle = getString("STYLE_ADS", "admob_validate");
        }
        return adsStyle;
    }

    public boolean getBooleanOrFalse(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public synchronized String getCountry() {
        // A stored "OT" keeps the sentinel, so the lookup repeats on every call.
        if ("OT".equalsIgnoreCase(country)) {
            country = getString("setting_country", MainApplication.getCountryByLang());
        }
        return country;
    }

    public synchronized String getUserEmail() {
        if (TextUtils.isEmpty(userEmail)) {
            userEmail = getString("user_email_key", "");
        }
        return userEmail;
    }

    public void incrementRewardCount() {
        int countMax = getInt("reward_count", 0);
        int showCount = getInt("showRewardAdsCount", 0);
        // With reward_count 3 the counter goes 0, 1, 2, 3, 4 and then stays at 4, since the
        // increment still runs when the count equals the maximum.
        if (showCount <= countMax) {
            showCount++;
            putSetting("showRewardAdsCount", showCount);
        }
    }

    public boolean shouldShowRewardAd() {
        int countMax = getInt("reward_count", 0);
        int showCount = getInt("showRewardAdsCount", 0);
        // True when no maximum is set (0), or when the counter is exactly at the maximum; with
        // maximum 3, that is only while the count is 3.
        return countMax == 0 || countMax > 0 && showCount == countMax;
    }

    public boolean isCountDownDayReached() {
        int countDayConfig = AppSettings.getInstance().getInt("count_down_day_config", 50);
        int countDay = AppSettings.getInstance().getInt("count_down_day", 0);
        return countDay >= countDayConfig;
    }

    public boolean isCountDownSessionExceeded() {
        int countSessionConfig = AppSettings.getInstance().getInt("count_down_session", 30);
        return RingtoneCache.getSessionCount() > countSessionConfig;
    }

    public boolean isNotInNoRecordList(Ringtone ring) {
        Set<String> noRecordSet = AppSettings.getInstance().getStringSet("list_ring_no_record");
        return !noRecordSet.contains(ring.getId());
    }

    /**
     * Clears only four caches; the keep-screen-on, notify, native and adaptive banner flags and
     * the country keep their values.
     */
    public AppSettings reset() {
        adsStyle = null;
        interstitialEnabled = null;
        logPlay = null;
        fullData = null;
        return this;
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public long getLong(String key, Long defValue) {
        return prefs.getLong(key, defValue);
    }

    // storage server picker
    public String getOrgStorageServer() {
        // Uses the same list format as the server hosts, but each entry is split at its first ':',
        // so everything after it, a port included, stays in the host.
        String hostStr = getString("ha_org_storage_key", null);
        if (TextUtils.isEmpty(hostStr)) {
            return null;
        }
        // split region:host
        String[] regionHosts = hostStr.split(";");
        if (regionHosts.length == 0) {
            return null;
        }
        Map<String, String> mapHost = new HashMap<String, String>();
        for (String rH : regionHosts) {
            int splashIndex = rH.indexOf(":");
            mapHost.put(rH.substring(0, splashIndex), rH.substring(splashIndex + 1));
        }

        // get server by user country
        String country = AppSettings.getInstance().getCountry();
        // A country match returns the stored text as it is, while a region match below adds the
        // https scheme.
        String regionHost = mapHost.get(country.toUpperCase());
        if (!TextUtils.isEmpty(regionHost)) {
            RingtoneCache.logDebug(">>>> OrgStorages By Country: " + regionHost);
            return regionHost;
        }

        if (",al,ad,at,by,be,ba,bg,hr,cy,cz,dk,ee,fo,fi,fr,de,gi,gr,hu,is,ie,im,in,it,rs,lv,li,lt,lu,mk,mt,md,mc,me,nl,no,pl,pt,ro,ru,sm,rs,sk,si,es,se,ch,ua,gb,va,rs,ml,so,ng,ci,uz,au,ye,mr,bf,ly,sn,za,"
                .contains(country.toLowerCase())) {

            regionHost = mapHost.get(Region.EU.name());

        } else if (",af,am,az,bh,bd,bt,bn,kh,cx,cc,io,ge,id,ir,iq,il,jo,kz,kw,kg,la,lb,mo,my,mv,mn,mm,np,kp,om,ps,ph,qa,sa,sg,lk,sy,tj,th,tr,tm,ae,vn,"
                .contains(country.toLowerCase())) {

            regionHost = mapHost.get(Region.AS.name());

        } else if (",tw,jp,kr,hk,cn,"
                .contains(country.toLowerCase())) {

            regionHost = mapHost.get(Region.EA.name());

        }
        if (!TextUtils.isEmpty(regionHost)) {
            RingtoneCache.logDebug(">>>> OrgStorages By Region: " + regionHost);
            return "https://" + regionHost;
        }
        return null;
    }

    public synchronized String loadCountry() {
        return getString("setting_country", "OT");
    }

    public String getServerUrl() {
        // Without the full-data flag, the fixed ServerConfig path is used and the stored host
        // lists are ignored.
        if (!getFullData()) {
            return ServerConfig.ntfServerPath;
        }
        String serverUrl = resolveServerUrl();
        if (TextUtils.isEmpty(serverUrl)) {
            serverUrl = getString("setting_server", ServerConfig.ntfServerPath);
        }
        return serverUrl;
    }

    public String getIapServer() {
        String iapServer;
        try {
            // For a server URL whose path is /ringtonegz/rest/, the text before that path (scheme
            // and host) is kept and /iap-subcription/rest/ is appended.
            String mainServerUrl = new URL(getServerUrl()).getPath();
            int iripDomain = getServerUrl().indexOf(mainServerUrl);
            iapServer = getServerUrl().substring(0, iripDomain) + "/iap-subcription/rest/";
            RingtoneCache.logDebug(">>>> getIAPServer: " + iapServer);
        } catch (MalformedURLException | NullPointerException | StringIndexOutOfBoundsException e) {
            // A null or unparsable server URL lands here, and the fixed fallback address is used.
            RingtoneCache.logError(e, "Error get haServer");
            iapServer = "https://iap-server.example/iap-subcription/rest/";
        }
        return iapServer;
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }

    public String getStringOrEmpty(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public Set<String> getStringSet(String key) {
        return getStringSetOrDefault(key, new HashSet<String>());
    }

    public Set<String> getStringSetOrDefault(String key, Set<String> dftValue) {
        // Copies the set because the one SharedPreferences returns must not be modified; callers
        // can add to the copy and write it back with putStringSet.
        return new HashSet<String>(prefs.getStringSet(key, dftValue));
    }

    public void incrementOpenCount() {
        // The default 0 makes the first call store 1, which is what isFirstOpen checks.
        long openCount = getLong("OpenCount", 0L);
        putSetting("OpenCount", openCount + 1);
    }

    public boolean getFullData() {
        if (fullData == null) {
            fullData = getBooleanOrFalse("getfulldata");
        }
        return fullData;
    }

    public boolean isFirstOpen() {
        return getLong("OpenCount", 0L) == 1;
    }

    /** Bookkeeping of an app open: the daily counters restart on a new day, the open is counted. */
    public void initialize() {
        checkDayReset();
        incrementOpenCount();
    }

    public void commit() {
        // editor() creates a new editor on each call, so this commits one with no pending changes.
        editor().commit();
    }

    /** Set when the whole app went to the background, cleared when it is back. */
    public boolean isFromBackground() {
        return fromBackground;
    }

    public void setFromBackground(boolean fromBackground) {
        this.fromBackground = fromBackground;
    }
}
