/*
 * Checks Preferences storage. Saved objects load back until removed, and a missing key or
 * unparsable JSON gives back the caller's default object itself. AppState loads the saved SMTP
 * setup and turns its address strings into InternetAddress objects. Both loading by class and
 * loading by explicit key are exercised.
 */
package cz.briretia.smsforwarder.preferences

import android.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import javax.mail.internet.AddressException
import javax.mail.internet.InternetAddress

@RunWith(RobolectricTestRunner::class)
class PreferencesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val fallback = ForwardingPrefs()

    @Test
    fun savedSettingsLoadUntilRemoved() {
        Preferences.save(app, ForwardingPrefs().apply { forwardLowBattery = false })
        assertEquals(false, Preferences.load(app, ForwardingPrefs::class.java, fallback).forwardLowBattery)

        Preferences.remove(app, ForwardingPrefs::class.java)
        // assertSame requires the very default instance, not an equal copy.
        assertSame(fallback, Preferences.load(app, ForwardingPrefs::class.java, fallback))
    }

    @Test
    fun missingOrBrokenValueGivesTheDefault() {
        assertSame(fallback, Preferences.load(app, "nothing", ForwardingPrefs::class.java, fallback))

        // Truncated JSON that cannot be parsed.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("broken", "{\"forwardSms\":").commit()
        assertSame(fallback, Preferences.load(app, "broken", ForwardingPrefs::class.java, fallback))
    }

    @Test
    fun appStateLoadsTheSavedSmtpSetup() {
        assertNull(AppState.load(app))
        // Saved under the key that AppState.load reads, as the load below shows.
        Preferences.save(app, "SetupAppStateSmtp", AppState().apply {
            hostPort = "smtp.example.com:587"
            addresses = arrayListOf("anna@example.com", "Bob <bob@example.com>")
        })

        val state = AppState.load(app)!!

        assertEquals("smtp.example.com:587", state.hostPort)
        // The "Name <address>" form is parsed into address and personal name.
        assertEquals(listOf(InternetAddress("anna@example.com"), InternetAddress("bob@example.com", "Bob")),
                state.getAddressesArray().toList())
    }

    @Test(expected = AddressException::class)
    fun aMalformedAddressThrows() {
        // One malformed entry makes the whole conversion throw.
        AppState().apply { addresses = arrayListOf("anna@example.com", "anna@") }.getAddressesArray()
    }
}
