/*
 * Keeps the app's language and country in two static fields. getLocale formats them as one string,
 * and setLocale applies them to the JVM default and the application's resources.
 */
package com.sollelio.tiktok.collections.model;

import android.content.res.Configuration;

import com.sollelio.tiktok.collections.MainApplication;

import java.util.Locale;

public class MyLocale {
    public static String country = "OT";
    public static String language = "en";

    public static String getLocale() {
        // Language "en" with country "vn" gives "en_VN".
        return language + "_" + country.toUpperCase();
    }

    public static void setLocale() {
        // The default country "OT" is replaced by US when building the Locale; any other value is
        // used as stored.
        Locale locale = new Locale(language, "OT".equals(country) ? "US" : country);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Passing null metrics keeps the current display metrics and changes only the
        // configuration of the application's resources.
        MainApplication.getInstance().getApplicationContext().getResources().updateConfiguration(config, null);
    }
}
