package com.tp.inappbilling;

import android.app.Application;

import com.tp.inappbilling.utils.AppInfoProvider;
import com.tp.inappbilling.utils.UserType;

import java.lang.reflect.Field;

/**
 * The host application as the billing module sees it: an AppInfoProvider whose IAP server is the
 * stand-in server. Also resets the module's process-wide singletons, which outlive one test.
 */
public class BillingTestApp extends Application implements AppInfoProvider {
    /**
     * Each test sets this before BillingManager.init. It is static because the module reads it
     * through the application object, not from the test.
     */
    public static String iapServer;

    @Override
    public String getCurrentToken() {
        return "test-token";
    }

    @Override
    public UserType getUserType() {
        return UserType.DT01;
    }

    @Override
    public String getIAPServer() {
        return iapServer;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A device has an ANDROID_ID; Robolectric's settings start without one.
        android.provider.Settings.Secure.putString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /**
     * Clears each singleton by reflection, so the next getInstance or init builds a fresh one for
     * the current test. The class and field names must match exactly, or every test fails here.
     */
    public static void resetBillingModule() throws Exception {
        for (String[] field : new String[][]{
                {"com.tp.inappbilling.billing.BillingManager", "instance"},
                {"com.tp.inappbilling.network.ApiClient", "instance"},
                {"com.tp.inappbilling.room.BillingDatabase", "INSTANCE"},
                {"com.tp.inappbilling.prefs.BillingPreferences", "instance"},
                {"com.tp.inappbilling.adjust.AdjustManager", "instance"}}) {
            Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            // The field is static, so null is passed as the target.
            f.set(null, null);
        }
        // Google sign-in keeps the last account in a process-wide cache.
        com.google.android.gms.auth.api.signin.internal.zzp.zzd(org.robolectric.RuntimeEnvironment.getApplication()).clear();
    }
}
