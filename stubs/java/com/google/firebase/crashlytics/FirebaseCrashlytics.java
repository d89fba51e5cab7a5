// Stand-in for Firebase Crashlytics (it needs a Firebase project's settings that the app does not
// ship): recorded exceptions go to the log.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    /**
     * A null error throws here; Crashlytics instead ignores it with a warning.
     */
    public void recordException(Throwable error) {
        Log.e("FirebaseCrashlytics", String.valueOf(error.getMessage()), error);
    }
}
