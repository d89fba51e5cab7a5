// Stand-in for Google Mobile Ads (no served version fits): a native ad's media.
package com.google.android.gms.ads;

public interface MediaContent {
    VideoController getVideoController();
}
