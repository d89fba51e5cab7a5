package com.sollelio.tiktok.collections.o0;

import com.sollelio.tiktok.collections.model.CommonInfo;
import com.sollelio.tiktok.collections.settings.AppSettings;

/**
 * Copies one server config into AppSettings under fixed key names. The key strings are what gets
 * stored, so renaming one leaves any earlier value under the old name.
 */
public class ConfigHolder {
    public static void writeSettings(CommonInfo settings) {
        AppSettings appSettings = AppSettings.getInstance();
        appSettings.put("setting_server", settings.getServer());
        appSettings.put("setting_storage", settings.getStorage());
        appSettings.put("ha_org_storage_key", settings.getHaOrgStorage());
        appSettings.put("notify_domain", settings.getServerNtf());
        appSettings.put("setting_domain_ntf_v2", settings.getServerNtfV2());
        appSettings.put("await_send", settings.getAwaitSend());
        appSettings.put("max_listen", settings.getMaxListen());
        appSettings.put("ad_count", settings.getAdCount());
        appSettings.put("reward_count", settings.getRewardCount());
        appSettings.put("native_ad_count", settings.getNativeAdCount());
        appSettings.put("STYLE_ADS", settings.getTypeAds());
        appSettings.put("supportNative", settings.isSupportNative());
        appSettings.put("supportInter", settings.isSupportInter());
        appSettings.put("support_app_lovin", settings.isSupportApplovin());
        appSettings.put("support_app_lovin_inter", settings.isSupportApplovinInter());
        appSettings.put("support_adaptive_banner", settings.isSupportAdaptiveBanner());
        appSettings.put("supportIronsrc", settings.isSupportIronsrc());
        appSettings.put("waitingShowNextInter", settings.getWaitingShowInter());
        appSettings.put("log_play", settings.isLogPlay());
        appSettings.put("play_handler", settings.isPlayHandler());
        appSettings.put("keep_screen_on", settings.isKeepScreenOn());
        appSettings.put("supportOpenWeb", settings.getSupportOpenWeb());
        appSettings.put("coordinator", settings.isCoordinator());
        appSettings.put("inter_unit_id", settings.getInterUnitId());
        appSettings.put("fixedKeywordNum", settings.getFixedKeywordNum());

        appSettings.put("scenario_notify", settings.getScenarioNotify());

        appSettings.put("delay_config_key", settings.getDelayConfig());

        appSettings.put("supportAppOpenAds", settings.isSupportAppOpenAds());
        appSettings.put("supportOpenAdsSplash", settings.isSupportOpenAdsSplash());
        appSettings.put("waitingFirstOpen", settings.getWaitingFirstOpen());

        appSettings.put("ha_servers_key", settings.getHaServers());

        //Christmas notify
        appSettings.put("is_active_chirstmas_notify", settings.getActiveChristmasNotify());

        appSettings.put("is_sale_off", settings.getSaleOff());
        // This runs only after every put above, so it sees the complete new set of values.
        appSettings.reset();
    }
}
