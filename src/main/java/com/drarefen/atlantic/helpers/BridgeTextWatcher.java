/*
 * Formats a bridge PIN typed into an EditText as groups of four separated by dashes. A dash is
 * appended when the text reaches 4 or 9 characters, and deleting a dash also removes the character
 * before it.
 */
package com.drarefen.atlantic.helpers;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class BridgeTextWatcher implements TextWatcher {

    private EditText mEditTxt;

    private boolean isSeparator = false;

    public BridgeTextWatcher(EditText editTxt) {
        this.mEditTxt = editTxt;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // True only when at least one character is removed or replaced at index 4 or 9, where the
        // dashes sit.
        isSeparator = ((start == 4) || (start == 9)) && start < s.length() && count != 0;// keep track if last character was special character
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.hashCode() == mEditTxt.getText().hashCode()) {
            if ((mEditTxt.getText().length() == 4) || (mEditTxt.getText().length() == 9)) {
                if (!isSeparator) {
                    mEditTxt.setText(mEditTxt.getText() + "-");
                    mEditTxt.setSelection(mEditTxt.getText().length());
                } else {
                    // Deleting the dash from "1234-" leaves "1234", which this cuts to "123". The
                    // setText calls re-enter the watcher but land on lengths other than 4 or 9, so
                    // the watcher stops there.
                    String truncatedString = mEditTxt.getText().toString().substring(0, mEditTxt.getText().length() - 1);
                    mEditTxt.setText(truncatedString);
                    mEditTxt.setSelection(mEditTxt.getText().length());
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
