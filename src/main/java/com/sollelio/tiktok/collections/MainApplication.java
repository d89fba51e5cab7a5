/*
 * Starts the app process and loads the JSON configuration that drives servers, billing and
 * analytics. onCreate sets the shared singleton, settings, billing, database and messaging token,
 * then launches StartupTask on a thread pool. That task resolves a country code and tries several
 * config sources through loadConfiguration: a remote config value, a hosting URL, a
 * region-adjusted storage URL, then retryLoadConfig with a bundled asset, and finally defaults
 * from settings. The result passes through processAfterSaveConfig into static holders before
 * content is prefetched. Static config methods reach the app through getInstance, so onCreate must
 * set _instance before the task starts.
 */
package com.sollelio.tiktok.collections;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleObserver;
import androidx.multidex.MultiDexApplication;

import com.sollelio.tiktok.collections.api.HttpLoader;
import com.sollelio.tiktok.collections.api.RingtoneRepository;
import com.sollelio.tiktok.collections.api.ServerConfig;
import com.sollelio.tiktok.collections.core.AppSetupHelper;
import com.sollelio.tiktok.collections.core.ConfigHolder;
import com.sollelio.tiktok.collections.core.RingtoneCache;
import com.sollelio.tiktok.collections.db.AppDatabase;
import com.sollelio.tiktok.collections.db.DataRepository;
import com.sollelio.tiktok.collections.analytics.AppInitializer;
import com.sollelio.tiktok.collections.analytics.Analytics;
import com.sollelio.tiktok.collections.session.AppMetrics;
import com.sollelio.tiktok.collections.model.Collection;
import com.sollelio.tiktok.collections.model.CommonInfo;
import com.sollelio.tiktok.collections.model.JsonSetting;
import com.sollelio.tiktok.collections.settings.AppSettings;
import com.sollelio.tiktok.collections.service.OriginStorageManager;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.tp.inappbilling.adjust.AdjustManager;
import com.tp.inappbilling.billing.BillingManager;
import com.tp.inappbilling.prefs.BillingPreferences;
import com.tp.inappbilling.utils.AppInfoProvider;
import com.tp.inappbilling.utils.UserType;

import io.reactivex.disposables.CompositeDisposable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Lớp MainApplication là điểm khởi tạo chính của ứng dụng.
 * Đảm nhiệm vai trò khởi tạo các dịch vụ cốt lõi như:
 * 1. Cấu hình hệ thống (RemoteConfig).
 * 2. Hệ thống IAP & theo dõi sự kiện.
 */
public class MainApplication extends MultiDexApplication implements LifecycleObserver, AppInfoProvider {
    
    // Danh sách mã quốc gia/ngôn ngữ hỗ trợ trong hệ thống
    private static final List<String> langCountryCode = Arrays.asList("az_AZ,bg_BG,cs_CZ,da_DK,de_DE,el_GR,fa_IR,fi_FI,hr_HR,hu_HU,in_ID,it_IT,iw_IL,ja_JP,ko_KR,lt_LT,lv_LV,mr_IN,ms_MY,nl_NL,ro_RO,ru_RU,sk_SK,sr_RS,sv_SE,th_TH,tr_TR,uk_UA,vi_VN,zh_TW,cn_TW,hk_TW".split(","));
    /**
     * Replaced in onCreate by the device's secure id plus an SDK-level suffix; the new value is
     * also passed as the StartupTask argument.
     */
    public static String ANDROID_ID = "08A3885D9463AE365B56C859AF40041A";
    public static String VERSION = "1.0.3";
    public static final String NOTIFICATION_CHANNEL_ID = "superfunnycollection_notify_channel_v2";
    /**
     * Set first thing in onCreate. saveConfiguration and the retry path dereference getInstance(),
     * so calling them before onCreate would throw.
     */
    private static MainApplication _instance;

    // Các cờ trạng thái điều khiển luồng hiển thị quảng cáo và khởi tạo
    private static boolean isStarted = false;
    /**
     * Static, unlike the other flags, so the instance setter and getter below read and write one
     * process-wide value.
     */
    private static boolean isShowAppOpenAds = true;

    // Đối tượng quản lý dữ liệu và vòng đời của các tiến trình bất đồng bộ (RxJava)
    public CompositeDisposable compositeDisposable;
    public DataRepository dataManager;

    /**
     * Read from the StartupTask background thread and from the full-data timer; it decides whether
     * content is prefetched and whether the list-refresh broadcast is sent.
     */
    private boolean isActiveActivity = false;

    // Các cờ trạng thái giao diện và cấu hình
    private boolean isShowRated = false;
    private boolean isShowDialogRate = false;
    private boolean isLoadConfigDone = false;
    private boolean isShowRewardOrInterAd = false;
    private boolean isShowPopupExit = true;

    /**
     * Minutes of use counted by recordTimeUse; it rises from 0 and stops at 10.
     */
    private int recordTime = 0;
    /**
     * Bound to the main looper, so timeUseAppRunnable, and with it recordTimeUse, always runs on
     * the UI thread.
     */
    private final Handler recordTimeUserHander = new Handler(Looper.getMainLooper());

    // Runnable dùng để ghi lại thời gian người dùng sử dụng ứng dụng
    private final Runnable timeUseAppRunnable = () -> recordTimeUse();

    // Nguồn màn hình hiện tại, dùng để theo dõi luồng người dùng truy cập
    private RingtoneCache.ScreenSource currFrom = RingtoneCache.ScreenSource.HOME;
    /**
     * Starts at 0, so canShowInviteFromDetail returns true until updateLastShowInviteFromDetail is
     * first called.
     */
    private long lastShowInviteFromDetail = 0;

    public MainApplication() {
    }

    /**
     * Lấy mã quốc gia dựa trên ngôn ngữ của thiết bị.
     */
    public static String getCountryByLang() {
        // The first table entry whose text starts with the device language wins. For example,
        // language "vi" matches "vi_VN"; removing "vi_" leaves "VN", which is stored as the
        // country and returned. Language "zh" hits "zh_TW" before the later "_TW" entries.
        String lang = Locale.getDefault().getLanguage().toLowerCase();

        for (String str : langCountryCode) {
            if (str.startsWith(lang)) {
                String cntCode = str.replace(lang + "_", "");
                AppSettings.getInstance().setCountry(cntCode);
                return cntCode;
            }
        }
        // "OT" is the unknown-country marker that loadConfiguration tests to decide whether to try
        // the network lookups. It is returned without being stored.
        return "OT";
    }

    /**
     * Lấy mã quốc gia từ URL hoặc trả về mặc định.
     */
    private static String getCountryCode(String url, String defaultC) {
        // Delegates with isUseRCKey set to true.
        return getCountryCode(url, defaultC, true);
    }

    /**
     * Gửi yêu cầu đến máy chủ để lấy thông tin vị trí quốc gia.
     */
    private static String getCountryCode(String url, String defaultC, boolean isUseRCKey) {
        // The lookup runs only while the country is still "OT" and a URL is set; any other code
        // passes through unchanged.
        if ("OT".equalsIgnoreCase(defaultC) && !url.isEmpty()) {
            try {
                String lang = Locale.getDefault().getLanguage();
                // Sends the device language as a query, e.g. a URL plus "?lang=vi".
                String api = url.concat("?lang=").concat(lang);
                String re = HttpLoader.getTextNoCache(api);

                if (re != null) {
                    re = re.trim().toUpperCase();
                    // Only a two-character reply is accepted. For example, " us\n" is trimmed and
                    // upper-cased to "US", then stored under setting_country. Any other reply, or
                    // an exception, leaves the caller's value in place.
                    if (re.length() == 2) {
                        defaultC = re;
                        AppSettings.getInstance().putSetting("setting_country", defaultC);
                    }
                }
            } catch (Exception e) {
                RingtoneCache.logError(e, "getCountryCode()");
            }
        }

        return defaultC;
    }

    /**
     * Tải cấu hình từ một đường dẫn (URL hoặc Storage).
     */
    private static String getInfoConfiguration(String url) {
        // Returns "" for a null, blank or failed download, which validateConfig then rejects
        // through its empty check.
        String re = "";

        try {
            re = HttpLoader.getTextNoCache(url);

            if (re == null || re.trim().isEmpty()) {
                re = "";
            }
        } catch (Exception e) {
            RingtoneCache.logError(e, "MainApplication");
        }

        return re;
    }

    public static MainApplication getInstance() {
        return _instance;
    }

    /**
     * Xác định URL lưu trữ dựa trên khu vực địa lý (Châu Âu, Châu Á, v.v.).
     */
    private static String getURLByRegion(String country, String urlGlobalStorage) {
        // The country is lower-cased and searched for in the first list. A hit rewrites the path
        // segment to the "eu" storage folder and swaps the region name. The second list is checked
        // only when the first misses and gives the "asia" variants. Any other country keeps the
        // global URL unchanged.
        if (",al,ad,at,by,be,ba,bg,hr,cy,cz,dk,ee,fo,fi,fr,de,gi,gr,hu,is,ie,im,it,rs,lv,li,lt,lu,mk,mt,md,mc,me,nl,no,pl,pt,ro,ru,sm,rs,sk,si,es,se,ch,ua,gb,va,rs,kr,ja,ml,so,ng,ci,uz,au,ye,mr,bf,ly,sn,".contains(country.toLowerCase())) {
            urlGlobalStorage = urlGlobalStorage.replace("/configstorage/", "/configstorageeu/");
            urlGlobalStorage = urlGlobalStorage.replace("us-west-2", "eu-west-2");
        } else if (",af,am,az,bh,bd,bt,bn,kh,cn,cx,cc,io,ge,hk,id,ir,iq,il,jo,kz,kw,kg,la,lb,mo,my,mv,mn,mm,np,kp,om,ps,ph,qa,sa,sg,lk,sy,tw,tj,th,tr,tm,ae,vn,".contains(country.toLowerCase())) {
            urlGlobalStorage = urlGlobalStorage.replace("/configstorage/", "/configstorageasia/");
            urlGlobalStorage = urlGlobalStorage.replace("us-west-2", "ap-southeast-1");
        }
        return urlGlobalStorage;
    }

    /**
     * Khởi tạo dịch vụ Firebase Cloud Messaging.
     */
    private void initFirebaseCM() {
        // An FCM token already stored under "FcmToken" ends this method early. Otherwise the
        // messaging token is fetched and stored, and a failure is only logged.
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        String token;
        if (!TextUtils.isEmpty(token = AppSettings.getInstance().getStringOrEmpty("FcmToken"))) {
            RingtoneCache.logDebug("Token ready");
            return;
        }

        // The listener fires after this method has returned, so the token is stored later and may
        // still be missing when startup continues.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                RingtoneCache.logValues("Get FCM Token Fail", task.getException());
            } else {
                String newToken = task.getResult();
                RingtoneCache.logDebug("FCMToken received");
                AppSettings.getInstance().putSetting("FcmToken", newToken);
            }

        });
    }

    /**
     * Loads the config with no input stream and post-processes it. processAfterSaveConfig returns
     * only false, so this also yields false whenever it returns.
     */
    private static boolean initializationApplication(MainApplication context) {
        return processAfterSaveConfig(context, loadConfiguration(context, null), null);
    }

    /**
     * Lấy danh sách bộ sưu tập (Collections) từ Server và lưu vào Cache.
     */
    public static void loadAndSaveCollection() {
        try {
            // An empty result keeps the previous cache. The list is stored through its toString
            // form, so the cached text depends on Collection.toString. A null list throws inside
            // the try and is only logged.
            List<Collection> list = RingtoneRepository.reloadCollections();
            if (!list.isEmpty()) {
                AppSettings.getInstance().putSetting("collection_cache_data", list.toString());
            }
        } catch (Exception e) {
            RingtoneCache.logError(e);
        }
    }

    /**
     * Đọc cấu hình từ chuỗi (trong Assets).
     */
    private static CommonInfo loadConfigFromString(MainApplication context, String verPath, String tag) {
        AppSettings setting = AppSettings.getInstance();
        String cntCode = setting.getCountry();
        CommonInfo result = null;
        String xmlString;

        try {
            // Reads the bundled "config_default" asset and turns "&quot;" back into quotes before
            // parsing. When the stored country is "SG", the asset is ignored and null is returned.
            InputStream input = context.getAssets().open("config_default");
            xmlString = RingtoneCache.readStreamToString(input);

            if (!xmlString.isEmpty() && !cntCode.equals("SG")) {
                // The success path is also reported through recordReloadConfigFail. With tag "min"
                // and verPath "normal", the event is "e4_get_config_failed_file_minnormal", with
                // no separator between tag and path.
                recordReloadConfigFail("_file_" + tag + verPath);
                result = saveConfiguration(xmlString.replace("&quot;", "\""));
            } else {
                recordReloadConfigFail("_file_fail_" + tag + "_" + verPath);
            }
        } catch (RuntimeException | IOException e) {
            RingtoneCache.logError(e, "getConfigXML error: ");
            // Tells runtime failures from IO failures. For example, a missing asset with tag
            // "other" and verPath "retry" logs "_file_io_other_retry".
            recordReloadConfigFail("_file_" + (e instanceof RuntimeException ? "runtime_" : "io_") + tag + "_" + verPath);
        }

        return result;
    }

    /**
     * Tải cấu hình từ nhiều nguồn khác nhau với cơ chế dự phòng (Fallback mechanism).
     * Thứ tự: Firebase RemoteConfig -> Firebase Hosting -> Cloudflare -> Thử lại RemoteConfig/mặc định...
     */
    private static synchronized CommonInfo loadConfiguration(MainApplication context, InputStream inputStream) {
        // The optional stream is only read for one line and closed; the line is discarded. The
        // caller in this file passes null.
        if (inputStream != null) {
            BufferedReader bReader = new BufferedReader(new InputStreamReader(inputStream));

            try {
                bReader.readLine();
            } catch (IOException e) {
                RingtoneCache.logError(e, "Exception");
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    RingtoneCache.logError(e, "Exception");
                }

            }
        }

        String xmlString;
        AppSettings setting = AppSettings.getInstance();
        String cntCode = setting.getCountry();

        try {
            // Each lookup runs only while the code is still "OT": stored value, then the language
            // table, then the primary API, then the backup API. For example, stored "OT" with
            // device language "de" becomes "DE" without any network call, and later selects the
            // European storage URL.
            if ("OT".equals(cntCode)) {
                cntCode = getCountryByLang();
            }

            if ("OT".equalsIgnoreCase(cntCode)) {
                cntCode = getCountryCode(ServerConfig.countryApiUrl, cntCode);
            }

            if ("OT".equalsIgnoreCase(cntCode)) {
                cntCode = getCountryCode(ServerConfig.countryApiBackupUrl, cntCode);
            }

            long countRecordTime = System.currentTimeMillis();
            // Uses the same key that getRemoteKey exposes. The retry path uses
            // RingtoneCache.getConfigCacheName instead.
            xmlString = FirebaseRemoteConfig.getInstance().getString(RingtoneCache.buildCacheName(context.getApplicationContext(), "configs"));

            // 1. Thử lấy cấu hình từ RemoteConfig
            if (validateConfig(xmlString, "fb_remote", "e4_get_config_from_fb_remote", "e4_get_config_from_fb_remote_fail", countRecordTime)) {
                return saveConfiguration(xmlString);
            }

            // 2. Thử lấy cấu hình từ Firebase Hosting
            countRecordTime = System.currentTimeMillis();
            xmlString = getInfoConfiguration(ServerConfig.hostingConfigUrl);
            if (validateConfig(xmlString, "fb_hosting", "e4_get_config_from_fb_hosting", "e4_get_config_from_fb_hosting_fail", countRecordTime)) {
                return saveConfiguration(xmlString);
            }

            // 3. Thử lấy cấu hình từ Cloudflare Storage
            countRecordTime = System.currentTimeMillis();
            xmlString = getInfoConfiguration(getURLByRegion(cntCode, ServerConfig.globalStorageConfigUrl));
            if (validateConfig(xmlString, "clflare", "e4_get_config_from_clflare", "e4_get_config_from_clflare_fail", countRecordTime)) {
                return saveConfiguration(xmlString);
            }

            // 4. Thử lấy cấu hình mặc định
            CommonInfo info = retryLoadConfig(MainApplication.getInstance(), "normal");
            if (info != null) {
                return info;
            }
        } catch (Exception e) {
            RingtoneCache.logError(e, "MainApplication");

            // 5. Thử cấu hình dự phòng lần cuối cùng nếu có lỗi
            CommonInfo infox = retryLoadConfig(MainApplication.getInstance(), "retry");
            if (infox != null) {
                return infox;
            }
        }

        // Nếu tất cả thất bại -> Trả về CommonInfo mặc định từ Settings
        Analytics.getInstance().logEvent("e4_get_config_failed_final");
        AppMetrics.getInstance().logEvent("final");
        return CommonInfo.newCommonInfo(setting);
    }

    /**
     * Xử lý hậu kỳ sau khi cấu hình đã được tải về và lưu trữ thành công.
     * Khởi tạo IAP và áp dụng cấu hình từ Server.
     */
    public static synchronized boolean processAfterSaveConfig(MainApplication context, CommonInfo commonInfox, InputStream inputStream) {
        FileOutputStream fos = null;
        String fileName;

        try {
            if (isStarted) {
                fileName = "fileName";
                File file = new File(fileName);
                fos = new FileOutputStream(file);
            }
        } catch (Exception ex) {
            RingtoneCache.logError(ex, "checkBuild Error: " + ex.getMessage());
        }

        if (fos != null) {
            try {
                fos.close();
            } catch (IOException ex) {
                RingtoneCache.logError(ex, "checkBuild Close Error: " + ex.getMessage());
            }
        }

        if (isStarted) {
            OutputStreamWriter writer = new OutputStreamWriter(System.out);

            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (inputStream != null) {
            BufferedReader bReader = new BufferedReader(new InputStreamReader(inputStream));

            try {
                bReader.readLine();
            } catch (IOException e) {
                RingtoneCache.logError(e, "Exception");
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    RingtoneCache.logError(e, "Exception");
                }

            }
        }

        AppSettings settings;
        // The method already holds the MainApplication.class monitor as a static synchronized
        // method, so this block simply re-enters the same lock.
        synchronized (MainApplication.class) {
            settings = AppSettings.getInstance();
            String cntCode = settings.loadCountry();
            String delayCountries = commonInfox.getDelayCountries();
            // Matching is a case-insensitive substring test. For example, delayCountries "VN,TH"
            // with country "th" sets the delay flag. An empty list never matches. Nothing in this
            // class clears the flag again.
            if (!delayCountries.isEmpty() && delayCountries.toLowerCase().contains(cntCode.toLowerCase())) {
                StartupTask.isDelayCountry = true;
            }

            // Full data is enabled at once only for a non-delayed country with an active server.
            // Otherwise StartupTask's 15-minute timer may enable it later, and that path does not
            // check isActiveServer.
            if (!StartupTask.isDelayCountry && !settings.getFullData() && commonInfox.isActiveServer()) {
                settings.putSetting("getfulldata", true);
            }

            // Billing is set up again with the repository variant after the plain init in
            // onCreate, then its connection is started.
            BillingManager.initWithRepository(context, RingtoneCache.appId, context.getString(R.string.app_name));
            BillingManager.getInstance().startConnectionInit();

            // Uses the same case-insensitive substring test as the delay list; a match forces the
            // "only_admob" ad style.
            if (commonInfox.getIfbCountries().toLowerCase().contains(cntCode.toLowerCase())) {
                settings.putSetting("STYLE_ADS", "only_admob");
            }

            // Settings are committed before the server URL is read back into the config, which is
            // then published through RingtoneCache.commonInfo.
            settings.commit();
            commonInfox.setServer(settings.getServerUrl());
            RingtoneCache.commonInfo = commonInfox;
            setSaleOffConfig(settings);

            try {
                int countDownload;
                if (!TextUtils.isEmpty(commonInfox.getLatestVersion())) {
                    // The expected format is "<version code>_<flag>". For example "500_required"
                    // gives remoteVersionCode 500 and a forced update. Any parse error is logged,
                    // and the previous values stay in place.
                    String[] arr = commonInfox.getLatestVersion().split("_");
                    if (arr.length > 0) {
                        countDownload = Integer.parseInt(arr[0]);
                        RingtoneCache.remoteVersionCode = countDownload;
                        RingtoneCache.forceUpdate = arr.length > 1 && arr[1].contains("required");
                    }
                }
            } catch (Exception e) {
                RingtoneCache.logError(e);
            }

            // Builds the server configuration from the accepted config, the device language and
            // the resolved country; the content requests in StartupTask run after this.
            ServerConfig.create(commonInfox, Locale.getDefault().getLanguage(), cntCode);
            return false;
        }
    }

    /**
     * Analytics gets the code with the "e4_get_config_failed" prefix; the metrics logger gets the
     * bare code.
     */
    private static void recordReloadConfigFail(String errorCode) {
        Analytics.getInstance().logEvent("e4_get_config_failed" + errorCode);
        AppMetrics.getInstance().logEvent(errorCode);
    }

    /**
     * Ghi nhận thời gian người dùng sử dụng ứng dụng để gửi lên hệ thống Analytics.
     */
    private void recordTimeUse() {
        // Runs once a minute on the main thread. The first ten runs raise the count and log it,
        // and minutes 1 to 6 also send a one-off AdjustManager event.
        if (this.recordTime < 10) {
            ++this.recordTime;
            // %s renders the integer, so minute 3 logs "e2_using_app_more_than_3m".
            String code = String.format("e2_using_app_more_than_%sm", this.recordTime);
            Analytics.getInstance().logEvent(code);
            AppMetrics.getInstance().logAppUseTime(this.recordTime);

            if (this.recordTime == 1) {
                AdjustManager.getInstance().trackEvent("ga4cmu");
            } else if (this.recordTime == 2) {
                AdjustManager.getInstance().trackEvent("67wvwg");
            } else if (this.recordTime == 3) {
                AdjustManager.getInstance().trackEvent("hr65kp");
            } else if (this.recordTime == 4) {
                AdjustManager.getInstance().trackEvent("rzjch0");
            } else if (this.recordTime == 5) {
                AdjustManager.getInstance().trackEvent("616ymg");
            } else if (this.recordTime == 6) {
                AdjustManager.getInstance().trackEvent("oc5m6u");
            }
        }

        // Rescheduling comes before the removal below on purpose. At the tenth minute, the run
        // just posted is cancelled, which stops the cycle. Reversing the two steps would keep the
        // timer running.
        this.callOrRecordUseTimeHandler(true);
        if (this.recordTime == 10) {
            this.recordTimeUserHander.removeCallbacks(this.timeUseAppRunnable);
        }
    }

    /**
     * Thử tải lại cấu hình nếu lần thử trước thất bại.
     */
    private static CommonInfo retryLoadConfig(MainApplication context, String verPath) {
        // Defaults from the XML resource make getString return a bundled value when nothing has
        // been fetched, under a different key from loadConfiguration.
        AppSettings setting = AppSettings.getInstance();
        String cntCode = setting.getCountry();
        String xmlString;
        FirebaseRemoteConfig instance = FirebaseRemoteConfig.getInstance();
        instance.setDefaults(R.xml.remote_config_defaults);
        long recordTime = System.currentTimeMillis();

        xmlString = instance.getString(RingtoneCache.getConfigCacheName(context));
        // "{}" counts as an empty config. The bundled asset is used only after a first open has
        // been recorded (FirstOpenTime > 0); otherwise this path fails with "_min_" and returns
        // null.
        if (xmlString.equals("{}")) {
            if (setting.getLong("FirstOpenTime", 0L) > 0L) {
                return loadConfigFromString(context, verPath, "min");
            }

            recordReloadConfigFail("_min_" + verPath);
            return null;
        }

        if (validateConfig(xmlString, "fb_remote", "e4_get_config_from_fb_remote_retry", "e4_get_config_from_fb_remote_fail_retry", recordTime)) {
            return saveConfiguration(xmlString);
        }

        // Escaped JSON that validateConfig rejected is unescaped and accepted here, except when
        // full data is on and the country is "SG".
        if (xmlString.contains("&quot;")) {
            if (setting.getFullData() && cntCode.equals("SG")) {
                recordReloadConfigFail("_xml_fail_" + verPath);
                return null;
            }

            recordReloadConfigFail("_xml_" + verPath);
            return saveConfiguration(xmlString.replace("&quot;", "\""));
        }

        // Non-empty text that is neither valid nor escaped is refused. Only an empty value falls
        // back to the bundled asset under tag "other".
        if (!xmlString.isEmpty()) {
            recordReloadConfigFail("_unknown_" + verPath);
            return null;
        }
        return loadConfigFromString(context, verPath, "other");
    }

    /**
     * The public entry point parses the text with no input stream to consume.
     */
    public static CommonInfo saveConfiguration(String xmlString) {
        return saveConfiguration(xmlString, null);
    }

    private static CommonInfo saveConfiguration(String xmlString, InputStream inputStream) {
        if (inputStream != null) {
            BufferedReader bReader = new BufferedReader(new InputStreamReader(inputStream));

            try {
                bReader.readLine();
            } catch (IOException e) {
                RingtoneCache.logError(e, "Exception");
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    RingtoneCache.logError(e, "Exception");
                }

            }
        }

        try {
            // The load-done flag is set before the optional fields are applied. An exception after
            // it still leaves isLoadConfigDone true while the defaults are returned. A null parse
            // result or a null commonInfo also ends in the catch.
            JsonSetting setting = new Gson().fromJson(xmlString, JsonSetting.getType());
            CommonInfo commonInfo = setting.getCommonInfo();
            ConfigHolder.writeSettings(commonInfo);
            MainApplication.getInstance().setLoadConfigDone(true);

            // Only non-empty values override the static ServerConfig fields; empty ones keep
            // whatever was set before.
            if (!TextUtils.isEmpty(commonInfo.getOriginStoragePattern())) {
                ServerConfig.originStoragePattern = commonInfo.getOriginStoragePattern();
            }

            if (!TextUtils.isEmpty(commonInfo.getUrlStorageFailed())) {
                ServerConfig.urlStorageFailed = commonInfo.getUrlStorageFailed();
            }

            if (!TextUtils.isEmpty(commonInfo.getDelayConfig())) {
                RingtoneCache.refreshDelayConfig();
            }

            if (!TextUtils.isEmpty(commonInfo.getEndpointMnt())) {
                AppSettings.getInstance().putSetting("endpoint_key", commonInfo.getEndpointMnt());
                AppMetrics.getInstance().updateEndpoint(commonInfo.getEndpointMnt());
            }

            if (commonInfo.isSupportMnt()) {
                // A JVM-wide system property, visible to any code in the process.
                System.setProperty("isSupportMnt", "true");
                AppMetrics.getInstance().enableMonitoring();
            }

            AppMetrics.getInstance().logLanguageCount(Locale.getDefault().getLanguage());
            return commonInfo;
        } catch (Exception e) {
            RingtoneCache.logError(e, "MainApplication");
            return CommonInfo.newCommonInfo(AppSettings.getInstance());
        }
    }

    /**
     * Cấu hình các chương trình khuyến mãi hoặc Noel.
     */
    private static void setSaleOffConfig(AppSettings setting) {
        // Both flags default to true when the setting is absent, and are handed to the billing
        // preferences through the singleton because this method is static.
        boolean isNoel = setting.getBoolean("is_active_chirstmas_notify", true);
        boolean isSaleOff = setting.getBoolean("is_sale_off", true);
        
        // Log để debug trạng thái
        RingtoneCache.logDebug(">>>>>>>>>>>>>>>isNoel:" + isNoel + ",isSaleOff: " + isSaleOff);
        
        BillingPreferences.getOrCreate(getInstance()).setNoel(isNoel);
        BillingPreferences.getOrCreate(getInstance()).setActiveSaleOffFromConfig(isSaleOff);
    }

    private static boolean validateConfig(String cfjson, String type, String successEvent, String failEvent, long startTime) {
        // Only unescaped JSON containing "commonInfo" is accepted. Text with "&quot;" is rejected
        // here and is unescaped only in retryLoadConfig and loadConfigFromString. Each call logs a
        // success or failure result together with the time since startTime.
        if (!cfjson.isEmpty() && cfjson.contains("commonInfo") && !cfjson.contains("&quot;")) {
            AppMetrics.getInstance().logGetConfigTime(type, 1, startTime);
            Analytics.getInstance().logEvent(successEvent);
            return true;
        } else {
            AppMetrics.getInstance().logGetConfigTime(type, 0, startTime);
            Analytics.getInstance().logEvent(failEvent);
            return false;
        }
    }

    /**
     * Each call with true queues one more run 60 seconds later, so two calls queue two runs. A
     * call with false removes every pending run of the runnable.
     */
    public void callOrRecordUseTimeHandler(boolean flag) {
        if (!flag) {
            this.recordTimeUserHander.removeCallbacks(this.timeUseAppRunnable);
        } else {
            this.recordTimeUserHander.postDelayed(this.timeUseAppRunnable, 60000L);
        }
    }

    /**
     * Enforces a 60-second gap. For example, last shown at T and checked at T+30 s gives 30000,
     * which is not greater than 60000, so the answer is false.
     */
    public boolean canShowInviteFromDetail() {
        long currentTime = System.currentTimeMillis();
        long delay = currentTime - this.lastShowInviteFromDetail;
        return delay > 60000L;
    }

    public RingtoneCache.ScreenSource getCurrFrom() {
        return this.currFrom;
    }

    @Override
    public String getCurrentToken() {
        // This and the other AppInfoProvider overrides feed the token, IAP server and user type to
        // the billing library.
        return RingtoneCache.loadSecurityToken(this);
    }

    @Override
    public String getIAPServer() {
        return AppSettings.getInstance().getIapServer();
    }

    /**
     * Same key that loadConfiguration reads from remote config.
     */
    public String getRemoteKey() {
        return RingtoneCache.buildCacheName(this, "configs");
    }

    @Override
    public UserType getUserType() {
        return RingtoneCache.classifyUser(this);
    }

    public boolean isLoadConfigDone() {
        return this.isLoadConfigDone;
    }

    /**
     * Returns isShowPopupExit unchanged, which starts true.
     */
    public boolean isNotShowPopupExit() {
        return this.isShowPopupExit;
    }

    public boolean isShowAppOpenAds() {
        return isShowAppOpenAds;
    }

    public boolean isShowDialogRate() {
        return this.isShowDialogRate;
    }

    public boolean isShowRated() {
        return this.isShowRated;
    }

    public boolean isShowRewardOrInterAd() {
        return this.isShowRewardOrInterAd;
    }

    @SuppressLint({"HardwareIds"})
    @Override
    public void onCreate() {
        super.onCreate();
        _instance = this;
        // The device's secure id plus the SDK level, e.g. "abc_sdk33_tg31" for an id "abc" on SDK
        // 33.
        MainApplication.ANDROID_ID = Settings.Secure.getString(this.getContentResolver(), "android_id") + "_sdk" + Build.VERSION.SDK_INT + "_tg31";
        // Package dots become underscores, e.g. "TPcom/3.0 com_sollelio_tiktok_collections".
        HttpLoader.userAgentPrefix = "TPcom/3.0 " + this.getPackageName().replace(".", "_");
        Analytics.init(this.getApplicationContext());
        RingtoneCache.loadServerConfig(null);
        // Must come before initFirebaseCM and StartupTask, which both read
        // AppSettings.getInstance().
        AppSettings.create(this.getApplicationContext());
        BillingManager.init(this, RingtoneCache.appId, this.getString(R.string.app_name));
        AppMetrics.getInstance();
        AppDatabase db = AppDatabase.getDatabase(this);
        this.dataManager = new DataRepository(db);
        this.compositeDisposable = new CompositeDisposable();
        AppInitializer.init();
        this.initFirebaseCM();
        RingtoneCache.loadSecurityToken(this.getApplicationContext());
        // The config load runs on the shared thread pool while onCreate continues. The steps below
        // therefore run at the same time as the config load, and an error while starting the task
        // is only logged.
        try {
            (new StartupTask(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{MainApplication.ANDROID_ID});
        } catch (Exception e) {
            RingtoneCache.logError(e, this.getClass().getName());
        }

        // Notification channels exist only from API 26. The channel is created only while
        // FirstOpenTime is not yet positive.
        if (Build.VERSION.SDK_INT >= 26) {
            Long firstOpenApp = AppSettings.getInstance().getLong("FirstOpenTime", 0L);
            if (firstOpenApp <= 0L) {
                RingtoneCache.createNotificationChannelV2(this.getApplicationContext());
            }
        }

        // The app-open-ads setting is reset to false on every process start.
        AppSettings.getInstance().putSetting("showAppOpenAds", false);
        AdjustManager.init(this);
        this.registerActivityLifecycleCallbacks(new AdjustManager.AdjustLifecycleCallbacks());
        AppSetupHelper.ensureDataFiles(getApplicationContext());
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated environments, so this shutdown does not run
        // on real devices.
        AppMetrics.getInstance().shutdown();
        super.onTerminate();
    }

    public void sendBroadcastCloseDetail() {
        // The action "CloseDetailActivity" carries the sender's simple class name,
        // "MainApplication".
        Intent intent = new Intent("CloseDetailActivity");
        intent.putExtra("SendFrom", this.getClass().getSimpleName());
        this.getApplicationContext().sendBroadcast(intent);
    }

    public void setActiveActivity(boolean state) {
        this.isActiveActivity = state;
    }

    public void setCurrFrom(RingtoneCache.ScreenSource currFrom) {
        this.currFrom = currFrom;
    }

    public void setLoadConfigDone(boolean loadConfigDone) {
        this.isLoadConfigDone = loadConfigDone;
    }

    public void setShowAppOpenAds(boolean showAppOpenAds) {
        isShowAppOpenAds = showAppOpenAds;
    }

    public void setShowDialogRate(boolean showDialogRate) {
        this.isShowDialogRate = showDialogRate;
    }

    public void setShowPopupExit(boolean showPopupExit) {
        this.isShowPopupExit = showPopupExit;
    }

    public void setShowRated(boolean showRated) {
        this.isShowRated = showRated;
    }

    public void setShowRewardOrInterAd(boolean showRewardOrIntAd) {
        this.isShowRewardOrInterAd = showRewardOrIntAd;
    }

    public void updateLastShowInviteFromDetail() {
        this.lastShowInviteFromDetail = System.currentTimeMillis();
    }

    /**
     * Tác vụ khởi tạo ngầm (Background Task) để tải dữ liệu cốt lõi của ứng dụng.
     * Đảm nhiệm việc gọi API lấy Danh sách nhạc, Bộ sưu tập, và Tải cấu hình (Config).
     */
    private static class StartupTask extends AsyncTask<String, Integer, Boolean> {

        /**
         * Written by processAfterSaveConfig on the background thread and read in onPostExecute. It
         * only ever turns true.
         */
        private static boolean isDelayCountry = false;

        /**
         * A weak reference, so the task does not hold the application strongly; both callbacks
         * bail out if it was cleared.
         */
        private final WeakReference<MainApplication> applicationRef;

        private StartupTask(MainApplication application) {
            this.applicationRef = new WeakReference<>(application);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            MainApplication application = this.applicationRef.get();
            if (application != null && application.getApplicationContext() != null) {
                // Config loading and ServerConfig creation finish first, so the content requests
                // below use the newly built server settings.
                boolean isVip = MainApplication.initializationApplication(application);
                // Content is prefetched only if an activity had flagged itself active at this
                // moment; storage restart and the collection cache reload always run.
                if (application.isActiveActivity) {
                    RingtoneRepository.getTopDownRingtones();
                    RingtoneRepository.getNewRingtones();
                    RingtoneRepository.getTrendingRingtones();
                    RingtoneRepository.getCollections();
                    RingtoneRepository.getMoreApps();
                    RingtoneRepository.getKeywords();
                }

                OriginStorageManager.getInstance().restart();
                MainApplication.loadAndSaveCollection();
                return isVip;
            } else {
                return false;
            }
        }

        /**
         * Runs on the main thread, which the CountDownTimer needs for its callbacks.
         */
        protected void onPostExecute(Boolean result) {
            MainApplication application = this.applicationRef.get();
            if (application != null && application.getApplicationContext() != null) {
                AppSettings settings = AppSettings.getInstance();
                // Checked again because processAfterSaveConfig may already have turned full data
                // on.
                if (!isDelayCountry && !settings.getFullData()) {
                    // 900000 ms is 15 minutes in total, with no-op ticks every 300000 ms (5
                    // minutes). When it finishes, full data is enabled, the server URL is
                    // refreshed, and, if an activity is active, "UpdateListView" is broadcast.
                    CountDownTimer timer = new CountDownTimer(900000L, 300000L) {
                        public void onFinish() {
                            settings.putSetting("getfulldata", true);
                            ServerConfig.getInstance().setServer(settings.getServerUrl());
                            if (application.isActiveActivity) {
                                Intent intent = new Intent("UpdateListView");
                                application.sendBroadcast(intent);
                            }

                        }

                        public void onTick(long millisUntilFinished) {
                        }
                    };

                    timer.start();
                }
            }
        }
    }
}
