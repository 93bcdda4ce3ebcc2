/*
 * Joins the device's locale date format and time format for one moment, separated by a single
 * space.
 */
package cz.briretia.smsforwarder.state

import android.content.Context
import android.text.format.DateFormat
import java.util.Date

object DateFormatter {
    /**
     * The date and time in the device's format.
     */
    @JvmStatic
    fun formatDate(context: Context, date: Date): String =
            DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date)
}
