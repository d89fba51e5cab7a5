/*
 * Reads the ANDROID_ID value from Settings.Secure and a device name from the DeviceName library,
 * which is initialised with the context on each call.
 */
package com.tp.inappbilling.utils;

import android.content.Context;
import android.provider.Settings;

import com.jaredrummler.android.device.DeviceName;


public final class DeviceInfo {

    public static final String getAndroidId(Context mContext) {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static final String getDeviceName(Context context) {
        // DeviceName.init runs with the context before the name is read.
        DeviceName.init(context);
        return DeviceName.getDeviceName();
    }
}
