/*
 * Checks MainFragment's behaviour on the main screen. The toggles reflect and save
 * ForwardingPrefs, and a missing permission disables a toggle and shows why. Quit clears all
 * forwarding and finishes, and info opens the info page. The battery-optimisation prompt leads to
 * the system request, to nothing, or to an alert. Permissions are granted on the shadow
 * application and picked up again by cycling the activity back to resumed.
 */
package cz.briretia.smsforwarder.accounts

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.text.Html
import android.view.View
import cz.briretia.smsforwarder.AppConstants
import cz.briretia.smsforwarder.R
import cz.briretia.smsforwarder.forwardItems
import cz.briretia.smsforwarder.mainFragment
import cz.briretia.smsforwarder.openDialogs
import cz.briretia.smsforwarder.message
import cz.briretia.smsforwarder.press
import cz.briretia.smsforwarder.preferences.ForwardingPrefs
import cz.briretia.smsforwarder.preferences.Preferences
import cz.briretia.smsforwarder.startMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class MainFragmentTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Simulates leaving and returning to the screen; the tests after grant() rely on the new
     * permission state being shown after this.
     */
    private fun comeBack(controller: ActivityController<*>) = controller.pause().stop().restart().start().resume()

    private fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)

    @Test
    fun togglesShowSavedFlagsAndSaveOneChangeKeepingTheOthers() {
        // All three permissions are granted, so every toggle is enabled and can be clicked.
        grant(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG)
        // forwardLowBattery keeps its ForwardingPrefs default, which the next assertion expects to
        // be true.
        Preferences.save(app, ForwardingPrefs().apply { forwardSms = false; forwardMissedCalls = false })
        val fragment = startMain().get().mainFragment()
        val toggles = fragment.forwardItems().map { it.toggleButton }
        assertEquals(listOf(false, false, true), toggles.map { it.isChecked })

        // Turns missed calls on; the saved prefs must still carry the other two values unchanged.
        toggles[1].performClick()

        val saved = Preferences.load(app, ForwardingPrefs::class.java, null)
        assertEquals(listOf(false, true, true), listOf(saved.forwardSms, saved.forwardMissedCalls, saved.forwardLowBattery))
    }

    @Test
    fun deniedPermissionDisablesToggleWithWarningUntilGranted() {
        // Nothing is granted, so the SMS toggle starts disabled. Low battery stays enabled, so it
        // does not depend on any of these permissions.
        val controller = startMain()
        val sms = controller.get().mainFragment().smsForwardControl
        val lowBattery = controller.get().mainFragment().lowBatteryForwardControl
        assertFalse(sms.toggleButton.isEnabled)
        assertEquals(View.VISIBLE, sms.warningText.visibility)
        assertEquals(app.getString(R.string.permission_warning), sms.warningText.text.toString())
        assertTrue(lowBattery.toggleButton.isEnabled)
        assertEquals(View.GONE, lowBattery.warningText.visibility)

        grant(Manifest.permission.RECEIVE_SMS)
        // The same view objects are checked after coming back, so the fragment updates them in
        // place.
        comeBack(controller)

        assertTrue(sms.toggleButton.isEnabled)
        assertEquals(View.GONE, sms.warningText.visibility)
    }

    @Test
    fun missedCallToggleAlsoNeedsCallLogAndExplainsWhy() {
        grant(Manifest.permission.READ_PHONE_STATE)
        val controller = startMain()
        val missedCalls = controller.get().mainFragment().missedCallForwardControl
        // This manifest does not request READ_CALL_LOG.
        assertFalse(missedCalls.toggleButton.isEnabled)
        // The string is HTML, so it is compared as its rendered plain text.
        assertEquals(Html.fromHtml(app.getString(R.string.forwarding_rejected_google), Html.FROM_HTML_MODE_LEGACY).toString(),
                missedCalls.warningText.text.toString())

        // Once READ_CALL_LOG is among the requested permissions, the warning changes to the plain
        // rejected text even though it is still not granted.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).requestedPermissions =
                arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG)
        comeBack(controller)
        assertFalse(missedCalls.toggleButton.isEnabled)
        assertEquals(app.getString(R.string.forwarding_rejected), missedCalls.warningText.text.toString())

        // Only with both phone-state and call-log permissions granted does the toggle become
        // enabled.
        grant(Manifest.permission.READ_CALL_LOG)
        comeBack(controller)
        assertTrue(missedCalls.toggleButton.isEnabled)
        assertEquals(View.GONE, missedCalls.warningText.visibility)
    }

    @Test
    fun quitTurnsForwardingOffAndLeaves() {
        val activity = startMain().get()

        activity.mainFragment().btnQuit.performClick()

        val saved = Preferences.load(app, ForwardingPrefs::class.java, null)
        assertEquals(listOf(false, false, false), listOf(saved.forwardSms, saved.forwardMissedCalls, saved.forwardLowBattery))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun infoOpensTheInfoPage() {
        val activity = startMain().get()

        activity.mainFragment().btnInfo.performClick()

        // nextStartedActivity takes the oldest intent from the shadow's queue of started
        // activities.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(AppConstants.infoUri, started.data)
    }

    @Test
    fun batteryPromptYesOpensTheSystemRequestForThisApp() {
        // Not exempt, so the start-up prompt is open.
        val activity = startMain(exempt = false).get()
        val dialog = activity.openDialogs().single()
        assertEquals(app.getString(R.string.battery_optmimization), dialog.message())

        dialog.press(app.getString(android.R.string.yes))

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, started.action)
        // The request names this package through a "package:" uri.
        assertEquals(Uri.parse("package:" + app.packageName), started.data)
    }

    @Test
    fun batteryPromptBranches() {
        // An exempt app is not asked.
        assertTrue(startMain(exempt = true).get().openDialogs().isEmpty())

        // No does nothing.
        var activity = startMain(exempt = false).get()
        activity.openDialogs().single().press(app.getString(android.R.string.no))
        // Drains every started intent; the sequence ends when the shadow returns null.
        val started = generateSequence { shadowOf(activity).nextStartedActivity }.map { it.action }.toList()
        assertFalse(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS in started)
        // No alert either, so No neither opens the request nor reports an error.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        // Yes where nothing handles the request shows the alert.
        activity = startMain(exempt = false).get()
        // Makes startActivity throw when no activity resolves the intent, as happens here for the
        // request intent.
        shadowOf(app).checkActivities(true)
        activity.openDialogs().single().press(app.getString(android.R.string.yes))
        // The failure is shown as a plain AlertDialog, not as a dialog fragment.
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(alert.isShowing)
        assertEquals(app.getString(R.string.could_not_open_settings), shadowOf(alert).message.toString())
    }
}
