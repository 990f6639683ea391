/*
 * Shows a device's whole-week programme in a ProgWeeklyView, under a closable header labelled from
 * the device. The device and ventilation program are set through setters before the fragment
 * becomes active. The view is filled 200 ms after onActivityCreated, using whatever the fields
 * hold when that delayed task runs.
 */
package com.drarefen.atlantic.fragments.prog;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.devices.IProgrammableDevice;
import com.drarefen.atlantic.fragments.DefaultFragment;
import com.drarefen.atlantic.views.prog.ProgWeeklyView;
import com.drarefen.epos.parsers.JSONTimeProgramForVentilationParser;

/**
 * Programmation detail with a weekly view of the device
 */
public class ProgDetailWeekFragment extends DefaultFragment {

    public static final String TAG = "ProgDetailWeekFragment";

    private ProgWeeklyView mProgWeeklyView;
    private IProgrammableDevice mDevice;

    private JSONTimeProgramForVentilationParser.VentilProgram modeToSee;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_programmation_week_detail, container, false);
        mProgWeeklyView = (ProgWeeklyView) rootView.findViewById(R.id.programmation_detail_week_weekly_view);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Posted to this thread's looper for 200 ms later, so setter calls made before it runs
        // still reach the view.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getArguments() != null) {
                    // Slot clicks default to enabled when the "enableSlotClick" key is absent;
                    // with no arguments at all the view keeps its own setting.
                    mProgWeeklyView.setContentClickable(getArguments().getBoolean("enableSlotClick", true));
                }
                mProgWeeklyView.setDevice(mDevice);
                mProgWeeklyView.setModeToSee(modeToSee);
                mProgWeeklyView.updateDisplay();
            }
        }, 200);

        // The header needs setDevice before onActivityCreated. With a null device no header is
        // set, but the delayed task still passes null to the view.
        if (mDevice != null) {
            initHeader(getView(), mDevice.getProgrammationLabel());
        }
    }

    @Override
    public boolean isClosable() {
        return true;
    }

    public void setDevice(IProgrammableDevice device) {
        mDevice = device;
    }

    public void setModeToSee(JSONTimeProgramForVentilationParser.VentilProgram modeToSee) {
        this.modeToSee = modeToSee;
    }
}
