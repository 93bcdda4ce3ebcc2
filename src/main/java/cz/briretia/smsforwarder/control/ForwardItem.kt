/*
 * A list row that shows a title, an on/off toggle and a warning line, with the title and the
 * permissions it needs read from XML attributes. Flipping the toggle passes the new state to
 * saveValueFun. refresh() disables the toggle and shows the warning when a permission is missing,
 * then reloads the state from obtainValueFun. Callers set both functions and then call refresh()
 * again, because the refresh run during inflation happens before they are set.
 */
package cz.briretia.smsforwarder.control

import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ToggleButton
import cz.briretia.smsforwarder.R

open class ForwardItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    var titleText: String = ""
    /**
     * Permission names from the perms attribute; an empty array means the toggle is never disabled
     * for permissions.
     */
    var requiredPermissions: Array<CharSequence> = arrayOf()

    /**
     * Set only in onFinishInflate, so calling refresh() before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var toggleButton: ToggleButton
    lateinit var warningText: TextView

    /**
     * Kept in a field so refresh() can detach it and attach it again.
     */
    lateinit var listener: CompoundButton.OnCheckedChangeListener

    var obtainValueFun: (() -> Boolean)? = null
    var saveValueFun: ((Boolean) -> Unit)? = null

    init {
        val a = context.obtainStyledAttributes(attrs,
                intArrayOf(R.attr.forwardingText, R.attr.perms))

        // The indexes follow the order of the attribute array passed above; a missing attribute
        // falls back to an empty value.
        titleText = a?.getString(0) ?: ""
        requiredPermissions = a?.getTextArray(1) ?: arrayOf()
        // A TypedArray must be recycled once it has been read.
        a.recycle()

        inflateLayout(context)
    }

    private fun inflateLayout(context: Context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // With this as the root, the inflated children are attached directly to this LinearLayout.
        inflater.inflate(R.layout.control_forward_item, this)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        val title = findViewById<View>(R.id.title) as TextView
        title.text = titleText

        toggleButton = findViewById<View>(R.id.toggleButton) as ToggleButton
        warningText = findViewById<View>(R.id.warningText) as TextView

        listener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            saveValueFun?.invoke(isChecked)
        }

        toggleButton.setOnCheckedChangeListener(listener)

        refresh()
    }

    open fun refresh() {
        val obtainValue = obtainValueFun

        var disableControl = false

        // check if we have required permissions
        for (rp in requiredPermissions) {

            // A single denied permission is enough to disable the toggle.
            if (ActivityCompat.checkSelfPermission(context, rp.toString()) == PackageManager.PERMISSION_DENIED) {
                disableControl = true
                break
            }
        }

        toggleButton.isEnabled = !disableControl
        warningText.visibility = if (disableControl) View.VISIBLE else View.GONE

        // Listener detached: setting isChecked from stored data would otherwise call saveValueFun
        // and write the value straight back. With no obtainValueFun, the toggle keeps its current
        // state.
        if (obtainValue != null) {
            toggleButton.setOnCheckedChangeListener(null)
            toggleButton.isChecked = obtainValue.invoke()
            toggleButton.setOnCheckedChangeListener(listener)
        }
    }

}
