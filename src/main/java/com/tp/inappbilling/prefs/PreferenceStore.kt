/*
 * Backs delegated Kotlin properties with one SharedPreferences file: a subclass declares fields
 * with `by booleanPref(...)`, `intPref` or `longPref`, and each read or write goes through
 * PreferenceProperty, which picks the typed getter or putter from its PreferenceType. The
 * SharedPreferences instance is opened lazily on first property access. A null key makes the
 * delegated property's own name the stored key.
 */
package com.tp.inappbilling.prefs

import android.content.Context
import android.content.SharedPreferences
import kotlin.reflect.KProperty

abstract class PreferenceStore(
    context: Context,
    private val prefsName: String?
) {

    /**
     * Chooses which typed getter and putter a PreferenceProperty calls; only Boolean, Int and Long
     * have factory methods here, so the other types need a PreferenceProperty built directly.
     */
    enum class PreferenceType {
        String,
        Int,
        Float,
        Boolean,
        Long,
        StringSet
    }

    abstract class PrefKey<T>(
        val key: String?
    )

    private val prefsLazy: Lazy<SharedPreferences> = lazy {
        /**
         * javaClass is the concrete subclass, so stores with a null prefsName but different
         * subclasses open separate files.
         */
        context.getSharedPreferences(
            prefsName ?: javaClass.simpleName, Context.MODE_PRIVATE
        )
    }

    private val preferences: SharedPreferences
        get() = prefsLazy.value

    inner class PreferenceProperty<T>(
        key: String?,
        private val defaultValue: T,
        private val type: PreferenceType
    ) : PrefKey<T>(key) {
        @Suppress("UNCHECKED_CAST")
        operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
            // For example `var count by intPref(null, 0)` reads and writes the key "count".
            val key = key ?: property.name
            val result = when (type) {
                PreferenceType.String ->
                    preferences.getString(key, defaultValue as String?)

                PreferenceType.Int ->
                    preferences.getInt(key, defaultValue as Int)

                PreferenceType.Boolean ->
                    preferences.getBoolean(key, defaultValue as Boolean)

                PreferenceType.Float ->
                    preferences.getFloat(key, defaultValue as Float)

                PreferenceType.Long ->
                    preferences.getLong(key, defaultValue as Long)

                PreferenceType.StringSet ->
                    preferences.getStringSet(key, defaultValue as Set<String>)
            }
            // The unchecked cast holds only while defaultValue's runtime type matches type; a
            // mismatch throws ClassCastException at the cast inside the when.
            return result as T
        }

        @Suppress("UNCHECKED_CAST")
        operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            val key = key ?: property.name
            // Each assignment opens its own editor, so consecutive property writes are separate
            // apply() calls rather than one batch.
            val editor = preferences.edit()
            when (type) {
                PreferenceType.String ->
                    editor.putString(key, value as String?)
                PreferenceType.Int ->
                    editor.putInt(key, value as Int)
                PreferenceType.Boolean ->
                    editor.putBoolean(key, value as Boolean)
                PreferenceType.Float ->
                    editor.putFloat(key, value as Float)
                PreferenceType.Long ->
                    editor.putLong(key, value as Long)
                PreferenceType.StringSet ->
                    editor.putStringSet(key, value as Set<String>)
            }
            // apply() updates the in-memory map at once and writes to disk asynchronously, so an
            // immediate getValue already sees the new value.
            editor.apply()
        }
    }

    fun booleanPref(
        key: String?, defaultValue: Boolean
    ) = PreferenceProperty(key, defaultValue, PreferenceType.Boolean)

    fun intPref(
        key: String?, defaultValue: Int
    ) = PreferenceProperty(key, defaultValue, PreferenceType.Int)

    fun longPref(
        key: String?, defaultValue: Long
    ) = PreferenceProperty(key, defaultValue, PreferenceType.Long)

}
