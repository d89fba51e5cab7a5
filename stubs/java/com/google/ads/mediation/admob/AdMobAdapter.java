// Stand-in for Google Mobile Ads (no served version fits): the AdMob network adapter, named only as
// the key of a request's extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
