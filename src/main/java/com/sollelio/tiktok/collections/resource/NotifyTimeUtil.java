/*
 * Loads notification batch definitions from a JSON raw resource, and moves times outside daytime
 * hours to mid-morning, through one shared instance. loadRingtones reads the whole resource as
 * UTF-8 text and has Gson build a List of NotifyBatch through RingtoneListType. clampToDaytime is
 * independent and keeps no state.
 */
package com.sollelio.tiktok.collections.resource;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.time.LocalDateTime;
import java.util.List;

import com.sollelio.tiktok.collections.scheduler.notification.NotifyBatch;
import kotlin.io.TextStreamsKt;
import kotlin.text.Charsets;

public final class NotifyTimeUtil {

    public static final NotifyTimeUtil INSTANCE = new NotifyTimeUtil();

    private NotifyTimeUtil() {
    }

    public final List<NotifyBatch> loadRingtones(Context context, int fileResId) {
        try {
            InputStream inputStream = context.getResources().openRawResource(fileResId);

            String jsonContent;
            // Closing the reader also closes the raw resource stream it wraps.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, Charsets.UTF_8), 8192)) {
                jsonContent = TextStreamsKt.readText(reader);
            }

            // The TypeToken subclass carries the generic element type, so Gson builds NotifyBatch
            // objects instead of plain maps.
            Type type = (new RingtoneListType()).getType();
            return new Gson().fromJson(jsonContent, type);
        } catch (JsonSyntaxException | IOException e) {
            // unreadable or malformed resource: fall through and return null
        }

        return null;
    }

    public final LocalDateTime clampToDaytime(LocalDateTime time) {
        int dayTimeStart = 8;
        int dayTimeEnd = 21;

        // Hours 8 through 21 inclusive pass unchanged, and minutes and seconds are kept. For
        // example, 23:30 becomes 10:30 and 03:15 becomes 10:15, both on the same date.
        if (time.getHour() < dayTimeStart || time.getHour() > dayTimeEnd) {
            time = time.withHour(10); // Set the hour to 10 (10 am)
        }
        return time;
    }

    public static final class RingtoneListType extends TypeToken<List<? extends NotifyBatch>> {
    }
}
