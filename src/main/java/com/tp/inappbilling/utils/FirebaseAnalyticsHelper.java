package com.tp.inappbilling.utils;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Set;

import r.s_2;
import r.t.k_2;
import r.y.c.l_2;

public final class FirebaseAnalyticsHelper {

    public static final FirebaseAnalyticsHelper getInstance() {
        return instance;
    }

    public static final void setInstance(FirebaseAnalyticsHelper helper) {
        instance = helper;
    }

    public final void trackConnectFailure() {
        // Mask bit 2 drops the block, so the event carries only the default "value" parameter.
        logEventDefault(this, "e0_iap_connect_billing_client_failure", (l_2)null, 2, (Object)null);
    }

    public final void trackBuyFailure(final Integer error) {
        l_2<com.google.firebase.analytics.ktx.b, s_2> block = new l_2<com.google.firebase.analytics.ktx.b, s_2>() {
            @Override
            public s_2 invoke(com.google.firebase.analytics.ktx.b it) {
                r.y.d.l_2.e(it, "it");
                // A null error is logged as 0.
                it.b("error_code", error != null ? error.intValue() : 0L);
                return s_2.a;
            }
        };
        logEvent("e0_iap_buy_failure", block);
    }

    public final void trackAckFailure(final Integer error) {
        l_2<com.google.firebase.analytics.ktx.b, s_2> block = new l_2<com.google.firebase.analytics.ktx.b, s_2>() {
            @Override
            public s_2 invoke(com.google.firebase.analytics.ktx.b it) {
                r.y.d.l_2.e(it, "it");
                it.b("error_code", error != null ? error.intValue() : 0L);
                return s_2.a;
            }
        };
        logEvent("e0_iap_ack_failure", block);
    }

    public final void trackApiLoadTime(String api, final long time, final String host) {
        r.y.d.l_2.e(host, "host");
        if (api != null) {
            final String apiType;
            // Each hashCode match is confirmed with equals. A null or unknown api logs nothing.
            switch(api.hashCode()) {
                case 890523412:
                    if (!api.equals("getsubcription")) {
                        return;
                    }

                    apiType = "GetVipInfo";
                    break;
                case 1743324417:
                    if (!api.equals("purchase")) {
                        return;
                    }

                    apiType = "Purchase";
                    break;
                case -902467678:
                    if (!api.equals("signin")) {
                        return;
                    }

                    apiType = "Login";
                    break;
                default:
                    return;
            }

            this.logEvent("e0_iap_time_load_api", new l_2<com.google.firebase.analytics.ktx.b, s_2>() {
                @Override
                public s_2 invoke(com.google.firebase.analytics.ktx.b it) {
                    r.y.d.l_2.e(it, "it");
                    it.c("api_type", apiType);
                    it.b("time", time);
                    it.c("domain", host);
                    return s_2.a;
                }
            });
        }
    }

    public final void logEvent(String eventName, l_2<? super com.google.firebase.analytics.ktx.b, s_2> block) {
        r.y.d.l_2.e(eventName, "eventName");

        FirebaseAnalytics analytics = com.google.firebase.analytics.ktx.a.b(com.google.firebase.ktx.a.a);
        final com.google.firebase.analytics.ktx.b builder = new com.google.firebase.analytics.ktx.b();
        // Every event gets value=1, set before the caller's block runs.
        builder.b("value", 1L);
        if (block != null) {
            block.invoke(builder);
        }

        Set<String> keys = builder.a().keySet();
        r.y.d.l_2.d(keys, "this.bundle.keySet()");
        // Logs every parameter as key=value
        w.a.a.a("IAPFirebase: " + eventName + " " + k_2.B(keys, null, null, null, 0, null, new l_2<String, CharSequence>() {
            @Override
            public CharSequence invoke(String key) {
                return key + "=" + builder.a().get(key);
            }
        }, 31, null));
        analytics.a(eventName, builder.a());
    }

    public static void logEventDefault(FirebaseAnalyticsHelper helper, String eventName, l_2 block, int mask, Object unused) {
        // Bit 2 in mask discards the given block and logs with no extra parameters.
        if ((mask & 2) != 0) {
            block = (l_2)null;
        }

        helper.logEvent(eventName, (l_2)block);
    }

    public FirebaseAnalyticsHelper() {
    }

    private static FirebaseAnalyticsHelper instance;
    public static final Companion Companion = new Companion((r.y.d.g_2)null);

    public static final class Companion {
        /**
         * Creates the helper on the first call and returns the same one afterwards, unless
         * setInstance replaces it.
         */
        public final FirebaseAnalyticsHelper getInstance() {
            if (FirebaseAnalyticsHelper.getInstance() == null) {
                FirebaseAnalyticsHelper.setInstance(new FirebaseAnalyticsHelper());
            }

            return FirebaseAnalyticsHelper.getInstance();
        }

        private Companion() {
        }

        public Companion(r.y.d.g_2 marker) {
            this();
        }
    }
}
