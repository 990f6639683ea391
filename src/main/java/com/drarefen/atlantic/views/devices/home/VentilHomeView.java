package com.drarefen.atlantic.views.devices.home;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.devices.AtlanticAtlanticHeatRecoveryVentilation;

/**
 * Home tile for AtlanticAtlanticHeatRecoveryVentilation that shows an icon chosen from the
 * device's operating state code on each refresh.
 */
public class VentilHomeView
        extends HomeView<AtlanticAtlanticHeatRecoveryVentilation> {

    /**
     * The only view this tile drives; mContentTxt is never set here, so the base updateDisplay
     * finds no text to size.
     */
    private ImageView mVentilIcon;

    public VentilHomeView(Context context) {
        super(context);
    }

    public VentilHomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mVentilIcon = findViewById(R.id.ventil_home_item_view_imageview);
    }

    @Override
    public void updateDisplay() {
        if (mDevice != null) {
            // Operating state codes are grouped by the ventilation level they show
            int value = mDevice.getOperatingStateState();

            // Every listed code appears in exactly one branch, so the order of the branches does
            // not change the result.
            if (value == 3
                    || value == 11
                    || value == 12
                    || value == 13
                    || value == 14) {

                mVentilIcon.setImageDrawable(
                        ContextCompat.getDrawable(getContext(), R.drawable.ventil_low_icon));
            } else if (value == 4
                    || value == 5
                    || value == 8
                    || value == 10
                    || value == 15
                    || value == 16) {

                mVentilIcon.setImageDrawable(
                        ContextCompat.getDrawable(getContext(), R.drawable.ventil_medium_icon));
            } else if (value == 6
                    || value == 7
                    || value == 9) {

                mVentilIcon.setImageDrawable(
                        ContextCompat.getDrawable(getContext(), R.drawable.high_ventil_icon));
            } else if (value == 0
                    || value == 1
                    || value == 2) {

                mVentilIcon.setImageDrawable(
                        ContextCompat.getDrawable(getContext(), R.drawable.ventil_full_icon));
            }
        }

        super.updateDisplay();
    }
}
