/*
 * Typed wrapper over the private "ring_notify" preferences file. Booleans, longs, floats and
 * strings use the native calls, and anything else is stored as Gson JSON. getInstance hands out
 * one shared instance.
 */
package com.sollelio.tiktok.collections.prefs

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson

class NotifyPrefs(context: Context) {
    private val gson: Gson = Gson()
    private val prefs: SharedPreferences = context.getSharedPreferences(
        "ring_notify",
        Context.MODE_PRIVATE
    )
    /**
     * Each read of this property starts a new Editor, so put reads it once and applies that same
     * editor.
     */
    private val editor: SharedPreferences.Editor
        get() = prefs.edit()

    fun getLong(key: String?, defaultValue: Long): Long = get(key, Long::class.java, defaultValue) as Long

    operator fun <T> get(key: String?, type: Class<T>, defaultValue: T?): T? = try {
        when (type) {
            Boolean::class.java -> prefs.getBoolean(
                key,
                defaultValue as Boolean
            ) as T

            Long::class.java -> prefs.getLong(key, defaultValue as Long) as T
            Float::class.java -> prefs.getFloat(key, defaultValue as Float) as T
            String::class.java -> prefs.getString(key, defaultValue as String) as T
            else -> gson.fromJson(prefs.getString(key, ""), type)
        }
    } catch (e: ClassCastException) {
        defaultValue
    }


    fun <T : Any?> put(key: String?, value: T) {
        val edit = editor
        when (value) {
            // A null value removes the key. An Int matches no typed branch, so it is stored as a
            // JSON string.
            null -> edit.remove(key)
            is Boolean -> edit.putBoolean(key, value)
            is Long -> edit.putLong(key, value)
            is Float -> edit.putFloat(key, value)
            is String -> edit.putString(key, value)
            else -> edit.putString(key, gson.toJson(value))
        }.apply()
    }

    companion object {
        private var instance: NotifyPrefs? = null

        @Synchronized
        fun getInstance(context: Context): NotifyPrefs {
            // The first caller's context builds the instance, and contexts passed later are
            // ignored.
            if (instance == null) {
                instance = NotifyPrefs(context)
            }
            return instance!!
        }
    }
}
