/*
 * Carries four identifying strings for the sign-in and fetch bodies, named in JSON by each
 * @SerializedName. The constructor stores its arguments unchecked and there are no getters, so the
 * values leave the object only through Gson, equals, hashCode and toString. Equality and hashing
 * cover all four fields in one order, with nulls equal only to nulls.
 */
package com.tp.inappbilling.subscription.login;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Request body for /signin and /getsubcription.*/
public final class SignInRequest {
    @SerializedName("appId")
    private String appId;
    @SerializedName("mobileId")
    private String mobileId;
    @SerializedName("email")
    private String email;
    @SerializedName("packageName")
    private String packageName;

    /**
     * The parameter appid is stored in the field appId, sent as "appId".
     */
    public SignInRequest(String appid, String mobileId, String email, String packageName) {
        this.appId = appid;
        this.mobileId = mobileId;
        this.email = email;
        this.packageName = packageName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SignInRequest)) {
            return false;
        }
        SignInRequest other = (SignInRequest) o;
        return Objects.equals(appId, other.appId) && Objects.equals(mobileId, other.mobileId)
                && Objects.equals(email, other.email) && Objects.equals(packageName, other.packageName);
    }

    @Override
    public int hashCode() {
        // Same 31-multiplier fold as equals' field order; all four null gives 0.
        int result = Objects.hashCode(appId);
        result = result * 31 + Objects.hashCode(mobileId);
        result = result * 31 + Objects.hashCode(email);
        result = result * 31 + Objects.hashCode(packageName);
        return result;
    }

    @Override
    public String toString() {
        // Includes the email, so logging this string writes it in plain text.
        return "LoginPayload(appid=" + appId + ", mobileId=" + mobileId + ", email=" + email + ", packageName="
                + packageName + ")";
    }
}
