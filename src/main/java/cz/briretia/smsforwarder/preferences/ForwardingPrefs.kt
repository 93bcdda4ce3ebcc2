/*
 * Flags choosing which events get forwarded, each enabled by default.
 */
package cz.briretia.smsforwarder.preferences

class ForwardingPrefs {
    var forwardSms: Boolean = true
    var forwardMissedCalls: Boolean = true
    var forwardLowBattery: Boolean = true
}
