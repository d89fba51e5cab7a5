/*
 * Wraps Firebase Analytics behind a lazily created singleton. Most logging methods end in
 * firebase.logEvent with a Bundle whose long "value" carries the count. The aliases track,
 * countEvent, logValueEvent and sendEvent differ only in event name and extra string parameters.
 * logScreen sends only the screen name. init and getInstance are synchronized, so concurrent first
 * calls still create a single instance.
 */
package com.sollelio.tiktok.collections.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The app's events to Firebase Analytics: every event carries value=1 unless a count or value is
 * given.
 */
public final class Analytics {
    private static Analytics instance;
    private final FirebaseAnalytics firebase;

    private Analytics(Context context) {
        firebase = FirebaseAnalytics.getInstance();
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new Analytics(context);
        }
    }

    public static synchronized Analytics getInstance() {
        if (instance == null) {
            // Callers need not run init first; the instance is then built with a null context,
            // which the constructor does not read.
            instance = new Analytics(null);
        }
        return instance;
    }

    public void logEvent(String name) {
        logEventWithCount(name, 1);
    }

    public void track(String name) {
        logEvent(name);
    }

    public void logEventWithCount(String name, int count) {
        Bundle params = new Bundle();
        // Stored as a long, so an int count of 3 arrives as value=3.
        params.putLong("value", count);
        firebase.logEvent(name, params);
    }

    public void countEvent(String name, int count) {
        logEventWithCount(name, count);
    }

    public void logValueEvent(String name, int value) {
        logEventWithCount(name, value);
    }

    public void logEventWithParams(String name, String key, String value, int count) {
        Bundle params = new Bundle();
        params.putString(key, value);
        params.putLong("value", count);
        firebase.logEvent(name, params);
    }

    public void sendEvent(String category, String action, String label, int value) {
        // Joins category and action into one event name: ("player", "play", "home", 2) logs event
        // "player_play" with label="home" and value=2.
        logEventWithParams(category + "_" + action, "label", label, value);
    }

    public void logDownloadEvent(String type, String source, String ringtoneId, int count) {
        Bundle params = new Bundle();
        params.putString("type", type);
        params.putString("source", source);
        params.putString("ringtone_id", ringtoneId);
        params.putLong("value", count);
        // The type also goes into the event name, so type "ringtone" logs "e2_download_ringtone"
        // and sends type as a parameter as well.
        firebase.logEvent("e2_download_" + type, params);
    }

    public void logScreen(Activity activity, String screen) {
        Bundle params = new Bundle();
        params.putString("screen_name", screen);
        // The activity argument is not read; only the screen name goes with the event.
        firebase.logEvent("screen_view", params);
    }
}
