/*
 * Lets a fragment ask its host to open a uri, or with null to close.
 */
package cz.briretia.smsforwarder.scopes

import android.net.Uri

/**
 * Implemented by the host activity; a null uri means leave.
 */
interface UriHandler {
    fun handleUri(uri: Uri?)
}
