// Stand-in for Firebase Analytics ktx (see FirebaseAnalytics): builds an event's parameters.
package com.google.firebase.analytics.ktx;

import android.os.Bundle;

public class ParametersBuilder {
    private final Bundle bundle = new Bundle();

    public Bundle getBundle() {
        return bundle;
    }

    public void param(String key, long value) {
        bundle.putLong(key, value);
    }

    public void param(String key, String value) {
        bundle.putString(key, value);
    }
}
