package com.sollelio.tiktok.collections.localnotify.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One kind of local notification: the action its tap carries, its repeat interval and its texts.
 */
public final class NotificationConfig {
    /**
     * Filled by Gson through reflection. Keys missing from the JSON leave these null or 0.
     */
    private String action;
    /**
     * This JSON key maps to this field. The other fields map by their own names.
     */
    @SerializedName("interval_days")
    private int intervalDays;
    private List<NotificationItem> items;

    public String getAction() {
        return action;
    }

    public List<NotificationItem> getItems() {
        return items;
    }
}
