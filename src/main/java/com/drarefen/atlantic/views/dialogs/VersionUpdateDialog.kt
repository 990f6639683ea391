/*
 * Shows a dialog for a mandatory version update that the user cannot cancel. It passes a pair made
 * of the text "Cozytouch" and the app name to StringUtils.formatString, together with the
 * description string, and displays the result. Both buttons hand the dialog to the listener. The
 * dialog never dismisses itself, so the listener decides whether it closes.
 */
package com.drarefen.atlantic.views.dialogs

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.util.Pair
import android.view.Window
import android.widget.Button
import android.widget.TextView

import com.drarefen.atlantic.R
import com.drarefen.atlantic.utils.StringUtils

/**
 * Dialog displayed in case of an obligatory versionUpdate
 */
class VersionUpdateDialog(context: Context, private val mListener: VersionUpdateDialogListener?) : Dialog(context) {

	// region Initialization in class constructor

	init {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE)
		this.setContentView(R.layout.version_update_dialog)

		// With cancelable set to false, the back key and outside touches do not close the dialog,
		// so only the listener's handling of the two clicks can end it.
		this.setCancelable(false)

		// Bind to views
		val cozyTouchTxt = findViewById<TextView>(R.id.description_textView)!!
		val bindingPair = Pair("Cozytouch", context.getString(R.string.app_name))
		cozyTouchTxt.text = StringUtils.formatString(R.string.new_cozytouch_version_available_description, bindingPair)
		(findViewById<Button>(R.id.update_cozytouch_button)!!).setOnClickListener { mListener?.onUpdateClick(this@VersionUpdateDialog) }
		(findViewById<TextView>(R.id.contact_assistance_textView)!!).setOnClickListener { mListener?.onAssistanceClick(this@VersionUpdateDialog) }
	}
	// endregion

	// region VersionUpdateDialogListener
	interface VersionUpdateDialogListener {
		fun onUpdateClick(dialogInterface: DialogInterface)
		fun onAssistanceClick(dialogInterface: DialogInterface)
	}
	// endregion
}
