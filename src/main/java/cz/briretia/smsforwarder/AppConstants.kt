/*
 * Holds the fixed address of the info page that the info button opens.
 */
package cz.briretia.smsforwarder

import android.net.Uri

object AppConstants {
    val infoUri: Uri = Uri.parse("https://www.smsforwarder.example/info")
}
