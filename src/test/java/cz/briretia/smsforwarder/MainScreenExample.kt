/*
 * Starts the real launcher activity under Robolectric and prints what the main screen shows. It
 * prints the action bar title, each forwarding toggle with its state and warning, the two floating
 * buttons and any open dialog. It asserts nothing and relies on the TestScreens helpers to find
 * the fragment and the dialogs.
 */
package cz.briretia.smsforwarder

import android.support.design.widget.FloatingActionButton
import android.widget.TextView
import cz.briretia.smsforwarder.activity.MainActivity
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
        val fragment = activity.mainFragment()

        println("Action bar: " + activity.supportActionBar!!.title)
        for (item in fragment.forwardItems()) {
            val title = item.findViewById<TextView>(R.id.title)!!.text
            // A checked but disabled toggle prints as "(on, disabled)"; an unchecked enabled one
            // as "(off)".
            val state = (if (item.toggleButton.isChecked) "on" else "off") + (if (item.toggleButton.isEnabled) "" else ", disabled")
            val warning = if (item.warningText.visibility == android.view.View.VISIBLE) " - warning: " + item.warningText.text else ""
            println("[${item.toggleButton.text}] $title ($state)$warning")
        }
        for (button in listOf(fragment.btnInfo, fragment.btnQuit)) {
            println("Button: " + (button as FloatingActionButton).contentDescription)
        }
        for (dialog in activity.openDialogs()) {
            // Each button text is bracketed and joined after one leading space, so a yes/no dialog
            // ends in " [No][Yes]".
            println("Dialog: " + dialog.message() + dialog.buttonTexts().joinToString("", " ") { "[$it]" })
        }
    }
}
