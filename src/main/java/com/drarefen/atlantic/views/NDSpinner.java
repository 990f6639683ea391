/*
 * Spinner that reports a reselection of the current item to its item-selected listener, which the
 * base spinner does not do when the position stays the same. Both setSelection overloads compare
 * the requested position with the current one before delegating, then call the listener themselves
 * only in that case.
 */
package com.drarefen.atlantic.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

public class NDSpinner extends AppCompatSpinner {
    public NDSpinner(Context context) {
        super(context);
    }

    public NDSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NDSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setSelection(int position, boolean animate) {
        // This must be read before the super call, because that call moves the selection to
        // position.
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        if (sameSelected && this.getOnItemSelectedListener() != null) {
            // Notify the listener even when the same item is selected again
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }

    @Override
    public void setSelection(int position) {
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position);
        if (sameSelected && this.getOnItemSelectedListener() != null) {
            // Notify the listener even when the same item is selected again
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }

}
