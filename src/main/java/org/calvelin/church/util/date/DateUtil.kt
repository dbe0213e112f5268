/*
 * Formats a millisecond epoch timestamp as text with the given SimpleDateFormat pattern, using the
 * default time zone and locale.
 */
package org.calvelin.church.util.date

import java.text.SimpleDateFormat
import java.util.Calendar

object DateUtil {

    fun getDate(time: Long, format: String): String {
        val cal = Calendar.getInstance()
        cal.timeInMillis = time
        val sdf = SimpleDateFormat(format)
        return sdf.format(cal.time)
    }

}
