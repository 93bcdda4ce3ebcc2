/*
 * Row for missed-call forwarding; its refresh() repeats the base permission check and, from
 * Android P on, also requires READ_CALL_LOG. The warning text then says why forwarding is off.
 */
package cz.briretia.smsforwarder.control

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.text.Html
import android.util.AttributeSet
import android.view.View
import cz.briretia.smsforwarder.R

/**
 * attrs has no default, so this view is meant to be created from XML.
 */
class MissedCallsForwardItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) :
    ForwardItem(context, attrs, defStyleAttr) {

    /**
     * Does not call super; the base permission loop and value reload are repeated here so the
     * extra check can change the warning text first.
     */
    override fun refresh() {
        // we must have required permissions
        var disableControl = false

        for (rp in requiredPermissions) {

            if (ActivityCompat.checkSelfPermission(context, rp.toString()) == PackageManager.PERMISSION_DENIED) {
                disableControl = true
                break
            }
        }

        // The call-log check runs only when the listed permissions are already granted, so the
        // default warning text is kept otherwise.
        if (!disableControl) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // read call log permission must be allowed
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_DENIED) {
                    val pm = context.packageManager
                    val info = pm.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
                    // If the package requests no permissions at all, requestedPermissions can be
                    // null, which counts as not declared.
                    val isAvailable = info?.requestedPermissions?.contains(Manifest.permission.READ_CALL_LOG) ?: false

                    // set explanation what is going on
                    if(isAvailable) {
                        // Declared in the manifest but denied shows forwarding_rejected. Not
                        // declared shows the HTML text forwarding_rejected_google.
                        warningText.setText(R.string.forwarding_rejected)
                    } else {
                        // The two-argument Html.fromHtml exists only from API 24; older devices
                        // use the one-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            warningText.text = Html.fromHtml(context.getString(R.string.forwarding_rejected_google), Html.FROM_HTML_MODE_LEGACY)
                        } else {
                            warningText.text = Html.fromHtml(context.getString(R.string.forwarding_rejected_google))
                        }
                    }
                    disableControl = true
                }
            }
        }

        toggleButton.isEnabled = !disableControl
        warningText.visibility = if (disableControl) View.VISIBLE else View.GONE

        val obtainValue = obtainValueFun
        if (obtainValue != null) {
            toggleButton.setOnCheckedChangeListener(null)
            toggleButton.isChecked = obtainValue()
            toggleButton.setOnCheckedChangeListener(listener)
        }
    }
}
