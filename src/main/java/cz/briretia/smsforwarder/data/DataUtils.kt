/*
 * Small helpers that describe the device, read an asset as UTF-8 text and queue a mail. A mail is
 * queued by inserting a row through the emails content provider.
 */
package cz.briretia.smsforwarder.data

import android.content.ContentValues
import android.content.Context
import android.os.Build
import cz.briretia.smsforwarder.provider2.EmailsContract
import java.io.IOException
import java.util.Date

object DataUtils {
    @JvmStatic
    fun getDeviceDescription(): String = "${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE}"

    @JvmStatic
    @Throws(IOException::class)
    fun readAsset(context: Context, name: String): String =
            context.assets.open(name).use { it.readBytes().toString(Charsets.UTF_8) }

    /**
     * Queues a mail for sending.
     */
    @JvmStatic
    fun enqueueEmail(context: Context, date: Date, subject: String, body: String) {
        val values = ContentValues()
        // Stored as epoch milliseconds (Date.time) in the table's INTEGER column.
        values.put(EmailsContract.Emails.COLUMN_DATE, date.time)
        values.put(EmailsContract.Emails.COLUMN_SUBJECT, subject)
        values.put(EmailsContract.Emails.COLUMN_BODY, body)
        context.contentResolver.insert(EmailsContract.Emails.CONTENT_URI, values)
    }
}
