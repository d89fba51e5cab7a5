package com.tp.inappbilling.utils;

import android.content.Context;
import android.provider.Settings;

import com.jaredrummler.android.device.DeviceName;


public final class DeviceInfo {

    /**
     * Reads Settings.Secure.ANDROID_ID. On Android 8 and later, this value differs per app signing
     * key and per user.
     */
    public static final String getAndroidId(Context mContext) {
        String androidId = Settings.Secure.getString(mContext.getContentResolver(), "android_id");
        return androidId;
    }

    public static final String getDeviceName(Context context) {
        // DeviceName.init runs with the context before the name is read.
        DeviceName.init(context);
        String deviceName = DeviceName.getDeviceName();
        return deviceName;
    }
}
