/*
 * Sends in-app billing events to Firebase Analytics. Each event goes through logEvent, which
 * starts a parameter bundle with value set to 1 and lets an optional block add more parameters. It
 * then writes every key and value to the debug log and logs the event. The track methods fill the
 * block with an error code or with API timing data. One shared instance is created on first use
 * through Companion.getInstance.
 */
package com.tp.inappbilling.utils;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Set;

import com.google.firebase.analytics.ktx.AnalyticsKt;
import com.google.firebase.analytics.ktx.ParametersBuilder;
import com.google.firebase.ktx.Firebase;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import timber.log.Timber;

public final class FirebaseAnalyticsHelper {

    /**
     * Backing accessors for the shared instance used by Companion.getInstance; setInstance can
     * replace it.
     */
    public static final FirebaseAnalyticsHelper getInstance() {
        return instance;
    }

    public static final void setInstance(FirebaseAnalyticsHelper helper) {
        instance = helper;
    }

    public final void trackConnectFailure() {
        // Mask 2 marks the block as omitted, so the event carries only the value parameter.
        logEventDefault(this, "e0_iap_connect_billing_client_failure", null, 2, null);
    }

    public final void trackBuyFailure(final Integer error) {
        Function1<ParametersBuilder, Unit> block = new Function1<ParametersBuilder, Unit>() {
            @Override
            public Unit invoke(ParametersBuilder it) {
                // The int and long branches widen to long, so the long overload of param is used;
                // a null error is sent as 0.
                it.param("error_code", error != null ? error.intValue() : 0L);
                return Unit.INSTANCE;
            }
        };
        logEvent("e0_iap_buy_failure", block);
    }

    public final void trackAckFailure(final Integer error) {
        Function1<ParametersBuilder, Unit> block = new Function1<ParametersBuilder, Unit>() {
            @Override
            public Unit invoke(ParametersBuilder it) {
                // Same parameter rule as trackBuyFailure, under its own event name.
                it.param("error_code", error != null ? error.intValue() : 0L);
                return Unit.INSTANCE;
            }
        };
        logEvent("e0_iap_ack_failure", block);
    }

    public final void trackApiLoadTime(String api, final long time, final String host) {
        if (api != null) {
            final String apiType;
            // A null or unknown api logs nothing.
            switch (api) {
                // Only these three api names map to an api_type. For example, purchase is sent as
                // Purchase, together with the given time and host.
                case "getsubcription":
                    apiType = "GetVipInfo";
                    break;
                case "purchase":
                    apiType = "Purchase";
                    break;
                case "signin":
                    apiType = "Login";
                    break;
                default:
                    return;
            }

            this.logEvent("e0_iap_time_load_api", new Function1<ParametersBuilder, Unit>() {
                @Override
                public Unit invoke(ParametersBuilder it) {
                    it.param("api_type", apiType);
                    it.param("time", time);
                    it.param("domain", host);
                    return Unit.INSTANCE;
                }
            });
        }
    }

    public final void logEvent(String eventName, Function1<? super ParametersBuilder, Unit> block) {

        FirebaseAnalytics analytics = AnalyticsKt.getAnalytics(Firebase.INSTANCE);
        final ParametersBuilder builder = new ParametersBuilder();
        // Set before the block runs, so a block that also sets value overwrites it.
        builder.param("value", 1L);
        if (block != null) {
            block.invoke(builder);
        }

        Set<String> keys = builder.getBundle().keySet();
        // Logs every parameter as key=value
        Timber.d("IAPFirebase: " + eventName + " " + CollectionsKt.joinToString(keys, ", ", "", "", -1, "...", new Function1<String, CharSequence>() {
            @Override
            public CharSequence invoke(String key) {
                return key + "=" + builder.getBundle().get(key);
            }
        }));
        analytics.logEvent(eventName, builder.getBundle());
    }

    /**
     * Follows the Kotlin default-argument pattern: when bit 2 of mask is set, the block argument
     * is discarded. The last parameter is ignored.
     */
    public static void logEventDefault(FirebaseAnalyticsHelper helper, String eventName, Function1 block, int mask, Object unused) {
        if ((mask & 2) != 0) {
            block = null;
        }

        helper.logEvent(eventName, block);
    }

    public FirebaseAnalyticsHelper() {
    }

    private static FirebaseAnalyticsHelper instance;
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        public final FirebaseAnalyticsHelper getInstance() {
            // Created on the first call and reused after that.
            if (FirebaseAnalyticsHelper.getInstance() == null) {
                FirebaseAnalyticsHelper.setInstance(new FirebaseAnalyticsHelper());
            }

            return FirebaseAnalyticsHelper.getInstance();
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
