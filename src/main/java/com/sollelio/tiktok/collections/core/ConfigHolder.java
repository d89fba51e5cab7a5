/*
 * Copies a CommonInfo configuration into AppSettings, one putSetting call per field under a fixed
 * string key, and then calls reset on the settings object. The string literals are the keys under
 * which the values are stored, so changing a literal here stores that value under a different key.
 * All values are written in one pass with no conditions between them.
 */
package com.sollelio.tiktok.collections.core;

import com.sollelio.tiktok.collections.model.CommonInfo;
import com.sollelio.tiktok.collections.settings.AppSettings;

public class ConfigHolder {
    /**
     * There is no null check on settings; a null argument throws on the first getter, before any
     * value is stored.
     */
    public static void writeSettings(CommonInfo settings) {
        AppSettings appSettings = AppSettings.getInstance();
        // Keys mix snake_case, camelCase and upper case; each is stored exactly as written, so a
        // reader must use the identical string.
        appSettings.putSetting("setting_server", settings.getServer());
        appSettings.putSetting("setting_storage", settings.getStorage());
        appSettings.putSetting("ha_org_storage_key", settings.getHaOrgStorage());
        appSettings.putSetting("notify_domain", settings.getServerNtf());
        appSettings.putSetting("setting_domain_ntf_v2", settings.getServerNtfV2());
        appSettings.putSetting("await_send", settings.getAwaitSend());
        appSettings.putSetting("max_listen", settings.getMaxListen());
        appSettings.putSetting("ad_count", settings.getAdCount());
        appSettings.putSetting("reward_count", settings.getRewardCount());
        appSettings.putSetting("native_ad_count", settings.getNativeAdCount());
        appSettings.putSetting("STYLE_ADS", settings.getTypeAds());
        appSettings.putSetting("supportNative", settings.isSupportNative());
        appSettings.putSetting("supportInter", settings.isSupportInter());
        appSettings.putSetting("support_app_lovin", settings.isSupportApplovin());
        appSettings.putSetting("support_app_lovin_inter", settings.isSupportApplovinInter());
        appSettings.putSetting("support_adaptive_banner", settings.isSupportAdaptiveBanner());
        appSettings.putSetting("supportIronsrc", settings.isSupportIronsrc());
        appSettings.putSetting("waitingShowNextInter", settings.getWaitingShowInter());
        appSettings.putSetting("log_play", settings.isLogPlay());
        appSettings.putSetting("play_handler", settings.isPlayHandler());
        appSettings.putSetting("keep_screen_on", settings.isKeepScreenOn());
        appSettings.putSetting("supportOpenWeb", settings.getSupportOpenWeb());
        appSettings.putSetting("coordinator", settings.isCoordinator());
        appSettings.putSetting("inter_unit_id", settings.getInterUnitId());
        appSettings.putSetting("fixedKeywordNum", settings.getFixedKeywordNum());

        appSettings.putSetting("scenario_notify", settings.getScenarioNotify());

        appSettings.putSetting("delay_config_key", settings.getDelayConfig());

        appSettings.putSetting("supportAppOpenAds", settings.isSupportAppOpenAds());
        appSettings.putSetting("supportOpenAdsSplash", settings.isSupportOpenAdsSplash());
        appSettings.putSetting("waitingFirstOpen", settings.getWaitingFirstOpen());

        appSettings.putSetting("ha_servers_key", settings.getHaServers());

        //Christmas notify
        appSettings.putSetting("is_active_chirstmas_notify", settings.getActiveChristmasNotify());

        appSettings.putSetting("is_sale_off", settings.getSaleOff());
        // Called last, after every putSetting, so no write in this method happens after it.
        appSettings.reset();
    }
}
