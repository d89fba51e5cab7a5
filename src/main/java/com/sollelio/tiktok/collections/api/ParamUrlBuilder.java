/*
 * Builds a URL from a format whose first placeholder takes a caller-supplied value. build() fills
 * the stored format with that value, then the singleton's language_country, the device id and a
 * security token, and puts the singleton's server in front.
 */
package com.sollelio.tiktok.collections.api;

import com.sollelio.tiktok.collections.MainApplication;
import com.sollelio.tiktok.collections.core.RingtoneCache;

class ParamUrlBuilder extends ServerConfig.ParamUrl {

    final ServerConfig serverConfig;

    final String value;
    ParamUrlBuilder(ServerConfig serverConfig, String basePath, String pathValue) {
        serverConfig.super(basePath);
        this.serverConfig = serverConfig;
        this.value = pathValue;
    }

    @Override
    public String build() {
        ServerConfig config = ServerConfig.getInstance();
        return config.server + String.format(path,
                value,
                config.langCountry,
                MainApplication.ANDROID_ID,
                RingtoneCache.loadSecurityToken(serverConfig.getContext()));

    }
}
