// Stand-in for Firebase common ktx (see com.google.firebase.analytics.FirebaseAnalytics).
package com.google.firebase.ktx;

public final class Firebase {
    public static final Firebase INSTANCE = new Firebase();

    private Firebase() {
    }
}
