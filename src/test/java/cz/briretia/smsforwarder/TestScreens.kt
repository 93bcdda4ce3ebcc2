/*
 * Shared Robolectric helpers for screen tests. They start MainActivity with a chosen
 * battery-optimisation state, find its MainFragment and toggles, and find, read and press
 * AdvancedDialogFragment dialogs. The dialog helpers read the fragment's own view: the message
 * from android.R.id.message, the buttons as TextView children of R.id.llButtons.
 */
package cz.briretia.smsforwarder

import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import cz.briretia.smsforwarder.accounts.MainFragment
import cz.briretia.smsforwarder.activity.MainActivity
import cz.briretia.smsforwarder.dialog.AdvancedDialogFragment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Starts the launcher activity; exempt from battery optimisation unless told otherwise, so that
 * no battery prompt is open.
 */
fun startMain(exempt: Boolean = true): ActivityController<MainActivity> {
    val controller = Robolectric.buildActivity(MainActivity::class.java)
    val pm = controller.get().getSystemService(android.os.PowerManager::class.java)
    // Set before setup() drives the lifecycle, so the state is in place when the screen starts and
    // decides whether to prompt.
    shadowOf(pm).setIgnoringBatteryOptimizations(controller.get().packageName, exempt)
    return controller.setup()
}

/**
 * single() throws when there is no MainFragment or more than one.
 */
fun MainActivity.mainFragment(): MainFragment =
        supportFragmentManager.fragments.filterIsInstance<MainFragment>().single()

/** The SMS, missed-call and low-battery toggles, in screen order. */
fun MainFragment.forwardItems() = listOf(smsForwardControl, missedCallForwardControl, lowBatteryForwardControl)

fun MainActivity.openDialogs(): List<AdvancedDialogFragment> {
    // Idles the main looper so pending fragment transactions run before the list is read; a dialog
    // that was just shown appears only then.
    shadowOf(Looper.getMainLooper()).idle()
    return supportFragmentManager.fragments.filterIsInstance<AdvancedDialogFragment>()
}

fun AdvancedDialogFragment.message(): String = view!!.findViewById<TextView>(android.R.id.message)!!.text.toString()

fun AdvancedDialogFragment.buttonTexts(): List<String> {
    val buttons = view!!.findViewById<LinearLayout>(R.id.llButtons)!!
    // Children are read in layout order, so a yes/no dialog lists No before Yes.
    return (0 until buttons.childCount).map { (buttons.getChildAt(it) as TextView).text.toString() }
}

/**
 * single throws unless exactly one button has the text. The idle afterwards lets the dismissal and
 * any activity started by the click take effect.
 */
fun AdvancedDialogFragment.press(text: String) {
    val buttons = view!!.findViewById<LinearLayout>(R.id.llButtons)!!
    (0 until buttons.childCount).map { buttons.getChildAt(it) as TextView }.single { it.text == text }.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}
