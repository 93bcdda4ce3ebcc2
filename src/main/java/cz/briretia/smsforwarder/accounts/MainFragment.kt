/*
 * Shows the main screen: a quit button, an info button and three ForwardItem toggles for
 * forwarding SMS, missed calls and low battery. onCreateView inflates the layout and binds the
 * views. onActivityCreated wires the buttons and, on first creation on Android 6 or newer, offers
 * to open the battery optimization exemption screen. onStart connects each toggle to one flag of
 * the stored ForwardingPrefs and refreshes it.
 */
package cz.briretia.smsforwarder.accounts

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.support.design.widget.FloatingActionButton
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cz.briretia.smsforwarder.AppConstants
import cz.briretia.smsforwarder.R
import cz.briretia.smsforwarder.activity.BaseFragment
import cz.briretia.smsforwarder.control.ForwardItem
import cz.briretia.smsforwarder.dialog.Dialogs
import cz.briretia.smsforwarder.dialog.ResultDialogFragment
import cz.briretia.smsforwarder.preferences.ForwardingPrefs
import cz.briretia.smsforwarder.preferences.Preferences
import cz.briretia.smsforwarder.scopes.Permissions
import cz.briretia.smsforwarder.state.AppController
import org.jetbrains.anko.alert

class MainFragment : BaseFragment() {

    /**
     * These lateinit views are assigned in onCreateView, so reading them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var btnQuit : FloatingActionButton
    lateinit var btnInfo : FloatingActionButton
    lateinit var smsForwardControl : ForwardItem
    lateinit var missedCallForwardControl : ForwardItem
    lateinit var lowBatteryForwardControl : ForwardItem

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment's returned view is attached by the framework;
        // container only supplies layout parameters.
        val v = inflater.inflate(R.layout.main_fragment, container, false)

        this.btnQuit = v.findViewById<View>(R.id.btn_quit) as FloatingActionButton
        this.btnInfo = v.findViewById<View>(R.id.btn_info) as FloatingActionButton
        this.smsForwardControl = v.findViewById<View>(R.id.smsFwItem) as ForwardItem
        this.missedCallForwardControl = v.findViewById<View>(R.id.mcFwItem) as ForwardItem
        this.lowBatteryForwardControl = v.findViewById<View>(R.id.lbFwItem) as ForwardItem

        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Forwarding is stopped only when a context is available, but navigateTo(null) runs either
        // way.
        btnQuit.setOnClickListener {
            // turn off forwarding and navigate back
            context?.let { ctx -> AppController.stopForwarding(ctx) }
            navigateTo(null)
        }

        btnInfo.setOnClickListener { navigateTo(AppConstants.infoUri) }

        val act = this.activity

        // savedInstanceState is null only on the first creation, so the battery prompt is not
        // shown again after the fragment is recreated, for example on rotation.
        if(savedInstanceState == null && act != null) {
            // Ask the user to disable battery optimization for this app
            val pm = act.getSystemService(Context.POWER_SERVICE) as PowerManager

            // only on Android 6 and newer
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // The dialog appears only while the app is not yet exempt from battery
                // optimization.
                if (!pm.isIgnoringBatteryOptimizations(act.packageName)) {
                    val dialog = Dialogs.createYesNoDialog(act, getString(R.string.battery_optmimization))
                    dialog.setListener(object: ResultDialogFragment.ResultListener {
                        override fun onResult(which: Int) {
                            // Only result 0 opens the settings request; any other result closes
                            // the dialog without action.
                            if(which == 0) {
                                var intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                                // The request action expects a package: URI naming this app.
                                intent.data = Uri.parse("package:${this@MainFragment.activity!!.packageName}")
                                try {
                                    startActivity(intent)
                                } catch(e : ActivityNotFoundException) {
                                    this@MainFragment.activity?.alert {
                                        titleResource = R.string.app_name
                                        messageResource = R.string.could_not_open_settings
                                        positiveButton(android.R.string.ok) {}
                                    }?.show()
                                }
                            }
                        }
                    })
                }
            }
        }
    }

    override fun getPermissions(): Array<String> = Permissions.getPermissions()

    override fun onStart() {
        super.onStart()

        // The callbacks are set again on every onStart, and each one loads the preferences anew
        // when called, so the toggles show values saved while the fragment was stopped.
        smsForwardControl.obtainValueFun = {
            val settings = Preferences.load(this.activity, ForwardingPrefs::class.java, ForwardingPrefs())
            settings.forwardSms
        }

        missedCallForwardControl.obtainValueFun = {
            val settings = Preferences.load(this.activity, ForwardingPrefs::class.java, ForwardingPrefs())
            settings.forwardMissedCalls
        }

        lowBatteryForwardControl.obtainValueFun = {
            val settings = Preferences.load(this.activity, ForwardingPrefs::class.java, ForwardingPrefs())
            settings.forwardLowBattery
        }

        // Each save loads the whole settings object, changes one flag and saves it, so the other
        // two flags keep their stored values.
        smsForwardControl.saveValueFun = {
            val settings = Preferences.load(this.activity, ForwardingPrefs::class.java, ForwardingPrefs())
            settings.forwardSms = it
            Preferences.save(this.activity, settings)
        }
        missedCallForwardControl.saveValueFun = {
            val settings = Preferences.load(this.activity, ForwardingPrefs::class.java, ForwardingPrefs())
            settings.forwardMissedCalls = it
            Preferences.save(this.activity, settings)
        }
        lowBatteryForwardControl.saveValueFun = {
            val settings = Preferences.load(this.activity, ForwardingPrefs::class.java, ForwardingPrefs())
            settings.forwardLowBattery = it
            Preferences.save(this.activity, settings)
        }

        // refresh runs only after both the obtain and the save callbacks of each control are set.
        smsForwardControl.refresh()
        missedCallForwardControl.refresh()
        lowBatteryForwardControl.refresh()
    }
}
