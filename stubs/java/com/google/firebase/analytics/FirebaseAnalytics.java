// Stand-in for Firebase Analytics (it needs a Firebase project's settings that the app does not
// ship): keeps each logged event in memory and in the log; nothing leaves the device.
package com.google.firebase.analytics;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseAnalytics {
    /**
     * Unlike the SDK's getInstance(Context), this needs no Context and shares one instance.
     */
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    public static FirebaseAnalytics getInstance() {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder event = new StringBuilder(name);
        if (params != null) {
            for (String key : new java.util.TreeSet<>(params.keySet())) {
                event.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        events.add(event.toString());
        Log.d("FirebaseAnalytics", event.toString());
    }

    /** The events logged so far, each as "name key=value ...". */
    public List<String> getLoggedEvents() {
        return new ArrayList<>(events);
    }
}
