/*
 * Both functions turn seconds into milliseconds by multiplying by 1000. For example, 19800
 * (UTC+5:30) becomes 19800000.
 */
package com.welrovan.smart.android.beta.weather.common

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.SimpleTimeZone
import java.util.TimeZone

/** Times at a place given by its offset from UTC in seconds. */
object CalendarUtils {
    /**
     * Uses the device zone's offset at this moment, so daylight saving counts.
     */
    fun isSameTimeZone(offsetSeconds: Int): Boolean =
        TimeZone.getDefault().getOffset(System.currentTimeMillis()) == offsetSeconds * 1000

    fun getFullTime(offsetSeconds: Int): String {
        val format = SimpleDateFormat("EEE, d MMM HH:mm", Locale.getDefault())
        format.timeZone = SimpleTimeZone(offsetSeconds * 1000, "")
        return format.format(Date())
    }
}
