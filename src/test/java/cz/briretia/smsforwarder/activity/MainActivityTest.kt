/*
 * Checks that launching MainActivity shows the app name in the action bar and the three forwarding
 * toggles in order with their titles.
 */
package cz.briretia.smsforwarder.activity

import android.widget.TextView
import cz.briretia.smsforwarder.R
import cz.briretia.smsforwarder.forwardItems
import cz.briretia.smsforwarder.mainFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startShowsTitleAndTheThreeToggles() {
        val activity = Robolectric.setupActivity(MainActivity::class.java)
        val fragment = activity.mainFragment()

        assertEquals(activity.getString(R.string.app_name), activity.supportActionBar!!.title)
        val titles = fragment.forwardItems().map { it.findViewById<TextView>(R.id.title)!!.text.toString() }
        // Compared against the English strings, as the default test resources give them.
        assertEquals(listOf("Forward SMS", "Forward missed calls", "Forward low battery notices"), titles)
    }
}
