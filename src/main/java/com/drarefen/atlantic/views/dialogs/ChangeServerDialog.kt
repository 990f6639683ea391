/*
 * Edits app settings stored through LocalDataManager: server choice, logging, middleware use and
 * an absence date limit. The init block loads stored values into the views and attaches listeners
 * that only update the fields. Nothing is saved until the validate button is pressed. Validate
 * runs hasErrors first, then writes each setting back and triggers its side effects. Cancel
 * dismisses without saving, though the reset button acts at once.
 */
package com.drarefen.atlantic.views.dialogs

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.textfield.TextInputLayout
import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.helpers.LogHelper
import com.drarefen.atlantic.middleware.ServerType
import com.drarefen.atlantic.middleware.manager.ASoapManager
import com.drarefen.epos.agent.EPOSAgent
import fr.drarefen.core.LocalDataManager

/**
 * The same position indexes both ServerType.values() and Atlantic.servers, so both must list
 * servers in the radio buttons' order.
 */
class ChangeServerDialog(context: Context, private var checkedServerPosition: Int) :
        Dialog(context) {
    /**
     * Stays null unless the user changes the radio selection, because the initial check is made
     * before the listener is attached; while null, validate leaves the server untouched.
     */
    private var selectedServerType: ServerType? = null
    /**
     * Always starts unchecked whatever is stored, so validating without ticking the box removes
     * the stored flag and stops logging.
     */
    private var shouldActivateLogs = false
    private var isMiddlewareEnabled = false
    private lateinit var mAbsenceDateLimitInput: TextInputLayout

    init {
        setContentView(R.layout.dialog_change_server)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setCanceledOnTouchOutside(false)
        val radioGroup = findViewById<RadioGroup>(R.id.radioGroup1)
        val activateLogs = findViewById<CheckBox>(R.id.activate_logs_checkBox)
        val middlewareCheckBox = findViewById<CheckBox>(R.id.cb_enabled_middleware)
        val versionTextView = findViewById<TextView>(R.id.assitance_version_textView)
        mAbsenceDateLimitInput = findViewById(R.id.absence_end_date_limit_input)
        versionTextView.text = Atlantic.versionName + "#" + Atlantic.versionCode
        shouldActivateLogs = false
        activateLogs.isChecked = false
        activateLogs.setOnCheckedChangeListener { _, isChecked: Boolean -> shouldActivateLogs = isChecked }
        // Any stored value under this key counts as enabled, not only "true".
        isMiddlewareEnabled = LocalDataManager.getInstance().getCrypte("useMiddleWare") != null
        middlewareCheckBox.isChecked = isMiddlewareEnabled
        middlewareCheckBox.setOnCheckedChangeListener { _, isChecked -> this.isMiddlewareEnabled = isChecked }
        val keyServer = LocalDataManager.getInstance().getCrypte("keyServer")
        // A missing or empty stored server selects the first radio button; otherwise
        // ServerType.getPosition maps the stored string to a child index.
        if (keyServer != null) {
            if (keyServer != "") {
                val position = ServerType.getPosition(keyServer)
                (radioGroup.getChildAt(position) as RadioButton).isChecked = true
            } else {
                (radioGroup.getChildAt(0) as RadioButton).isChecked = true
            }
        } else {
            (radioGroup.getChildAt(0) as RadioButton).isChecked = true
        }
        radioGroup.setOnCheckedChangeListener { _, _ ->
            val radioButtonID = radioGroup.checkedRadioButtonId
            val radioButton = radioGroup.findViewById<RadioButton>(radioButtonID)
            // The child index, not the view id, is what ServerType.values() and Atlantic.servers
            // are indexed by.
            val idx = radioGroup.indexOfChild(radioButton)
            checkedServerPosition = idx
            selectedServerType = ServerType.values()[checkedServerPosition]
        }
        var absenceDateLimit: CharSequence
        val saveAbsenceDateLimit = LocalDataManager.getInstance().getCrypte("keyAbsenceDateLimit")
        absenceDateLimit = if (saveAbsenceDateLimit != null) {
            saveAbsenceDateLimit
        } else {
            ""
        }
        // A missing or empty limit defaults to "2". A stored value that parses as an Int is written
        // back, so "02" shows as "2"; any other stored value is shown as saved.
        absenceDateLimit = if (TextUtils.isEmpty(absenceDateLimit)) "2" else absenceDateLimit.toString().toIntOrNull()?.toString() ?: absenceDateLimit
        mAbsenceDateLimitInput.editText?.setText(absenceDateLimit)

        // Acts immediately, whether or not the dialog is later validated or cancelled.
        findViewById<Button>(R.id.reset_first_dialog_button).setOnClickListener{
            Toast.makeText(context, "Ok", Toast.LENGTH_SHORT).show()
            LocalDataManager.getInstance().removeKey("keyNewCozytouchDialog")
        }
        findViewById<Button>(R.id.cancel_button).setOnClickListener { dismiss() }
        findViewById<Button>(R.id.validate_button).setOnClickListener {
            // Ignores clicks that arrive once the dialog is no longer showing.
            if (!isShowing)
                return@setOnClickListener
            // An empty limit keeps the dialog open with an error on the field and saves nothing.
            if (hasErrors()) {
                return@setOnClickListener
            }
            selectedServerType?.let {
                LocalDataManager.getInstance().saveCrypte("keyServer", it.toString())
                // Updates the shared API URL and passes it to the EPOS request manager so later
                // requests use the chosen server.
                Atlantic.ATLANTIC_API_URL = Atlantic.servers[checkedServerPosition]
                val eposManager = EPOSAgent.getEPOSRequestManagerFactory().requestManager
                eposManager.setWebServiceUrl(Atlantic.ATLANTIC_API_URL)
            }
            // These two keys are removed on every validate, even when the server was not changed.
            LocalDataManager.getInstance().removeKey("lqdoqgggin")
            LocalDataManager.getInstance().removeKey("paaasswxswokqrd")
            // When disabled the key is removed, so the next opening reads the checkbox as
            // unchecked.
            if (isMiddlewareEnabled) {
                LocalDataManager.getInstance().saveCrypte("useMiddleWare", "true")
                ASoapManager.getInstance().startGetToken()
            } else {
                LocalDataManager.getInstance().removeKey("useMiddleWare")
            }

            if (shouldActivateLogs) {
                LocalDataManager.getInstance().saveCrypte("keyActivateLogs", "true")
                LogHelper.startAirlog(context)
            } else {
                LocalDataManager.getInstance().removeKey("keyActivateLogs")
                LogHelper.stopAirLog(context)
            }
            // Saved exactly as typed: "02" is stored as "02" and only displayed as "2" the next
            // time the dialog opens.
            LocalDataManager.getInstance().saveCrypte("keyAbsenceDateLimit", mAbsenceDateLimitInput.editText?.text.toString())
            dismiss()
        }
    }

    /**
     * Only emptiness is checked; any non-empty text passes, numeric or not.
     */
    private fun hasErrors(): Boolean {
        var hasErrors = false
        if (TextUtils.isEmpty(mAbsenceDateLimitInput.editText?.text)) {
            mAbsenceDateLimitInput.editText?.error = context.getString(R.string.field_is_empty)
            hasErrors = true
        } else {
            mAbsenceDateLimitInput.error = null
        }
        return hasErrors
    }
}
