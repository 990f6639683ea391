/*
 * Edits the comfort and eco targets for heating and cooling on a zone, plus its absence heating
 * and cooling targets. init() copies the zone's current values into float fields.
 * onActivityCreated() then gives the three temperature views their ranges and starting values, but
 * only once init() has set the zone. The change listeners write every slider move back into those
 * fields and keep the comfort/eco order. The confirm button sends all six values in one
 * changeTemperature call and registers the returned id with ExecutionManager.
 */
package com.drarefen.atlantic.fragments.prog.temperature;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.devices.AtlanticPassAPCZone;
import com.drarefen.atlantic.views.prog.temperature.ProgTemperatureView;
import com.drarefen.epos.manager.ExecutionManager;

public class PACTemperatureFragment extends  DefaultTemperatureFragment {
    /**
     * Set only by init(); while it is null, onActivityCreated() skips all view setup.
     */
    private AtlanticPassAPCZone mZone;
    private ProgTemperatureView mHeatingView;
    private ProgTemperatureView mCoolingView;
    private ProgTemperatureView mAbsenceView;
    private Button mConfirmBtn;
    private LinearLayout mCoolingLayout;
    private LinearLayout mAbsenceLayout;

    /**
     * Working copies of the six targets. Listeners update them and the confirm button sends them
     * as they are.
     */
    private float mHeatingComfortTemp;
    private float mHeatingEcoTemp;
    private float mCoolingComfortTemp;
    private float mCoolingEcoTemp;
    private float mAbsenceHeatingTemp;
    private float mAbsenceCoolingTemp;

    public PACTemperatureFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pac_temperature, container, false);

        mHeatingView = view.findViewById(R.id.pac_heating_temperature_view);
        mCoolingView = view.findViewById(R.id.pac_cooling_temperature_view);
        mCoolingLayout = view.findViewById(R.id.pac_cooling_temperature_layout);

        mConfirmBtn = view.findViewById(R.id.pac_prog_temperature_confirm_button);

        mAbsenceView = view.findViewById(R.id.pac_absence_temperature_view);
        mConfirmBtn = view.findViewById(R.id.pac_prog_temperature_confirm_button);
        mAbsenceLayout = view.findViewById(R.id.pac_temperature_absence_layout);

        mConfirmBtn.setOnClickListener(onConfirmClickListener);

        mHeatingView.setOnTemperatureChangeListener(onHeatingTemperatureChangeListener);
        mCoolingView.setOnTemperatureChangeListener(onCoolingTemperatureChangeListener);
        mAbsenceView.setOnTemperatureChangeListener(onAbsenceTemperatureChangeListener);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // No zone means init() has not cast a device yet, so the views keep their layout defaults.
        if (mZone == null) return;

        // A heating-only installation hides the whole cooling row.
        mCoolingLayout.setVisibility(mZone.isInstallationHeatingOnly() ? View.GONE : View.VISIBLE);

        initHeatingView();
        initCoolingView();
        initAbsenceView();
    }

    @Override
    protected void init() {
        // Reads mAbsenceLayout below, so onCreateView() must already have run.
        mZone = (AtlanticPassAPCZone) mDevice;
        if (mZone == null) return;

        mHeatingComfortTemp = mZone.getComfortHeatingTargetTemperature();
        mHeatingEcoTemp = mZone.getEcoHeatingTargetTemperature();
        mCoolingComfortTemp = mZone.getComfortCoolingTargetTemperature();
        mCoolingEcoTemp = mZone.getEcoCoolingTargetTemperature();

        // Absence targets are edited only when the zone is not zone-controlled. They come from the
        // main component, and without one the absence fields stay at 0.
        mAbsenceLayout.setVisibility(mZone.isZoneControl() ? View.GONE : View.VISIBLE);

        if (!mZone.isZoneControl() && mZone.getMainComponent() != null) {
            mAbsenceHeatingTemp = mZone.getMainComponent().getAbsenceHeatingTargetTemperature();
            mAbsenceCoolingTemp = mZone.getMainComponent().getAbsenceCoolingTargetTemperature();

            initAbsenceView();
        }
    }

    /**
     * Initializes heating view
     */
    private void initHeatingView() {
        mHeatingView.initComfort(mZone.getMinHeatingComfortTemperature(), mZone.getMaxHeatingComfortTemperature(), mHeatingComfortTemp);
        mHeatingView.initEco(mZone.getMinHeatingEcoTemperature(), mZone.getMaxHeatingEcoTemperature(), mHeatingEcoTemp);
    }

    /**
     * Initializes cooling view
     */
    private void initCoolingView() {
        // Cooling reverses the order used for heating: comfort must stay below eco, as the cooling
        // listener enforces.
        mCoolingView.reverseLockValue(true);

        mCoolingView.initComfort(mZone.getMinCoolingComfortTemperature(), mZone.getMaxCoolingEcoTemperature(), mCoolingComfortTemp);
        mCoolingView.initEco(mZone.getMinCoolingComfortTemperature(), mZone.getMaxCoolingEcoTemperature(), mCoolingEcoTemp);
    }

    /**
     * Initializes absence view
     */
    private void initAbsenceView() {
        // Reuses the comfort and eco slots of the view: comfort holds the absence heating value
        // and eco holds the absence cooling value.
        mAbsenceView.setComfortLabel(getString(R.string.heating));
        mAbsenceView.initComfort(mZone.getMinAbsenceTemperature(true), mZone.getMaxAbsenceTemperature(true), mAbsenceHeatingTemp);

        mAbsenceView.setEcoLabel(getString(R.string.cooling));
        mAbsenceView.initEco(mZone.getMinAbsenceTemperature(false), mZone.getMaxAbsenceTemperature(false), mAbsenceCoolingTemp);

        // The cooling slot is shown only when the installation can cool.
        mAbsenceView.showEco(!mZone.isInstallationHeatingOnly());
    }

    /**
     * Heating keeps comfort at least 0.5 above eco. Only user moves are checked; values set from
     * code are just stored.
     */
    private ProgTemperatureView.OnProgTemperatureChangeListener onHeatingTemperatureChangeListener = new ProgTemperatureView.OnProgTemperatureChangeListener() {
        @Override
        public void onComfortChange(float temperature, boolean isFromUser) {
            mHeatingComfortTemp = temperature;

            if (isFromUser) {
                // Example: eco 19 and the user drags comfort to 19. Comfort becomes 19.5, the view
                // gets 39 (twice the temperature), and the comfort slider is locked. A valid move
                // unlocks it.
                if (mHeatingComfortTemp <= mHeatingEcoTemp) {
                    mHeatingComfortTemp = mHeatingEcoTemp + 0.5f;
                    mHeatingView.setComfortValue(mHeatingComfortTemp * 2);
                    mHeatingView.setLockComfort(true);
                } else {
                    mHeatingView.setLockComfort(false);
                }
            }
        }

        @Override
        public void onEcoChange(float temperature, boolean isFromUser) {
            mHeatingEcoTemp = temperature;

            if (isFromUser) {
                // Mirror rule: eco at or above comfort is pulled to comfort minus 0.5, so with
                // comfort 21, eco becomes 20.5.
                if (mHeatingEcoTemp >= mHeatingComfortTemp) {
                    mHeatingEcoTemp = mHeatingComfortTemp - 0.5f;
                    mHeatingView.setEcoValue(mHeatingEcoTemp * 2);
                    mHeatingView.setLockEco(true);
                } else {
                    mHeatingView.setLockEco(false);
                }
            }
        }
    };

    /**
     * For cooling, comfort must stay at least 0.5 below eco. Example: eco 26 and the user moves
     * comfort to 26.5. Comfort becomes 25.5 and the view gets 51.
     */
    private ProgTemperatureView.OnProgTemperatureChangeListener onCoolingTemperatureChangeListener = new ProgTemperatureView.OnProgTemperatureChangeListener() {
        @Override
        public void onComfortChange(float temperature, boolean isFromUser) {
            mCoolingComfortTemp = temperature;

            if (isFromUser) {
                if (mCoolingComfortTemp >= mCoolingEcoTemp) {
                    mCoolingComfortTemp = mCoolingEcoTemp - 0.5f;
                    mCoolingView.setComfortValue(mCoolingComfortTemp * 2);
                    mCoolingView.setLockComfort(true);
                } else {
                    mCoolingView.setLockComfort(false);
                }
            }
        }

        @Override
        public void onEcoChange(float temperature, boolean isFromUser) {
            mCoolingEcoTemp = temperature;

            if (isFromUser) {
                // Eco at or below comfort is pushed to comfort plus 0.5.
                if (mCoolingEcoTemp <= mCoolingComfortTemp) {
                    mCoolingEcoTemp = mCoolingComfortTemp + 0.5f;
                    mCoolingView.setEcoValue(mCoolingEcoTemp * 2);
                    mCoolingView.setLockEco(true);
                } else {
                    mCoolingView.setLockEco(false);
                }
            }
        }
    };

    /**
     * Absence values are stored without any ordering check.
     */
    private ProgTemperatureView.OnProgTemperatureChangeListener onAbsenceTemperatureChangeListener = new ProgTemperatureView.OnProgTemperatureChangeListener() {
        @Override
        public void onComfortChange(float temperature, boolean isFromUser) {
            mAbsenceHeatingTemp = temperature;
        }

        @Override
        public void onEcoChange(float temperature, boolean isFromUser) {
            mAbsenceCoolingTemp = temperature;
        }
    };

    private View.OnClickListener onConfirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The loading dialog is created on the first click and reused for later ones.
            if (mProgressDialog == null)
                mProgressDialog = Atlantic.getLoadingScreen(requireContext(), "");

            mProgressDialog.show();

            mUUID = mZone.changeTemperature(mHeatingComfortTemp, mHeatingEcoTemp, mCoolingComfortTemp, mCoolingEcoTemp, mAbsenceHeatingTemp, mAbsenceCoolingTemp);

            // A null id means no command was started, so nothing is registered for its result.
            if (mUUID != null)
                ExecutionManager.getInstance().registerListener(PACTemperatureFragment.this, mUUID);
        }
    };

}
