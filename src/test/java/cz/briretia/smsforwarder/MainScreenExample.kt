package cz.briretia.smsforwarder

import android.support.design.widget.FloatingActionButton
import android.widget.LinearLayout
import android.widget.TextView
import cz.briretia.smsforwarder.accounts.MainFragment
import cz.briretia.smsforwarder.activity.MainActivity
import cz.briretia.smsforwarder.dialog.AdvancedDialogFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Not a test: starts the app in Robolectric and prints what the main screen shows.
 * mvn -q test -Dtest=MainScreenExample
 */
@RunWith(RobolectricTestRunner::class)
class MainScreenExample {

    @Test
    fun printMainScreen() {
        val activity = Robolectric.setupActivity(MainActivity::class.java)
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<MainFragment>().single()

        println("Action bar: " + activity.supportActionBar!!.title)
        for (item in listOf(fragment.smsForwardControl, fragment.missedCallForwardControl, fragment.lowBatteryForwardControl)) {
            val title = item.findViewById<TextView>(R.id.title)!!.text
            val state = (if (item.toggleButton.isChecked) "on" else "off") + (if (item.toggleButton.isEnabled) "" else ", disabled")
            val warning = if (item.warningText.visibility == android.view.View.VISIBLE) " - warning: " + item.warningText.text else ""
            println("[${item.toggleButton.text}] $title ($state)$warning")
        }
        for (button in listOf(fragment.btnInfo, fragment.btnQuit)) {
            println("Button: " + (button as FloatingActionButton).contentDescription)
        }
        for (dialog in activity.supportFragmentManager.fragments.filterIsInstance<AdvancedDialogFragment>()) {
            val view = dialog.view!!
            val buttons = view.findViewById<LinearLayout>(R.id.llButtons)!!
            println("Dialog: " + view.findViewById<TextView>(android.R.id.message)!!.text +
                    (0 until buttons.childCount).joinToString("", " ") { "[" + (buttons.getChildAt(it) as TextView).text + "]" })
        }
    }
}
