/*
 * Holds the settings for the more-apps dialog in one process-wide object that getInstance creates
 * on first use and returns from then on. Callers fill in the activity and the three URLs through
 * the setters. Each getter returns null until its setter has run.
 */
package org.pelvoria.apprater.model;

import android.app.Activity;
import android.content.Context;

/**
 * Where the more-apps dialog runs and what it loads: the app list, the icons and the click ping.
 */
public class RaterConfig {
    /**
     * Both color getters return this 0 whatever else has been set.
     */
    public static final int NO_COLOR = 0;

    private static RaterConfig instance;

    private Activity activity;
    private String appsUrl;
    private String pingUrlFormat;
    private String iconBaseUrl;
    private String raterInfo;

    /**
     * Synchronized, so two threads making the first call together still get one shared object. The
     * setters and getters are not synchronized.
     */
    public static synchronized RaterConfig getInstance() {
        if (instance == null) {
            instance = new RaterConfig();
        }
        return instance;
    }

    public void setContext(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * The same object as getActivity, typed as a Context.
     */
    public Context getContext() {
        return activity;
    }

    public String getAppsUrl() {
        return appsUrl;
    }

    public void setAppsUrl(String appsUrl) {
        this.appsUrl = appsUrl;
    }

    /** A format with one %s, the clicked app's id. */
    public String getPingUrlFormat() {
        return pingUrlFormat;
    }

    public void setPingUrlFormat(String pingUrlFormat) {
        this.pingUrlFormat = pingUrlFormat;
    }

    public String getIconBaseUrl() {
        return iconBaseUrl;
    }

    public void setIconBaseUrl(String iconBaseUrl) {
        this.iconBaseUrl = iconBaseUrl;
    }

    public void setRaterInfo(String raterInfo) {
        this.raterInfo = raterInfo;
    }

    public int getTitleColor() {
        return NO_COLOR;
    }

    public int getBodyColor() {
        return NO_COLOR;
    }
}
