/*
 * Edits a towel dryer's programmed comfort and eco temperatures on one view. init() seeds the two
 * float fields from the device. onActivityCreated() sets the shared slider range and attaches a
 * listener that keeps eco within the device's eco limits and 2 to 9 degrees below comfort. The
 * confirm button sends comfort together with the comfort-minus-eco gap and registers the returned
 * id with ExecutionManager.
 */
package com.drarefen.atlantic.fragments.prog.temperature;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.devices.AtlanticAtlanticElectricalTowelDryer;
import com.drarefen.atlantic.views.prog.temperature.ProgTemperatureView;
import com.drarefen.epos.manager.ExecutionManager;

public class TowelDryerTemperatureFragment extends DefaultTemperatureFragment {
    private AtlanticAtlanticElectricalTowelDryer mTowelDryer;

    private ProgTemperatureView mHeatingView;
    private Button mConfirmBtn;

    /**
     * Seeded by init() and kept inside the rules by the listener, so the first clamp compares
     * against the device's stored values.
     */
    private float mComfortTemperature;
    private float mEcoTemperature;

    public TowelDryerTemperatureFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_towel_dryer_temperature, container, false);

        mHeatingView = view.findViewById(R.id.towel_dryer_temperature_view);

        mConfirmBtn = view.findViewById(R.id.towel_dryer_prog_temperature_confirm_button);
        mConfirmBtn.setOnClickListener(onConfirmClickListener);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mDevice == null) return;

        // Both sliders share the widest range across the two device ranges. Example: comfort
        // 15–28.5 and eco 7–19 give 7–28, because the int casts drop the fraction.
        int maxTemperature = Math.max((int) mDevice.getMaxComfortTemperature(), (int) mDevice.getMaxEcoTemperature());
        int minTemperature = Math.min((int) mDevice.getMinComfortTemperature(), (int) mDevice.getMinEcoTemperature());

        mHeatingView.initComfort(minTemperature, maxTemperature, mDevice.getProgComfortTemperature());
        mHeatingView.initEco(minTemperature, maxTemperature, mDevice.getProgEcoTemperature());
        mHeatingView.setAdjustValue(false);
        // Unlike the zone screen, these checks run whether or not the change came from the user.
        mHeatingView.setOnTemperatureChangeListener(new ProgTemperatureView.OnProgTemperatureChangeListener() {
            @Override
            public void onComfortChange(float temperature, boolean isFromUser) {
                mComfortTemperature = temperature;

                // Comfort stays between eco + 2 and eco + 9. Example: with eco 16, comfort 26 is
                // clamped to 25 and the view gets 50.
                if (mComfortTemperature > (mEcoTemperature + 9)) {
                    mComfortTemperature = mEcoTemperature + 9;
                    mHeatingView.setComfortValue(mComfortTemperature * 2);
                    mHeatingView.setLockComfort(true);
                } else if (mComfortTemperature < (mEcoTemperature + 2)) {
                    mComfortTemperature = mEcoTemperature + 2;
                    mHeatingView.setComfortValue(mComfortTemperature * 2);
                    mHeatingView.setLockComfort(true);
                } else {
                    mHeatingView.setLockComfort(false);
                }
            }

            @Override
            public void onEcoChange(float temperature, boolean isFromUser) {
                mEcoTemperature = temperature;

                // Checks run in order: first the device's eco limits, then the 2 to 9 degree gap
                // below comfort. A value can pass the device check and still be moved by the gap
                // check.
                if (mEcoTemperature > mDevice.getMaxEcoTemperature()) {
                    mEcoTemperature = mDevice.getMaxEcoTemperature();
                    mHeatingView.setEcoValue(mEcoTemperature * 2);
                    mHeatingView.setLockEco(true);
                } else if (mEcoTemperature < mDevice.getMinEcoTemperature()) {
                    mEcoTemperature = mDevice.getMinEcoTemperature();
                    mHeatingView.setEcoValue(mEcoTemperature * 2);
                    mHeatingView.setLockEco(true);
                } else if (mEcoTemperature > mComfortTemperature - 2) {
                    mEcoTemperature = mComfortTemperature - 2;
                    mHeatingView.setEcoValue(mEcoTemperature * 2);
                    mHeatingView.setLockEco(true);
                } else if (mEcoTemperature < mComfortTemperature - 9) {
                    mEcoTemperature = mComfortTemperature - 9;
                    mHeatingView.setEcoValue(mEcoTemperature * 2);
                    mHeatingView.setLockEco(true);
                } else {
                    mHeatingView.setLockEco(false);
                }
            }
        });
    }

    @Override
    protected void init() {
        // The typed field used by the confirm button is assigned before the null check, so it is
        // null whenever mDevice is.
        mTowelDryer = (AtlanticAtlanticElectricalTowelDryer) mDevice;
        if (mDevice == null) return;

        mComfortTemperature = mDevice.getProgComfortTemperature();
        mEcoTemperature = mDevice.getProgEcoTemperature();
    }

    private View.OnClickListener onConfirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mProgressDialog == null)
                mProgressDialog = Atlantic.getLoadingScreen(requireContext(), "");

            mProgressDialog.show();

            // The second argument is the gap, not the eco value. Example: comfort 22 and eco 18
            // send (22, 4).
            mUUID = mTowelDryer.changeTemperature(mComfortTemperature, mComfortTemperature - mEcoTemperature);

            ExecutionManager.getInstance().registerListener(TowelDryerTemperatureFragment.this, mUUID);
        }
    };
}
