package com.tp.inappbilling.model;

import com.google.gson.annotations.SerializedName;

import r.y.d.l_2;

/**
 * Request body; the serialized names must match the server's field names.
 */
public final class RegisterSubsRequest {
    @SerializedName("token")
    private String token;
    @SerializedName("appId")
    private String appId;
    @SerializedName("mobileId")
    private String mobileId;
    @SerializedName("purchaseToken")
    private String purchaseToken;
    @SerializedName("packageName")
    private String packageName;
    @SerializedName("sku")
    private String sku;
    @SerializedName("email")
    private String email;
    
    /**
     * Every field but email must be non-null; email may be null and Gson then omits it by default.
     */
    public RegisterSubsRequest(String token, String appId, String mobileId, String purchaseToken, String packageName, String sku, String email) {
        l_2.e(token, "token");
        l_2.e(appId, "appId");
        l_2.e(mobileId, "mobileId");
        l_2.e(purchaseToken, "purchaseToken");
        l_2.e(packageName, "packageName");
        l_2.e(sku, "sku");
        this.token = token;
        this.appId = appId;
        this.mobileId = mobileId;
        this.purchaseToken = purchaseToken;
        this.packageName = packageName;
        this.sku = sku;
        this.email = email;
    }
    
    public final String getAppId() {
        return this.appId;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof RegisterSubsRequest) {
                RegisterSubsRequest registerSubsRequest = (RegisterSubsRequest) o;
                if (l_2.a(this.token, registerSubsRequest.token) && l_2.a(this.appId, registerSubsRequest.appId) && l_2.a(this.mobileId, registerSubsRequest.mobileId) && l_2.a(this.purchaseToken, registerSubsRequest.purchaseToken) && l_2.a(this.packageName, registerSubsRequest.packageName) && l_2.a(this.sku, registerSubsRequest.sku) && l_2.a(this.email, registerSubsRequest.email)) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }
    
    /**
     * Same 31-fold as equals covers, with a null email counting 0.
     */
    @Override
    public int hashCode() {
        String str = this.token;
        int hashCode = 0;
        int hashCode2 = (str != null ? str.hashCode() : 0) * 31;
        String str2 = this.appId;
        int hashCode3 = (hashCode2 + (str2 != null ? str2.hashCode() : 0)) * 31;
        String str3 = this.mobileId;
        int hashCode4 = (hashCode3 + (str3 != null ? str3.hashCode() : 0)) * 31;
        String str4 = this.purchaseToken;
        int hashCode5 = (hashCode4 + (str4 != null ? str4.hashCode() : 0)) * 31;
        String str5 = this.packageName;
        int hashCode6 = (hashCode5 + (str5 != null ? str5.hashCode() : 0)) * 31;
        String str6 = this.sku;
        int hashCode7 = (hashCode6 + (str6 != null ? str6.hashCode() : 0)) * 31;
        String str7 = this.email;
        if (str7 != null) {
            hashCode = str7.hashCode();
        }
        return hashCode7 + hashCode;
    }
    
    /**
     * Prints the token and purchase token in full, so the text should not go to shared logs.
     */
    @Override
    public String toString() {
        return "RegisterSubsRequest(token=" + this.token + ", appId=" + this.appId + ", mobileId=" + this.mobileId + ", purchaseToken=" + this.purchaseToken + ", packageName=" + this.packageName + ", sku=" + this.sku + ", email=" + this.email + ")";
    }
}
