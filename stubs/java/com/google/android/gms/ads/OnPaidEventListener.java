// Stand-in for Google Mobile Ads (no served version fits): revenue events.
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
