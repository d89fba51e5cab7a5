/*
 * Holds the API's server addresses and URL formats, and builds request URLs from them.
 * getInstance() lazily makes one shared instance from CommonInfo, the default locale's language
 * and the country setting, and every call to create() replaces that instance. Each inner request
 * class, mostly reached through the new... factory methods, fills one format with String.format.
 * It uses the singleton's server and language_country, the device id, a security token from
 * RingtoneCache and often the first-open flag. The static formats are read at build time, so their
 * current values decide the URLs, and getStorage picks the storage base for file and collection
 * URLs.
 */
package com.sollelio.tiktok.collections.api;

import android.content.Context;
import android.text.TextUtils;

import com.sollelio.tiktok.collections.MainApplication;
import com.sollelio.tiktok.collections.core.RingtoneCache;
import com.sollelio.tiktok.collections.model.CommonInfo;
import com.sollelio.tiktok.collections.settings.AppSettings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ServerConfig implements Serializable {
    /** The country routes and the config locations; see RingtoneCache.loadServerConfig. */
    public static String countryApiUrl = "";
    public static String countryApiBackupUrl = "";
    public static String hostingConfigUrl = "";
    public static String globalStorageConfigUrl = "";
    public static String originStoragePattern = "";
    public static String urlStorageFailed = "";
    public static String appUrlFormat	= "";
    public static String fileUrlFormat	= "";
    public static String signedUrlFormat	= "";

    /**
     * Format strings that the builders below fill with String.format; a format's placeholders must
     * match the order of the arguments its builder passes, or the URL comes out wrong or
     * String.format throws.
     */
    public static String apiBasePath	= "";
    public static String statsUrlFormat	= "";
    public static String versionUrlFormat	= "";
    public static String configUrlFormat	= "";
    public static String haServerUrlFormat	= "";
    public static String haFallbackFormat	= "";
    public static String jsonPathFormat	= "";
    public static String kPathFormat	= "";
    public static String lPathFormat	= "";
    public static String mPathFormat	= "";
    public static String nPathFormat = "";
    public static String ntfServerPath = "";
    public static String cltServerPath = "";
    public static String pageUrlFormat	= "";
    public static String tagUrlFormat	= "";
    public static String idUrlFormat	= "";
    public static String suggestionUrlFormat	= "";
    public static String ntfV2Path = "";

    public static String searchUrlFormat	= "";
    public static String tagIdFormat	= "";
    public static String ntfFormat		= "";
    public static String downloadUrlFormat		= "";
    public static String haPath		= "";
    public static String ringtoneUrlFormat   	= "";
    public static String listUrlFormat = "";
    /**
     * Storage bases chosen by getStorage ahead of storageUrl; an empty value means that base is
     * skipped.
     */
    private String primaryStorage = "";
    private String altStorage = "";
    /**
     * Comma-separated substrings; when set, primaryStorage is only used for file names containing
     * one of them.
     */
    private String filterText = "";
    /**
     * Language and country joined by an underscore, for example "en" and "US" give "en_US".
     */
    String langCountry = "";
    private List<String> filterItems = new ArrayList<>();
    /**
     * Sent as text in most URLs; "false" once the waiting time after the first open has passed.
     */
    private String firstOpenFlag = "true";


    private ServerConfig(CommonInfo commonInfo,String language, String country) {
        this.server = commonInfo.getServer();
        this.serverNtf = commonInfo.getServerNtf();
        this.serverNtfV2 = commonInfo.getServerNtfV2();
        this.serverClt = commonInfo.getServerClt();
        this.langCountry = language + "_" + country;
        //nếu first open quá hạn set flag là false
        this.firstOpenFlag = isFirstOpenExpired() ? "false" : "true";

        // A storage address that lacks the "/ringstorage/" segment gets it added, with the country
        // inserted first when CommonInfo is a coordinator. For example, storage ".../files/" with
        // country "US" gives ".../files/US/ringstorage/", while an address that already has the
        // segment is kept as it is.
        String storage = commonInfo.getStorage();
        if(storage.indexOf("/ringstorage/") < 0) {
            this.storageUrl = (commonInfo.isCoordinator() ? (storage + country) : storage) + "/ringstorage/";
        } else {
            this.storageUrl = storage;
        }

        context = MainApplication.getInstance();
    }

    public ServerConfig setPrimaryStorage(String primaryStorage) {
        this.primaryStorage = primaryStorage;
        return this;
    }

    public ServerConfig setAltStorage(String altStorage) {
        this.altStorage = altStorage;
        return this;
    }
    
    /**
     * volatile so that a thread reading the field outside the lock in getInstance sees a fully
     * built object.
     */
    private static volatile ServerConfig instance;
    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second
     * check stops two threads from both building one.
     */
    public  static ServerConfig getInstance() {
        if (instance == null) {
            synchronized (ServerConfig.class) {
                if (instance == null) {
                    initInstance();
                }
            }
        }
        return instance;
    }

    /**
     * The language comes from the device's default locale, but the country comes from the app
     * settings, so the two may not belong together.
     */
    private static void initInstance() {

        AppSettings appSettings = AppSettings.getInstance();
        CommonInfo commonInfo = CommonInfo.newCommonInfo(appSettings);

        String lang = Locale.getDefault().getLanguage();
        String country = appSettings.getCountry();
        instance = create(commonInfo, lang, country);
    }

    private boolean isFirstOpenExpired(){
        //thời gian mở lần đầu tiên
        long firstOpenTime = AppSettings.getInstance().getLong("FirstOpenTime", System.currentTimeMillis());
        //thời lượng chờ (phút)
        long waitingMinutes = AppSettings.getInstance().getLong("waitingFirstOpen", 120L);
        // Minutes to milliseconds; the default of 120 gives 7,200,000 ms. If FirstOpenTime was
        // never stored it defaults to now, so the elapsed time is 0 and the flag stays "true"
        // unless the waiting time is 0 or less.
        long waitingTime = waitingMinutes * 60 * 1000;

        //trả về true nếu hiện tại vượt quá thời gian first open
        return System.currentTimeMillis() - firstOpenTime >= waitingTime;
    }

    public RingtoneListFactory newRingtoneListFactory() {

        return new RingtoneListFactory();
    }

    /**
     * Empty text leaves filterItems unchanged, which is harmless because matchesFilter then
     * returns true before reading them.
     */
    public void setFilterText(String filterText) {
        this.filterText = filterText;
        if (!TextUtils.isEmpty(filterText)) {
            this.filterItems = Arrays.asList(filterText.split(","));
        }
    }

    /**
     * Plain substring test against each filter item; for example, filter "cdn,mp3" matches
     * "a/b.mp3" but not "a/b.ogg".
     */
    private boolean matchesFilter(String url) {
        if (TextUtils.isEmpty(filterText)) return true;
        for (String item : filterItems) {
            if (url.contains(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the singleton even when one already exists, so later getInstance calls and builders
     * see the new server and language_country.
     */
    public static ServerConfig create(CommonInfo commonInfo, String language, String country) {
        return (instance = new ServerConfig(commonInfo,language, country));
    }

    /**
     * Base address put in front of most API URLs; inner builders read it from the singleton, not
     * from their own enclosing instance.
     */
    String server;
    private String serverNtf;
    private String serverNtfV2;
    private String serverClt;
    /**
     * Storage base that ends in the "/ringstorage/" segment, used when neither altStorage nor
     * primaryStorage applies.
     */
    private String storageUrl;

    private Context context;

    public class SuggestionFactory extends UrlFactory<SuggestionUrl>	{

        public SuggestionUrl create(String keyword) {
            return new SuggestionUrl(keyword);
        }
    }
    public class SuggestionUrl extends UrlRequest {

        private String query = "";
        public SuggestionUrl(String keyword) {
            this.query = keyword;
        }
        /**
         * Number of suggestions asked for; 1 unless setLimit changes it.
         */
        private int limit = 1;
        public SuggestionUrl setLimit(int limit) {
            this.limit = limit;
            return this;
        }
        /**
         * Uses the same format as RingtoneListUrl, but with the kind "suggestion" and a fixed
         * offset of "0".
         */
        @Override
        public String build() {
            ServerConfig config = ServerConfig.getInstance();
            return config.server + String.format(suggestionUrlFormat, "suggestion",
                    query,
                    config.langCountry, "0", String.valueOf(limit),  MainApplication.ANDROID_ID, RingtoneCache.loadSecurityToken(getContext()), firstOpenFlag);
        }
    }

    public class ConfigUrl extends UrlRequest {
        public ConfigUrl() {}
        @Override
        public String build() {
            // The server comes from the current singleton, while the security token and the
            // first-open flag come from this URL's enclosing instance.
            return getInstance().getServer() + String.format(configUrlFormat, RingtoneCache.loadSecurityToken(getContext()), firstOpenFlag);
        }
    }

    public class RingtoneListFactory extends UrlFactory<RingtoneListUrl>	{

        public RingtoneListUrl create(String keyword) {
            return new RingtoneListUrl(keyword);
        }
    }

    public class VersionUrl extends UrlRequest {

        public VersionUrl() {}
        @Override
        public String build() {
            return getInstance().server + String.format(versionUrlFormat, RingtoneCache.loadSecurityToken(getContext()));
        }
    }
    /**
     * Builds a paged ringtone query; build() turns the page number and page size into an offset.
     */
    public class RingtoneListUrl extends UrlRequest {

        private String query = "";
        public RingtoneListUrl(String keyword) {
            this.query = keyword;
        }
        private int page = 1;
        public RingtoneListUrl setPageSize(int pageSize) {
            this.pageSize = pageSize;
            return this;
        }
        public RingtoneListUrl setPage(int page) {
            this.page = page;
            return this;
        }

        private int pageSize = 0;
        private int listId = -1;
        @Override
        public String build() {

            // The page size is at least 40, so the default of 0 becomes 40. For example, page 3
            // gives an offset of (3-1)*40 = 80, and page 0 would give an offset of -40.
            final int pageSize = Math.max(this.pageSize, 40);
            final int curPage = page;
            int offset = (curPage-1) * pageSize;


            ServerConfig config = ServerConfig.getInstance();
            // A positive listId selects the list format; otherwise the query goes through the
            // suggestion format with the kind "ringtones".
            if (listId > 0) {
                return config.server + String.format(listUrlFormat,
                        String.valueOf(listId),
                        config.langCountry, String.valueOf(offset), String.valueOf(pageSize), MainApplication.ANDROID_ID, RingtoneCache.loadSecurityToken(getContext()), firstOpenFlag);
            } else {
                return config.server + String.format(suggestionUrlFormat, "ringtones",
                        query,
                        config.langCountry, String.valueOf(offset), String.valueOf(pageSize),  MainApplication.ANDROID_ID, RingtoneCache.loadSecurityToken(getContext()), firstOpenFlag);
            }
        }
    }

    /**
     * Fills its format with language_country, device id, token and first-open flag, in that order;
     * ParamUrlBuilder overrides build() to put a value first.
     */
    class ParamUrl extends UrlRequest {
        public String path;
        public ParamUrl(String path) {
            this.path = path;
        }

        @Override
        public String build() {
            ServerConfig config = ServerConfig.getInstance();
            return config.server + String.format(path,
                    config.langCountry,
                    MainApplication.ANDROID_ID, RingtoneCache.loadSecurityToken(getContext()), firstOpenFlag);



        }
    }


    /**
     * Picks its format by which input is set: a tag name, then a tag id, and otherwise a tag
     * listing on the serverClt address that passes the flag as text.
     */
    public class TagUrl extends UrlRequest {

        private String tag = "";
        private String tagId = "";
        private boolean flag = false;
        public TagUrl setTag(String tag) {
            this.tag = tag;
            return this;
        }
        public TagUrl enableFlag() {
            flag = true;
            return this;
        }
        public TagUrl() {}

        @Override
        public String build() {
            if (!TextUtils.isEmpty(tag)) {
                return getServer() + String.format(searchUrlFormat, "tag", tag, langCountry,  MainApplication.ANDROID_ID, RingtoneCache.loadSecurityToken(getContext()), firstOpenFlag);
            } else if (!TextUtils.isEmpty(tagId)) {
                return getServer() + String.format(searchUrlFormat, "id", tagId, langCountry, MainApplication.ANDROID_ID, RingtoneCache.loadSecurityToken(getContext()), firstOpenFlag);
            } else {
                return serverClt + String.format(tagIdFormat, String.valueOf(flag), langCountry,  MainApplication.ANDROID_ID, RingtoneCache.loadSecurityToken(getContext()), firstOpenFlag);
            }
        }
    }



    public FileUrlFactory newFileFactory() {
        return new FileUrlFactory();
    }

    /**
     * apiBasePath is the format and path fills its first placeholder; see ParamUrlBuilder.
     */
    public UrlRequest newParamUrl(String path) {
        return new ParamUrlBuilder(this, apiBasePath, path);
    }

    /**
     * Generic base with no members; subclasses only fix the type of request that their create
     * methods return.
     */
    public abstract class UrlFactory<K extends UrlRequest> {

    }
    /**
     * Either a ready relative url, which is placed after a storage base, or a file name and kind
     * that are sent through downloadUrlFormat on the server.
     */
    public class DownloadUrl extends UrlRequest {
        private String url = "";
        private String fileName = null;
        private String kind = "down";
        public DownloadUrl() {
            this.url = null;
        }

        public DownloadUrl(String url) {
            this.url = url;
        }
        public DownloadUrl  setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }
        DownloadUrl setKind(String kind) {
            this.kind = kind;
            return this;
        }
        
          
        @Override
        public String build() {
            // A non-empty url wins and picks its storage base with getStorage(url); otherwise a
            // non-empty fileName is used, and when both are missing build() returns null.
            if (url != null && !url.isEmpty()) {
                return getStorage(url) + url;
            } else if (fileName != null && !fileName.isEmpty()) {
                ServerConfig config = ServerConfig.getInstance();
                return config.server + String.format(downloadUrlFormat, fileName ,
                        kind, config.langCountry, MainApplication.ANDROID_ID, RingtoneCache.loadSecurityToken(getContext()));
            }
            return null;
        }
    }


    public class FileUrlFactory extends UrlFactory<DownloadUrl>	{

        /**
         * kind fills the second placeholder of downloadUrlFormat, after the file name.
         */
        public DownloadUrl create(String name, String kind) {
            DownloadUrl result = new DownloadUrl();
            result.setFileName(name);
            result.setKind(kind);
            return result;
        }


        public DownloadUrl createFromUrl(String url) {
            return new DownloadUrl(url);
        }
    }

    public class CollectionFactory extends UrlFactory<CollectionUrl>	{
        public CollectionUrl create(String collectionId) {
            return new CollectionUrl(collectionId);
        }
    }

    /**
     * Path under the default storage base: "collections/", then the token secret with its version
     * suffix stripped by RingtoneCache, then the collection id.
     */
    public class CollectionUrl extends UrlRequest {
        String collectionId;

        CollectionUrl(String collectionId) {
            this.collectionId = collectionId;
        }
        @Override
        public String build() {
            String storage = getDefaultStorage();
            return storage + "collections/" + RingtoneCache.stripVersionSuffix(RingtoneCache.tokenSecret) + "/" + collectionId;
        }
    }
    public CollectionFactory newCollectionFactory() {
        return new CollectionFactory();
    }

    public TagUrl newTagUrl() {
        return new TagUrl();
    }
    public SuggestionFactory newFileUrlFactory() {
        return new SuggestionFactory();
    }


    /**
     * The raw builder wraps EmptyParamsUrl, which targets serverNtfV2, and the JSON builder wraps
     * ParamsUrl, which targets serverNtf.
     */
    ParamsBuilder newRawBuilder() {
        return new ParamsBuilder(false);
    }

    ParamsBuilder newJsonBuilder() {
        return new ParamsBuilder(true);
    }

    public class ParamsBuilder {

        ParamsUrl url = null;

        ParamsBuilder( boolean isJson) {
            url = isJson ? new ParamsUrl() : new EmptyParamsUrl();
        }

        public ParamsBuilder setId(String id) {
            url.setId(id);
            return this;
        }

        public ParamsBuilder setLimit(String limit) {
            url.setLimit(limit);
            return this;
        }

        public ParamsBuilder setValue(String value) {
            url.setValue(value);
            return this;
        }
        public ParamsBuilder setFirstOpenTime(String time) {
            // Removes any earlier firstopen parameter and puts the new one at the front; for
            // example, "&lastopen=5" followed by setFirstOpenTime("3") gives
            // "&firstopen=3&lastopen=5".
            url.openTimes = "&firstopen=" + time + url.openTimes.replaceAll("&firstopen=[^&]*", "");
            return this;
        }

        public ParamsBuilder setLastOpenTime(String time) {
            // Removes any earlier lastopen parameter and appends the new one at the end, so
            // calling a setter again replaces its value instead of adding a second one.
            url.openTimes = url.openTimes.replaceAll("&lastopen=[^&]*", "") + "&lastopen=" + time;
            return this;
        }

        ParamsBuilder setSort(String sort) {
            url.setSort(sort);
            return this;
        }
        /**
         * Returns the same object the builder keeps editing, so setter calls made after build()
         * still change that URL.
         */
        public ParamsUrl build() {
            return url;
        }
    }

    /**
     * An empty name never contains the marker and only matches a filter that is empty, so with a
     * non-empty filterText this returns storageUrl.
     */
    public String getDefaultStorage() {
        return getStorage("");
    }
    /**
     * Order of choice: altStorage for names containing the marker string when it is set, then
     * primaryStorage when it is set and the name passes the filter, and otherwise storageUrl.
     */
    public String getStorage(String fileName) {
        if (fileName.contains("nhacchuongvn")) {
            if (!TextUtils.isEmpty(altStorage)) {
                return altStorage;
            }
        }
        if (!TextUtils.isEmpty(primaryStorage) && matchesFilter(fileName)) {
            return primaryStorage;
        }
        return storageUrl;
    }

    public UrlRequest newFallbackUrl() {
        return new ParamUrl(fileUrlFormat);
    }

    public UrlRequest newSignedUrl() {
        return new SignedUrlBuilder(signedUrlFormat);
    }
    public UrlRequest newHaServerUrl() {
        return new ParamUrl(appUrlFormat);
    }
    public String getHaServerUrl() {
        return new HaServerUrlBuilder().build();
    }

    /**
     * Fills signedUrlFormat with language_country, device id, RingtoneCache.appId and token, in
     * that order.
     */
    private class SignedUrlBuilder extends UrlRequest {
        public SignedUrlBuilder(String path) {}
        @Override
        public String build() {
            ServerConfig config = ServerConfig.getInstance();
            return config.server + String.format(signedUrlFormat,
                    config.langCountry,
                   MainApplication.ANDROID_ID,
                    RingtoneCache.appId,
                    RingtoneCache.loadSecurityToken(getContext()));
        }
    }

    /**
     * Builds the URL on the origin storage server from the settings as origin + "/" +
     * haServerUrlFormat. The URL is filled with the lowercased country (held in lang) and the
     * token. When no origin is set, or a NullPointerException or StringIndexOutOfBoundsException
     * is caught, it uses haFallbackFormat with the same two arguments instead.
     */
    private class HaServerUrlBuilder extends UrlRequest {

        @Override
        public String build() {
            String lang = AppSettings.getInstance().getCountry().toLowerCase();
            try {
                String originStorage = AppSettings.getInstance().getOrgStorageServer();
                if (!TextUtils.isEmpty(originStorage)) {

                    String haServerUrlFormat = ServerConfig.haServerUrlFormat;
                    String reqUrl = originStorage + "/" + haServerUrlFormat;
                    RingtoneCache.logDebug(">>>> originStorageReqUrl: " + originStorage);
                    return String.format(reqUrl, lang, RingtoneCache.loadSecurityToken(getContext()));
                }
            } catch (NullPointerException e) {
                RingtoneCache.logError(e, "Error get haServer");
            } catch (StringIndexOutOfBoundsException e) {
                RingtoneCache.logError(e, "Error get haServer");
            }
            return String.format(haFallbackFormat, lang, RingtoneCache.loadSecurityToken(getContext()));
        }
    }


    /**
     * Serializes the object with Gson. If Gson throws any exception, it returns a hand-built
     * summary of the server, the storage, language_country and the device id instead.
     */
    @Override
    public String toString() {
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<ServerConfig>() {}.getType();
            return gson.toJson(this, type);
        } catch (Exception e) {
            return "{\n domain:" + this.server + ",\n storage: " + this.storageUrl + ",\n langCountry: " + this.langCountry + ",\n ANDROID_ID: " + MainApplication.ANDROID_ID + "\n}";
        }
    }

    /**
     * Fetches the application instance lazily when none is held, and returns null if that lookup
     * throws.
     */
    public Context getContext() {
        try {
            if (context == null) {
                context = MainApplication.getInstance();
            }
            return context;
        } catch (Exception e) {
            return null;
        }
    }
    public String getLangCountry() {
        return langCountry;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public ConfigUrl newConfigUrl() {
        return new ConfigUrl();
    }

    public VersionUrl newVersionUrl() {
        return new VersionUrl();
    }

    public UrlRequest newSearchUrl() {
        return new ParamUrl(ntfV2Path);
    }

    public UrlRequest newIdUrl() {
        return new ParamUrl(haPath);
    }

    /**
     * Fills ntfFormat with language_country, id, value, sort, limit, device id and token, in that
     * order, then appends openTimes unformatted. limit defaults to "0" and sort to "none", but id
     * and value stay null until they are set.
     */
    public class ParamsUrl extends UrlRequest {
        protected String limit = "0";
        protected String value;
        protected String id;
        protected String sort = "none";
        /** The app's first and last open times, sent after the format's parameters. */
        protected String openTimes = "";
        public ParamsUrl() {

        }
        @Override
        public String build() {
            return serverNtf + String.format(ntfFormat,
                    getLangCountry(),
                    id,
                    value,
                    sort,
                    limit,
                    MainApplication.ANDROID_ID,
                    RingtoneCache.loadSecurityToken(getContext())) + openTimes;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setLimit(String limit) {
            // An empty limit becomes "0"; a null limit throws a NullPointerException.
            this.limit = limit.isEmpty() ? "0" : limit;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public void setSort(String sort) {
            this.sort = sort;
        }
    }

    /**
     * Same arguments as ParamsUrl but on serverNtfV2; it returns an empty string instead of a URL
     * when that address is empty.
     */
    private class EmptyParamsUrl extends ParamsUrl {
        @Override
        public String build() {
            if (TextUtils.isEmpty(serverNtfV2)) return "";

            return serverNtfV2 + String.format(ntfFormat,
                    getLangCountry(),
                    id,
                    value,
                    sort,
                    limit,
                    MainApplication.ANDROID_ID,
                    RingtoneCache.loadSecurityToken(getContext())) + openTimes;
        }
    }

}
