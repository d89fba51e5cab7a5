/*
 * Formats the date with a SimpleDateFormat built per call, using the default locale and time zone.
 */
package com.sollelio.tiktok.collections.resource

import java.text.SimpleDateFormat
import java.util.Date

/**
 * Format date with [format]
 */
fun Date.formatDate(format: String): String {
    val formater = SimpleDateFormat(format)
    return formater.format(this)
}
