/*
 * Converts between date strings and epoch milliseconds with SimpleDateFormat, using Locale.CHINA
 * and the default time zone.
 */
package com.example.flyhorse.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtil {
    /** Milliseconds of [date] read with [pattern]; 0 when it does not parse. */
    fun dateToStamp(pattern: String, date: String?): Long =
        try {
            SimpleDateFormat(pattern, Locale.CHINA).parse(date!!)!!.time
        } catch (e: Exception) {
            // A null date (through !!) or text that does not parse ends here.
            0
        }

    fun getTime(pattern: String, millis: Long): String = SimpleDateFormat(pattern, Locale.CHINA).format(Date(millis))
}
