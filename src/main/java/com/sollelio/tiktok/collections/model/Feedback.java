/*
 * Data holder for a feedback submission: message text, email, a star rating, a type, and
 * identifiers for the device, app, country and push token. Each setter returns this, so a Feedback
 * can be filled in one chained expression. The fields are plain values with no checks.
 */
package com.sollelio.tiktok.collections.model;

public class Feedback {
    private String content;
    private String email;
    private String mobileId;
    private String deviceInfo;
    private String type;
    private String appId;
    private String country;
    /**
     * Push token, reached through getFCMToken and setFCMToken rather than a getter named after the
     * field.
     */
    private String uFCMToken;
    /**
     * Rating stored as given; no range is enforced, and it defaults to 0 when never set.
     */
    private int star;


    public String getAppId() {
        return appId;
    }

    public String getContent() {
        return content;
    }

    public String getCountry() {
        return country;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public String getEmail() {
        return email;
    }

    public String getFCMToken() {return uFCMToken;}

    public String getMobileId() {
        return mobileId;
    }

    public String getType() {
        return type;
    }

    public Feedback setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public Feedback setContent(String content) {
        this.content = content;
        return this;
    }

    public Feedback setCountry(String country) {
        this.country = country;
        return this;
    }

    public Feedback setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
        return this;
    }

    public Feedback setEmail(String email) {
        this.email = email;
        return this;
    }

    public Feedback setFCMToken(String uFCMToken) {
        this.uFCMToken = uFCMToken;
        return this;
    }

    public Feedback setMobileId(String mobileId) {
        this.mobileId = mobileId;
        return this;
    }

    public Feedback setStar(int star) {
        this.star = star;
        return this;
    }

    public Feedback setType(String type) {
        this.type = type;
        return this;
    }
}
