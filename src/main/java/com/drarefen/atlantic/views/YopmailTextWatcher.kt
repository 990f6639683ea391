/*
 * Fills every listed EditText once the watched text is exactly four digits. Each pair's Boolean
 * picks the format: true writes "Atlantic" plus the digits, and false writes a yopmail address
 * built from them. The keyboard is then hidden through the first view.
 */
package com.drarefen.atlantic.views

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.drarefen.atlantic.Atlantic
import kotlin.Pair
import kotlin.text.Regex

class YopmailTextWatcher(val views: List<Pair<EditText, Boolean>>) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable?) {
        s?.let {
            // The whole text must match, so "12345" or "a1234" fills nothing.
            if (it.matches(Regex("\\d{4}"))) {
                views.forEach { p ->
                    val textView = p.first
                    val firstLetterUpper = p.second
                    if (firstLetterUpper) {
                        textView.setText("Atlantic${it}")
                    } else {
                        textView.setText("atlantic${it}@yopmail.com")
                    }
                }
                // The list must hold at least one view.
                Atlantic.hideKeyBoard(views[0].first.context, views[0].first)
            }
        }
    }
}
