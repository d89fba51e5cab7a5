/*
 * Extends the Play Services campaign receiver. The parent handles each broadcast first. For the
 * install-referrer action it sends a "CampaignTracking" analytics event carrying the referrer, or
 * "direct" when the referrer is absent. Analytics is initialised first if needed, and any error is
 * logged.
 */
package com.sollelio.tiktok.collections.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sollelio.tiktok.collections.analytics.Analytics;
import com.sollelio.tiktok.collections.core.RingtoneCache;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class TPCampaignTrackingReceiver extends CampaignTrackingReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (action != null && TextUtils.equals(action, "com.android.vending.INSTALL_REFERRER")) {
            try {
                String referrer = intent.getStringExtra("referrer");

                if (Analytics.getInstance() == null) {
                    Analytics.init(context);
                }

                Analytics.getInstance().sendEvent("CampaignTracking", "Installed", referrer != null ? referrer : "direct", 1);
            } catch (Exception e) {
                RingtoneCache.logError(e);
            }
        }
    }
}
