/*
 * Edits the comfort and eco programmed temperatures of an electrical heater and sends both
 * together when the user confirms. init copies the device's current values into
 * mComfortTemperature and mEcoTemperature. onActivityCreated then sets up the two sliders of
 * ProgTemperatureView over a shared range and installs a listener that clamps each value against
 * the other. Confirm calls changeRoomTemperatureInRoom with the comfort value and the result of
 * getEcoTemperature, and registers this fragment so that the inherited callbacks report the
 * outcome. Subclasses change the clamping through onEcoValueChange and ignoreEcoTemperatureCheck,
 * and change what is sent as eco through getEcoTemperature.
 */
package com.drarefen.atlantic.fragments.prog.temperature;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.devices.AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint;
import com.drarefen.atlantic.views.prog.temperature.ProgTemperatureView;
import com.drarefen.epos.manager.ExecutionManager;

public class I2GTemperatureFragment extends DefaultTemperatureFragment {

    /**
     * Typed alias of mDevice set in init; confirm does nothing while it is null.
     */
    private AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint i2g;
    private Button mConfirmBtn;
    protected float mEcoTemperature;
    /**
     * Shared lower bound of both sliders, the smaller of the comfort and eco minimums.
     */
    protected float min;
    /**
     * Shared upper bound of both sliders, the larger of the comfort and eco maximums.
     */
    protected float max;
    protected float mComfortTemperature;
    protected ProgTemperatureView mHeatingView;

    public I2GTemperatureFragment() {
        max = 0;
        min = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_i2g_temperature, container, false);

        mHeatingView = rootView.findViewById(R.id.i2g_heating_view);
        mConfirmBtn = rootView.findViewById(R.id.i2g_prog_temperature_confirm_button);
        mConfirmBtn.setOnClickListener(onConfirmClickListener);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init has already run in the superclass call, so the fields hold the device values before
        // the views are set up.
        if (null == mDevice) return;

        // Each bound is truncated to an int before comparing, so a maximum comfort of 28.5 and a
        // maximum eco of 19 give 28.
        max = Math.max((int) mDevice.getMaxComfortTemperature(), (int) mDevice.getMaxEcoTemperature());
        min = Math.min((int) mDevice.getMinComfortTemperature(), (int) mDevice.getMinEcoTemperature());

        mHeatingView.initComfort(min, max, mDevice.getProgComfortTemperature());
        mHeatingView.initEco(min, max, mDevice.getProgEcoTemperature());
        mHeatingView.setAdjustValue(false);

        mHeatingView.setOnTemperatureChangeListener(new ProgTemperatureView.OnProgTemperatureChangeListener() {
            @Override
            public void onComfortChange(float value, boolean fromUser) {
                mComfortTemperature = value;

                if (ignoreEcoTemperatureCheck()) return;

                // Keeps comfort between eco + 2 and eco + 9. With eco at 16, a drag to 26 becomes
                // 25 and a drag to 17 becomes 18, and the slider is locked in both cases.
                if (mComfortTemperature > mEcoTemperature + 9) {
                    mComfortTemperature = mEcoTemperature + 9;
                    // The view is given twice the temperature, so 25 is passed as 50.
                    mHeatingView.setComfortValue(mComfortTemperature * 2);
                    mHeatingView.setLockComfort(true);
                } else if (mComfortTemperature < mEcoTemperature + 2) {
                    mComfortTemperature = mEcoTemperature + 2;
                    mHeatingView.setComfortValue(mComfortTemperature * 2);
                    mHeatingView.setLockComfort(true);
                } else {
                    mHeatingView.setLockComfort(false);
                }
            }

            @Override
            public void onEcoChange(float value, boolean fromUser) {
                onEcoValueChange(mHeatingView, value);
            }
        });
    }

    /**
     * The checks run in order and the first match wins. With comfort 21, maximum eco 19 and a
     * value of 20, the first branch gives 19, which the maximum also caps at 19. The minimum is
     * checked before the comfort - 9 limit, so a value under the device minimum becomes that
     * minimum without the later check.
     */
    protected void onEcoValueChange(ProgTemperatureView heatingView, float value) {
        mEcoTemperature = value;
        if (mEcoTemperature >= mComfortTemperature - 2) {
            mEcoTemperature = mComfortTemperature - 2;
            if (mEcoTemperature >= mDevice.getMaxEcoTemperature()) {
                mEcoTemperature = mDevice.getMaxEcoTemperature();
            }
            heatingView.setEcoValue(mEcoTemperature * 2);
            heatingView.setLockEco(true);
        } else if (mEcoTemperature >= mDevice.getMaxEcoTemperature()) {
            mEcoTemperature = mDevice.getMaxEcoTemperature();
            heatingView.setEcoValue(mEcoTemperature * 2);
            heatingView.setLockEco(true);
        } else if (mEcoTemperature < mDevice.getMinEcoTemperature()) {
            mEcoTemperature = mDevice.getMinEcoTemperature();
            heatingView.setEcoValue(mEcoTemperature * 2);
            heatingView.setLockEco(true);
        } else if (mEcoTemperature < mComfortTemperature - 9) {
            mEcoTemperature = mComfortTemperature - 9;
            heatingView.setEcoValue(mEcoTemperature * 2);
            heatingView.setLockEco(true);
        } else {
            heatingView.setEcoValue(mEcoTemperature * 2);
            heatingView.setLockEco(false);
        }
    }


    /**
     * Returning true makes the comfort listener only record the value, with no clamping against
     * eco.
     */
    protected boolean ignoreEcoTemperatureCheck() {
        return false;
    }

    @Override
    protected void init() {
        // Casting null is allowed, so i2g is simply null when no device is set.
        i2g = (AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint) mDevice;
        if (mDevice != null) {
            mComfortTemperature = mDevice.getProgComfortTemperature();
            mEcoTemperature = mDevice.getProgEcoTemperature();
        }
    }

    /**
     * Sends the gap below comfort rather than the eco value itself, so comfort 21 and eco 17 give
     * 4.
     */
    protected float getEcoTemperature() {
        return mComfortTemperature - mEcoTemperature;
    }

    protected float getComfortTemperature() {
        return mComfortTemperature;
    }


    private View.OnClickListener onConfirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog is created once and reused for later confirms.
            if (mProgressDialog == null)
                mProgressDialog = Atlantic.getLoadingScreen(requireContext(), "");
            mProgressDialog.show();
            if (i2g != null) {
                mUUID = i2g.changeRoomTemperatureInRoom(getComfortTemperature(), getEcoTemperature());
                // Registering under the returned id sends this execution's result to the inherited
                // notify.
                ExecutionManager.getInstance().registerListener(I2GTemperatureFragment.this, mUUID);
            }
        }
    };
}
