/*
 * Dialog click listener that dismisses the dialog whichever button was pressed.
 */
package com.drarefen.atlantic.fragments.settings.geolocation

import android.content.DialogInterface

internal object DismissDialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) = dialog!!.dismiss()
}
