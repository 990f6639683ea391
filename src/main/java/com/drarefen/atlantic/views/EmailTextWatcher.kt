package com.drarefen.atlantic.views

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.drarefen.atlantic.utils.EmailValidator
import com.google.android.material.textfield.TextInputLayout

/**
 * Checks the address typed in [editText] with [EmailValidator]. Once it is valid, the error shown
 * for the field (by its [TextInputLayout], or by the field itself) is cleared. New errors are left
 * to the screen's own checks.
 */
class EmailTextWatcher(private val editText: EditText) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val email = s?.toString()?.trim() ?: return
        if (!EmailValidator.isValid(email)) {
            return
        }

        val inputLayout = findInputLayout()
        if (inputLayout != null) {
            if (inputLayout.error != null) {
                inputLayout.error = null
            }
        } else if (editText.error != null) {
            editText.error = null
        }
    }

    /**
     * The [TextInputLayout] that holds the field, if any (the field sits in its inner frame).
     */
    private fun findInputLayout(): TextInputLayout? {
        var parent = editText.parent
        while (parent != null) {
            if (parent is TextInputLayout) {
                return parent
            }
            parent = parent.parent
        }
        return null
    }
}
