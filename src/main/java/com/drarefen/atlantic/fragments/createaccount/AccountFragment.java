/*
 * Gives the account-creation fragments a shared helper that marks a spinner as unfilled by putting
 * an error message, the error colour and replacement text on the view showing its current choice.
 */
package com.drarefen.atlantic.fragments.createaccount;

import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.fragments.DefaultFragment;

public class AccountFragment extends DefaultFragment {

    protected void setSpinnerError(Spinner s, boolean isError) {
        // The cast expects the spinner's item layout to be a TextView, and the null check covers a
        // spinner with no selected view yet; passing false only clears the error icon, while the
        // colour and text set earlier are not undone here.
        TextView errorText2 = (TextView) s.getSelectedView();
        if (errorText2 != null)  {
            errorText2.setError(isError ? getString(R.string.field_is_empty) : null);
            if (isError) {
                errorText2.setTextColor(ContextCompat.getColor(getContext(), R.color.error));//just to highlight that this is an error
                errorText2.setText(getString(R.string.field_is_empty));//changes the selected item text to this
            }
        }
    }
}
