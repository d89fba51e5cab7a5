package com.sollelio.tiktok.collections.localnotify.loader;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sollelio.tiktok.collections.localnotify.model.NotificationConfig;
import com.sollelio.tiktok.collections.resource.NotifyTimeUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.List;

/**
 * Reads the local notification configs from a raw JSON resource and places their trigger times.
 */
public final class NotificationLoader {
    /**
     * The single shared instance. It keeps no state between calls.
     */
    public static final NotificationLoader INSTANCE = new NotificationLoader();

    private NotificationLoader() {
    }

    /** Null when the resource cannot be read or parsed. */
    public List<NotificationConfig> loadNotifications(Context context, int rawResId) {
        // The stream is closed even when reading or parsing fails. An unknown id throws a runtime
        // exception that is not caught here.
        try (InputStream in = context.getResources().openRawResource(rawResId)) {
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return new Gson().fromJson(json, new TypeToken<List<NotificationConfig>>() {}.getType());
        } catch (IOException | JsonSyntaxException e) {
            return null;
        }
    }

    /** A trigger at night moves to the morning, as for the other local notifications. */
    public LocalDateTime computeTriggerTime(LocalDateTime target) {
        // Leaves the date and time as they are, apart from what clampToDaytime changes.
        return NotifyTimeUtil.INSTANCE.clampToDaytime(target);
    }
}
