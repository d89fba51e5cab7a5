// Stand-in for Google Mobile Ads (no served version fits): where a loaded ad came from.
package com.google.android.gms.ads;

public final class ResponseInfo {
    public String getMediationAdapterClassName() {
        return null;
    }
}
