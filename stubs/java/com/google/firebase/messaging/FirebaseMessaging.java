// Stand-in for Firebase Cloud Messaging (it needs a Firebase project's settings that the app does
// not ship): no messages arrive, and no token can be had, so the token task fails.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private boolean autoInit;

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /**
     * Only stored. Unlike FCM, enabling it generates no token.
     */
    public void setAutoInitEnabled(boolean enabled) {
        autoInit = enabled;
    }

    public Task<String> getToken() {
        return Tasks.forException(new IOException("No Firebase project is configured"));
    }
}
