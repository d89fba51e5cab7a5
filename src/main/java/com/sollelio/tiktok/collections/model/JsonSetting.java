/*
 * Top-level shape of a settings JSON document: one CommonInfo plus a list of Settings. getType
 * gives Gson the Type needed to decode the generic list field.
 */
package com.sollelio.tiktok.collections.model;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class JsonSetting {
    private CommonInfo commonInfo;
    /**
     * The capitalized field name means Gson's default naming reads it from a JSON key spelled
     * ServerInfo, not serverInfo.
     */
    private List<Settings> ServerInfo;

    public static Type getType() {
        return new TypeToken<JsonSetting>() {}.getType();
    }

    public CommonInfo getCommonInfo() {
        return commonInfo;
    }

    public List<Settings> getServerInfo() {
        return ServerInfo;
    }

    public void setCommonInfo(CommonInfo commonInfo) {
        this.commonInfo = commonInfo;
    }

    public void setServerInfo(List<Settings> serverInfo) {
        ServerInfo = serverInfo;
    }
}
