package com.tp.inappbilling.utils;

import android.content.Context;
import android.provider.Settings;

import r.y.d.l_2;

public final class DeviceInfo {

    /**
     * Reads Settings.Secure.ANDROID_ID. On Android 8 and later, this value differs per app signing
     * key and per user.
     */
    public static final String getAndroidId(Context mContext) {
        l_2.e(mContext, "mContext");
        String androidId = Settings.Secure.getString(mContext.getContentResolver(), "android_id");
        l_2.d(androidId, "Settings.Secure.getStrin\u2026cure.ANDROID_ID\n        )");
        return androidId;
    }

    public static final String getDeviceName(Context context) {
        l_2.e(context, "context");
        // i.e.a.a.b.f runs with the context before d() is read.
        i.e.a.a.b.f(context);
        String deviceName = i.e.a.a.b.d();
        l_2.d(deviceName, "deviceName");
        return deviceName;
    }
}
