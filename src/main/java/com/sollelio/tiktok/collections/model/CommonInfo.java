/*
 * Configuration bag for the app: ad counts and switches, server, storage and notification
 * endpoints, country lists and timing values. JsonSetting holds one, which Gson can fill from
 * JSON. newCommonInfo builds one from stored AppSettings values instead. Field initializers act as
 * defaults for anything not supplied. The server, client server, notify server and storage getters
 * replace a null or empty value with a ServerConfig constant, so callers read them through the
 * getters.
 */
package com.sollelio.tiktok.collections.model;

import com.sollelio.tiktok.collections.api.ServerConfig;
import com.sollelio.tiktok.collections.settings.AppSettings;

public class CommonInfo {
    public static final int DEFAULT_COUNT_DOWN_DAY = 50;
    public static final int DEFAULT_COUNT_DOWN_SESSION = 30;
    /**
     * Equals 120 and seeds the waitingFirstOpen field below.
     */
    public static final long DEFAULT_WAITING_FIRST_OPEN = 2 * 60;
    /**
     * Same value as the waitingShowInter initializer.
     */
    public static final long DEFAULT_WAITING_SHOW_INTER = 60;

    private int awaitSend = 60;
    private int maxListen = 5;
    private int rewardCount = 0;
    private int adCount = 7;
    private int nativeAdCount = 7;
    private long waitingShowInter = 60;
    private int fixedKeywordNum = 4;
    private Long lastUpdate = 1457836462781L;
    private String serverNtf = "";
    private String serverNtfV2 = "";
    private String serverClt = "";
    private String typeAds = "random";
    private String server = "";
    private String storage = "";
    private boolean supportInter = false;
    private boolean supportApplovin = false;
    private boolean supportApplovinInter = false;
    private boolean supportAdaptiveBanner = false;
    private boolean supportIronsrc = false;
    private boolean supportNative = false;
    private boolean activeServer = false;
    private boolean isCoordinator = true;
    private boolean isPlayHandler = true;
    private boolean keepScreenOn = true;
    private String scenarioNotify = "";
    /**
     * Stays null until Gson or setClassifyUsers sets it, so callers of getClassifyUsers must
     * handle null.
     */
    private ClassifyUsers classifyUsers;
    private boolean isSaleOff;
    private boolean isActiveChristmasNotify;
    private boolean isLogPlay = false;
    private boolean supportS3Default = false;
    private boolean supportMnt = false;
    private String supportOpenWeb = "";
    private String ifbCountries = "";
    private String delayCountries = "";
    private String urlDefaultInfo = "";
    private String urlStorageFailed = "";
    private String countryCodeURL = "";
    private String checkServer = "";
    private String checkStorage = "";
    private String originStoragePattern = "";
    private String haOrgStorage = "";
    private String interUnitId = "";
    private String endpointMnt = "";
    private String delayConfig = "";
    private String latestVersion = "";
    /**
     * These three fields are initialized to true or to a default constant, unlike most of the
     * support switches above.
     */
    private boolean supportAppOpenAds = true;
    private boolean supportOpenAdsSplash = true;
    private long waitingFirstOpen = DEFAULT_WAITING_FIRST_OPEN;
    private String haServers = "";

    /**
     * The no-argument constructor lets Gson create instances with the field initializers in place,
     * so keys missing from the JSON keep these defaults.
     */
    public CommonInfo() {
    }

    /**
     * Reads the endpoints and the coordinator flag from AppSettings under fixed keys, chaining the
     * setters that return this. Null is passed as the fallback for the two ha keys, ServerConfig
     * constants for storage and notify domain, and true for coordinator. Every other field keeps
     * its initializer. Empty strings stored here are still replaced later by the getters'
     * fallbacks.
     */
    public static CommonInfo newCommonInfo(AppSettings appSettings) {
        return new CommonInfo()
                .setServer(appSettings.getServerUrl())
                .setHaServers(appSettings.getString("ha_servers_key", null))
                .setStorage(appSettings.getString("setting_storage", ServerConfig.cltServerPath))
                .setHaOrgStorages(appSettings.getString("ha_org_storage_key", null))
                .setServerNtf(appSettings.getString("notify_domain", ServerConfig.tagUrlFormat))
                .setServerNtfV2(appSettings.getStringOrEmpty("setting_domain_ntf_v2"))
                .setServerClt(appSettings.getStringOrEmpty("setting_domain_clt"))
                .setCoordinator(appSettings.getBoolean("coordinator", true));
    }

    public boolean getActiveChristmasNotify() {
        return false;
    }

    public int getAdCount() {
        return adCount;
    }

    public int getAwaitSend() {
        return awaitSend;
    }

    public String getCheckServer() {
        return checkServer;
    }

    public String getCheckStorage() {
        return checkStorage;
    }

    public ClassifyUsers getClassifyUsers() {
        return classifyUsers;
    }

    public String getCountryCodeURL() {
        return countryCodeURL;
    }

    public String getDelayConfig() {
        return delayConfig;
    }

    public String getDelayCountries() {
        return delayCountries;
    }

    /**
     * Trims on read, so stray whitespace around the configured endpoint is removed.
     */
    public String getEndpointMnt() {
        return endpointMnt.trim();
    }

    public int getFixedKeywordNum() {
        return fixedKeywordNum;
    }

    public String getHaOrgStorage() {
        return haOrgStorage;
    }

    public String getHaServers() {
        return haServers;
    }

    public String getIfbCountries() {
        return ifbCountries;
    }

    public String getInterUnitId() {
        return interUnitId;
    }

    public Long getLastUpdate() {
        return lastUpdate;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public int getMaxListen() {
        return maxListen;
    }

    public int getNativeAdCount() {
        return nativeAdCount;
    }

    public String getOriginStoragePattern() {
        return originStoragePattern;
    }

    public int getRewardCount() {
        return rewardCount;
    }

    public boolean getSaleOff() {
        return isSaleOff;
    }

    public String getScenarioNotify() {
        return scenarioNotify;
    }

    /**
     * Falls back to ServerConfig.ntfServerPath when server is null or empty.
     */
    public String getServer() {
        return server == null || server.isEmpty() ? ServerConfig.ntfServerPath : server;
    }

    /**
     * Falls back to getServer, so with both serverClt and server empty the result is
     * ServerConfig.ntfServerPath.
     */
    public String getServerClt() {
        return serverClt == null || serverClt.isEmpty() ? getServer() : serverClt;
    }

    /**
     * Falls back to ServerConfig.tagUrlFormat, the same constant newCommonInfo passes as its
     * AppSettings fallback.
     */
    public String getServerNtf() {
        return serverNtf == null || serverNtf.isEmpty() ? ServerConfig.tagUrlFormat : serverNtf;
    }

    /**
     * Unlike the other endpoints, returns the stored value with no fallback, so it may be empty.
     */
    public String getServerNtfV2() {
        return serverNtfV2;
    }

    /**
     * Falls back to ServerConfig.cltServerPath, matching the fallback newCommonInfo passes for
     * setting_storage.
     */
    public String getStorage() {
        return storage == null || storage.isEmpty() ? ServerConfig.cltServerPath : storage;
    }

    public String getSupportOpenWeb() {
        return supportOpenWeb;
    }

    public String getTypeAds() {
        return typeAds;
    }

    public String getUrlDefaultInfo() {
        return urlDefaultInfo;
    }

    public String getUrlStorageFailed() {
        return urlStorageFailed;
    }

    public long getWaitingFirstOpen() {
        return waitingFirstOpen;
    }

    public long getWaitingShowInter() {
        return waitingShowInter;
    }

    public boolean isActiveServer() {
        return activeServer;
    }

    public boolean isCoordinator() {
        return isCoordinator;
    }

    public boolean isKeepScreenOn() {
        return keepScreenOn;
    }

    public boolean isLogPlay() {
        return isLogPlay;
    }

    public boolean isPlayHandler() {
        return isPlayHandler;
    }

    public boolean isSupportAdaptiveBanner() {
        return supportAdaptiveBanner;
    }

    public boolean isSupportAppOpenAds() {
        return supportAppOpenAds;
    }

    public boolean isSupportApplovin() {
        return supportApplovin;
    }

    public boolean isSupportApplovinInter() {
        return supportApplovinInter;
    }

    public boolean isSupportInter() {
        return supportInter;
    }

    public boolean isSupportIronsrc() {
        return supportIronsrc;
    }

    public boolean isSupportMnt() {
        return supportMnt;
    }

    public boolean isSupportNative() {
        return supportNative;
    }

    public boolean isSupportOpenAdsSplash() {
        return supportOpenAdsSplash;
    }

    public boolean isSupportS3Default() {
        return supportS3Default;
    }

    public void setActiveChristmasNotify(boolean isActiveChristmasNotify) {
        this.isActiveChristmasNotify = isActiveChristmasNotify;
    }

    public void setClassifyUsers(ClassifyUsers classifyUsers) {
        this.classifyUsers = classifyUsers;
    }

    public CommonInfo setCoordinator(boolean coordinator) {
        isCoordinator = coordinator;
        return this;
    }

    /**
     * Despite the plural parameter name, stores a single string into haOrgStorage, which
     * getHaOrgStorage returns.
     */
    public CommonInfo setHaOrgStorages(String haOrgStorages) {
        this.haOrgStorage = haOrgStorages;
        return this;
    }

    public CommonInfo setHaServers(String haServers) {
        this.haServers = haServers;
        return this;
    }

    public void setSaleOff(boolean saleOff) {
        isSaleOff = saleOff;
    }

    public CommonInfo setServer(String server) {
        this.server = server;
        return this;
    }

    public CommonInfo setServerClt(String serverClt) {
        this.serverClt = serverClt;
        return this;
    }

    public CommonInfo setServerNtf(String serverNtf) {
        this.serverNtf = serverNtf;
        return this;
    }

    public CommonInfo setServerNtfV2(String serverNtfV2) {
        this.serverNtfV2 = serverNtfV2;
        return this;
    }

    public CommonInfo setStorage(String storage) {
        this.storage = storage;
        return this;
    }
}
