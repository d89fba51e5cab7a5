/*
 * Data holder for a ringtone request: title, singer, contact email, language, device and app ids,
 * and push token. Each setter returns this, so a request can be filled in one chained expression.
 */
package com.sollelio.tiktok.collections.model;

public class RequestRing {
    private String email;
    private String title;

    /**
     * Language string stored as given; no format is enforced here.
     */
    private String lang;
    private String mobileId;
    private String singer;
    /**
     * Stays "new" unless setType replaces it.
     */
    private String type = "new";
    private String appId;
    /**
     * Push token, reached through getFCMToken and setFCMToken.
     */
    private String uFCMToken;

    public String getAppId() {
        return appId;
    }

    public String getEmail() {
        return email;
    }

    public String getFCMToken() {return uFCMToken;}

    public String getLang() {
        return lang;
    }

    public String getMobileId() {
        return mobileId;
    }

    public String getSinger() {
        return singer;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public RequestRing setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public RequestRing setEmail(String email) {
        this.email = email;
        return this;
    }

    public RequestRing setFCMToken(String uFCMToken) {
        this.uFCMToken = uFCMToken;
        return this;
    }

    public RequestRing setLang(String lang) {
        this.lang = lang;
        return this;
    }

    public RequestRing setMobileId(String mobileId) {
        this.mobileId = mobileId;
        return this;
    }

    public RequestRing setSinger(String singer) {
        this.singer = singer;
        return this;
    }

    public RequestRing setTitle(String title) {
        this.title = title;
        return this;
    }

    public RequestRing setType(String type) {
        this.type = type;
        return this;
    }
}
