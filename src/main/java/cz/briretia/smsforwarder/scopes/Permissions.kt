/*
 * Holds the fixed set of runtime permissions the app asks for: accounts, incoming SMS, phone state
 * and contacts.
 */
package cz.briretia.smsforwarder.scopes

import android.Manifest

class Permissions {

    companion object {
        private val PERMISSIONS = arrayOf(
                Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.RECEIVE_SMS,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS
        )

        fun getPermissions(): Array<String> {
            // Returns the shared array itself, so a caller that changes it changes every later
            // result.
            return PERMISSIONS
        }
    }
}
