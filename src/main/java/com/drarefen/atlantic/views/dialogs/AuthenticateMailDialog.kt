/*
 * Shows a title-less dialog that the back key cannot cancel, sized to a fraction of the screen
 * width. Its button hands the dialog to an optional Listener and its close icon dismisses it.
 */
package com.drarefen.atlantic.views.dialogs

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R

class AuthenticateMailDialog(context: Context, private val mListener: Listener?) : Dialog(context) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_authenticate_mail)
        setCancelable(false)
        val window = window
        window?.let {
            val params = WindowManager.LayoutParams()
            // Starting from the current attributes keeps every window setting except the width set
            // below.
            params.copyFrom(window.attributes)
            // For example, on a 1000 px wide screen the width is 700 px on a tablet and 900 px
            // otherwise.
            params.width = (context.resources.displayMetrics.widthPixels * if (Atlantic.isTablet) 0.7f else 0.9f).toInt()
            window.attributes = params
        }
        findViewById<Button>(R.id.button).setOnClickListener {
            // With no listener the button does nothing; the listener gets this dialog, so it can
            // dismiss it.
            if (mListener != null) {
                mListener.onMailNotReceivedClick(this)
            }
        }
        findViewById<ImageView>(R.id.close_imageView).setOnClickListener { dismiss() }
    }

    interface Listener {
        fun onMailNotReceivedClick(dialogInterface: DialogInterface)
    }
}
