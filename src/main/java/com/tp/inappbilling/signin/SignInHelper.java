package com.tp.inappbilling.signin;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;

/**
 * Base of a sign-in helper bound to one activity: the activity (held weakly) and the callback it
 * reports to. init() builds the client, signIn() starts the flow, signOut() signs the account out;
 * release() drops the activity and the callback.
 */
public abstract class SignInHelper {
    private WeakReference<AppCompatActivity> activity;
    private SignInCallback callback;

    /**
     * The activity is held weakly, so this helper does not keep it alive; getActivity() returns
     * null once it is collected.
     */
    public SignInHelper(AppCompatActivity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public AppCompatActivity getActivity() {
        // Null both after release(), which clears the reference, and once the weakly held activity
        // has been collected.
        return activity == null ? null : activity.get();
    }

    public SignInCallback getCallback() {
        return callback;
    }

    public abstract void buildClient();

    public abstract void launchSignIn();

    public abstract void signOutAccount();

    public void setCallback(SignInCallback callback) {
        this.callback = callback;
    }

    public void init() {
        buildClient();
    }

    public void signIn() {
        launchSignIn();
    }

    public void signOut() {
        signOutAccount();
    }

    public void release() {
        callback = null;
        activity = null;
    }
}
