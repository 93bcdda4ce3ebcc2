/*
 * Holds SMTP settings and recipients, loaded from stored preferences and converted to javax.mail
 * addresses or JSON text.
 */
package cz.briretia.smsforwarder.preferences

import android.content.Context

import cz.briretia.smsforwarder.c.GsonHelper

import javax.mail.Address
import javax.mail.internet.InternetAddress

class AppState {
    var hostPort: String? = null
    var userName: String? = null
    var password: String? = null
    var fromAddress: String? = null
    var addresses = ArrayList<String>()

    fun getAddressesArray(): Array<Address> {
        // A malformed entry makes InternetAddress throw AddressException, and an empty list gives
        // an empty array.
        return addresses.map { InternetAddress(it) }.toTypedArray()
    }

    override fun toString(): String {
        return GsonHelper.createGson().toJson(this)
    }

    companion object {
        fun load(context: Context): AppState? {
            return Preferences.load(context, "SetupAppStateSmtp", AppState::class.java, null)
        }
    }
}
