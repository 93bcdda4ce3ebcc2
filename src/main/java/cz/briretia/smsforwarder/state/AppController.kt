/*
 * Switches off SMS, missed-call and low-battery forwarding by saving a ForwardingPrefs with all
 * three flags false.
 */
package cz.briretia.smsforwarder.state

import android.content.Context
import cz.briretia.smsforwarder.preferences.ForwardingPrefs
import cz.briretia.smsforwarder.preferences.Preferences

object AppController {
    /**
     * Turns every kind of forwarding off.
     */
    fun stopForwarding(context: Context) {
        // Starts from a new object, not the saved one, so any other fields are saved with
        // ForwardingPrefs defaults.
        val settings = ForwardingPrefs()
        settings.forwardSms = false
        settings.forwardMissedCalls = false
        settings.forwardLowBattery = false
        Preferences.save(context, settings)
    }
}
