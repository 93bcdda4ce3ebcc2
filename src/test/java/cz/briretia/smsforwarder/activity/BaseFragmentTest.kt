/*
 * Drives the permission flow that MainFragment gets from BaseFragment. It covers the request made
 * on resume and the dialogs shown after a refusal, with or without rationale. It also covers the
 * app-settings route and how destroy treats running tasks. Answers are fed back as the activity
 * result of the request intent, carrying names and results extras, followed by a pause and a
 * resume.
 */
package cz.briretia.smsforwarder.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import cz.briretia.smsforwarder.R
import cz.briretia.smsforwarder.buttonTexts
import cz.briretia.smsforwarder.mainFragment
import cz.briretia.smsforwarder.message
import cz.briretia.smsforwarder.openDialogs
import cz.briretia.smsforwarder.press
import cz.briretia.smsforwarder.scopes.Permissions
import cz.briretia.smsforwarder.startMain
import cz.briretia.smsforwarder.task.GatedCallbacks
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The permission flow of BaseFragment, run through MainFragment in the launcher activity.
 */
@RunWith(RobolectricTestRunner::class)
class BaseFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The full list the fragment asks for, in request order.
     */
    private val permissions = Permissions.getPermissions()

    /** Answers the last permission request as the system prompt does, then resumes. */
    private fun answer(controller: ActivityController<MainActivity>, vararg results: Int, rationale: Boolean = false) {
        // The permission request is a started-for-result intent, and its result is delivered as if
        // the system prompt had returned.
        val request = shadowOf(controller.get()).nextStartedActivityForResult.intent
        // With rationale true a refusal brings the plain OK dialog; with false it brings the
        // settings dialog.
        permissions.forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, rationale) }
        shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions.copyOf(results.size))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results))
        // The fragment acts on the result only after this pause and resume.
        controller.pause().resume()
    }

    private fun denied() = IntArray(permissions.size) { PackageManager.PERMISSION_DENIED }

    @Test
    fun resumeRequestsThePermissionsAndARefusalShowsOkDialogAndLeaves() {
        val controller = startMain()
        // Resume alone triggers the request, with every permission in order.
        assertEquals(permissions.toList(), shadowOf(controller.get()).lastRequestedPermission.requestedPermissions.toList())

        answer(controller, *denied(), rationale = true)

        val dialog = controller.get().openDialogs().single()
        assertEquals(app.getString(R.string.not_granted_permission), dialog.message())
        assertEquals(listOf(app.getString(android.R.string.ok)), dialog.buttonTexts())
        dialog.press(app.getString(android.R.string.ok))
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun finalDenialShowsSettingsDialogWhoseOkOpensAppSettingsAndCancelLeaves() {
        var controller = startMain()
        answer(controller, *denied())
        var dialog = controller.get().openDialogs().single()
        assertEquals(app.getString(R.string.perm_required), dialog.message())
        assertEquals(listOf(app.getString(android.R.string.ok), app.getString(android.R.string.cancel)), dialog.buttonTexts())

        dialog.press(app.getString(android.R.string.ok))
        val started = shadowOf(controller.get()).nextStartedActivity
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", started.action)
        assertEquals(Uri.fromParts("package", app.packageName, null), started.data)
        // Opening app settings does not finish the activity.
        assertFalse(controller.get().isFinishing)
        // Back from the settings screen, the permissions are checked again.
        controller.pause().resume()
        // That action is the intent the platform uses to show the permission prompt again.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(controller.get()).nextStartedActivity.action)

        controller = startMain()
        answer(controller, *denied())
        controller.get().openDialogs().single().press(app.getString(android.R.string.cancel))
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun grantedOrInterruptedRequestShowsNoDialogButAPartialGrantDoes() {
        var controller = startMain()
        answer(controller, *IntArray(permissions.size) { PackageManager.PERMISSION_GRANTED })
        assertTrue(controller.get().openDialogs().isEmpty())

        controller = startMain()
        // No results at all, as when the prompt is interrupted, shows no dialog.
        answer(controller)
        assertTrue(controller.get().openDialogs().isEmpty())

        controller = startMain()
        // Only two results are given, one denied; that single denial already brings the refusal
        // dialog.
        answer(controller, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, rationale = true)
        assertEquals(app.getString(R.string.not_granted_permission), controller.get().openDialogs().single().message())
    }

    @Test
    fun destroyCancelsTheTasksUnlessRetaining() {
        var controller = startMain()
        // The gate keeps the task unfinished until awaitEvents opens it, so destroy finds it
        // running.
        val cancelled = GatedCallbacks()
        controller.get().mainFragment().loaders.startTask(1, cancelled)
        controller.pause().stop().destroy()
        assertEquals(listOf("started", "cancelled"), cancelled.awaitEvents(2))

        controller = startMain()
        val retained = GatedCallbacks()
        // With retaining on, destroy leaves the task alone and it completes with its result.
        controller.get().mainFragment().setRetaining(true)
        controller.get().mainFragment().loaders.startTask(1, retained)
        controller.pause().stop().destroy()
        assertEquals(listOf("started", "result done"), retained.awaitEvents(2))
    }
}
