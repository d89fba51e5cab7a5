/*
 * Storage description decoded by Gson: language, an origin storage, a second storage and a support
 * folder. All fields are read-only. getLang falls back to "en_OT" when lang is null or empty, the
 * same string MyLocale.getLocale gives for its defaults. toString encodes back to JSON.
 */
package com.sollelio.tiktok.collections.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class OriginStorage {

    private String lang;

    private String storageOrigin;

    private String storageNCVN;

    private String folderSupport;

    public static Type getType() {
        return new TypeToken<OriginStorage>() {}.getType();
    }

    public String getFolderSupport() {
        return folderSupport;
    }

    public String getLang() {
        // TextUtils.isEmpty treats null and "" alike, so either returns "en_OT".
        return TextUtils.isEmpty(lang) ? "en_OT" : lang;
    }

    public String getStorageNCVN() {
        return storageNCVN;
    }

    public String getStorageOrigin() {
        return storageOrigin;
    }

    /**
     * Builds a new Gson on each call, using the Type from getType.
     */
    public String toString() {
        return new Gson().toJson(this, OriginStorage.getType());
    }

}
