/*
 * Checks EmailSender. sendEmail fills an HTML template with escaped values and queues the result
 * through the emails provider, and a missing template queues nothing. The template helpers escape
 * or skip escaping on request and insert a warning at its marker. Queued rows are read back with a
 * content resolver query.
 */
package cz.briretia.smsforwarder.mail

import android.content.ContextWrapper
import android.content.res.AssetManager
import android.content.res.Resources
import cz.briretia.smsforwarder.data.DataUtils
import cz.briretia.smsforwarder.provider2.EmailsContract
import cz.briretia.smsforwarder.state.DateFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class EmailSenderTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Reads every queued row as (date, subject, body); the sequence stops when the cursor has no
     * next row.
     */
    private fun queued(): List<Triple<Long, String, String>> =
            app.contentResolver.query(EmailsContract.Emails.CONTENT_URI, null, null, null, null)!!.use { c ->
                generateSequence { if (c.moveToNext()) Triple(c.getLong(c.getColumnIndexOrThrow(EmailsContract.Emails.COLUMN_DATE)),
                        c.getString(c.getColumnIndexOrThrow(EmailsContract.Emails.COLUMN_SUBJECT)),
                        c.getString(c.getColumnIndexOrThrow(EmailsContract.Emails.COLUMN_BODY))) else null }.toList()
            }

    @Test
    fun sendEmailQueuesTheFilledEscapedTemplate() {
        val date = Date(1_700_000_000_000)

        // Sender and message hold characters that HTML must escape, plus a newline that must
        // become <br>.
        EmailSender.sendEmail(app, "Anna <+420123>", "SMS from Anna", "a<b\nc & d", date)

        val (queuedDate, subject, body) = queued().single()
        assertEquals(date.time, queuedDate)
        assertEquals("SMS from Anna", subject)
        assertTrue(body, body.contains("<b>Anna &lt;+420123&gt;</b>"))
        assertTrue(body, body.contains("<p>a&lt;b<br>c &amp; d</p>"))
        assertTrue(body, body.contains(DataUtils.getDeviceDescription() + ", " + DateFormatter.formatDate(app, date)))
        // Some UUID-shaped string must appear in the body.
        assertTrue(body, Regex("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}").containsMatchIn(body))
        // No placeholder may be left unreplaced.
        assertFalse(body, Regex("\\$(sender|message|device|date|randomString)").containsMatchIn(body))
    }

    @Test
    fun missingTemplateQueuesNothing() {
        val noAssets = object : ContextWrapper(app) {
            // The system resources' assets do not hold the app's template, so reading it fails.
            override fun getAssets(): AssetManager = Resources.getSystem().assets
        }

        EmailSender.sendEmail(noAssets, "Anna", "SMS from Anna", "hello", Date())

        assertTrue(queued().isEmpty())
    }

    @Test
    fun buildersFillTheirTemplates() {
        assertTrue(EmailSender.buildWarningEmail(app, "x<y", true).contains("<p style=\"color:#B71C1C\">x&lt;y</p>"))
        // With false the value goes in unescaped.
        assertTrue(EmailSender.buildWarningEmail(app, "x<y", false).contains("<p style=\"color:#B71C1C\">x<y</p>"))
        assertTrue(EmailSender.buildAdEmail(app, "<i>ad</i>\nhere").contains("<p><i>ad</i>\nhere</p>"))

        val data = mapOf("a" to "1<\n2")
        // Every occurrence is replaced; with escaping, "<" becomes &lt; and the newline becomes
        // <br>.
        assertEquals("[1&lt;<br>2] [1&lt;<br>2]", EmailSender.fillTemplate(data, "[\$a] [\$a]"))
        assertEquals("[1<\n2]", EmailSender.fillTemplate(data, "[\$a]", false))

        val mail = DataUtils.readAsset(app, "template_simple.html")
        val warned = EmailSender.insertWarning(mail, "<p>Battery low</p>")
        assertTrue(warned.contains("<p>Battery low</p>"))
        // The 21-character marker is replaced whole by the 18-character warning, so a
        // 100-character mail becomes 100 - 21 + 18 = 97 long.
        assertEquals(mail.length - "<!-- \$postWarning -->".length + "<p>Battery low</p>".length, warned.length)
    }
}
