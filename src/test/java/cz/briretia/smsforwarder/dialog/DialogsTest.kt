/*
 * Checks the Dialogs factory. OK and yes/no dialogs show their message and buttons and report the
 * pressed button to the listener. They report -1 when cancelled and keep their message and buttons
 * across recreation. Each test gets its own started activity, and every report goes into results.
 */
package cz.briretia.smsforwarder.dialog

import cz.briretia.smsforwarder.buttonTexts
import cz.briretia.smsforwarder.message
import cz.briretia.smsforwarder.openDialogs
import cz.briretia.smsforwarder.press
import cz.briretia.smsforwarder.startMain
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    private val controller = startMain()
    private val activity = controller.get()
    private val ok = activity.getString(android.R.string.ok)
    private val yes = activity.getString(android.R.string.yes)
    private val no = activity.getString(android.R.string.no)
    private val results = mutableListOf<Int>()

    /**
     * Hooks the listener to results and returns the dialog itself, so it chains after a create
     * call.
     */
    private fun AdvancedDialogFragment.reported(): AdvancedDialogFragment {
        setListener { results += it }
        return this
    }

    @Test
    fun okAndYesNoDialogsShowTheMessageAndReportThePressedButton() {
        Dialogs.createOkDialog(activity, "Saved").reported()
        var dialog = activity.openDialogs().single()
        assertEquals("Saved", dialog.message())
        assertEquals(listOf(ok), dialog.buttonTexts())
        dialog.press(ok)

        Dialogs.createYesNoDialog(activity, "Again?").reported()
        dialog = activity.openDialogs().single()
        assertEquals(listOf(no, yes), dialog.buttonTexts())
        dialog.press(no)

        Dialogs.createYesNoDialog(activity, "Again?").reported()
        activity.openDialogs().single().press(yes)

        // OK reports 0, No reports 0 and Yes reports 1, in the order pressed.
        assertEquals(listOf(0, 1, 0), results)
    }

    @Test
    fun dismissalWithoutAPressReportsMinusOne() {
        Dialogs.createYesNoDialog(activity, "Again?").reported()
        // Cancels the dialog instead of pressing a button.
        activity.openDialogs().single().dialog!!.cancel()
        // The idle lets the cancellation reach the listener before results is read.
        activity.openDialogs()

        assertEquals(listOf(-1), results)
    }

    @Test
    fun messageAndButtonsSurviveSavedState() {
        Dialogs.createYesNoDialog(activity, "Again?")
        activity.openDialogs()

        // Destroys and rebuilds the activity, so the dialog must come back from saved state. No
        // listener was set, so pressing Yes only dismisses it.
        controller.recreate()

        val dialog = controller.get().openDialogs().single()
        assertEquals("Again?", dialog.message())
        assertEquals(listOf(no, yes), dialog.buttonTexts())
        dialog.press(yes)
        assertEquals(emptyList<AdvancedDialogFragment>(), controller.get().openDialogs())
    }
}
