/*
 * Lets the user choose between the electrical and the thermodynamic kind of domestic hot water
 * device, then hands off to that kind's first pairing activity. onCreateView inflates the layout
 * and keeps both buttons, and onActivityCreated then attaches their click handlers, so it relies
 * on those fields already being set. Each click passes its DeviceType to startPairingActivity,
 * which sends the type as the "deviceType" extra, starts the activity and finishes the host.
 */
package com.drarefen.atlantic.fragments.pairing.devices.dhw;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.fragments.DefaultFragment;
import com.drarefen.atlantic.models.DeviceType;

public class DHWTypeFragment extends DefaultFragment {
    private Button mElectricalDHWBtn;
    private Button mThermodynamicDHWBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dhw_type, parent, false);

        mElectricalDHWBtn = view.findViewById(R.id.dhw_electrical);
        mThermodynamicDHWBtn = view.findViewById(R.id.dhw_thermodynamic);

        TextView header = view.findViewById(R.id.header_textView);
        // The header is hidden on tablets only, and the null check lets a layout without a header
        // view still work.
        if (header != null && Atlantic.isTablet()) {
            header.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mElectricalDHWBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPairingActivity(DeviceType.DHW_ELECTRICAL);
            }
        });

        mThermodynamicDHWBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPairingActivity(DeviceType.DHW_THERMODYNAMIC);
            }
        });
    }

    /**
     * Starts the first pairing activity of the selected kind of DHW and closes the current one.
     *
     * @param deviceType have to be DHW_THERMODYNAMIC or DHW_ELECTRICAL
     */
    private void startPairingActivity(DeviceType deviceType) {
        // The target activity class comes from the DeviceType itself, so each kind decides where
        // its own pairing flow begins.
        Intent intent = new Intent(getActivity(), deviceType.getFirstActivityClass());
        intent.putExtra("deviceType", deviceType);
        // getActivity is null once the fragment is detached, and then the tap does nothing.
        // Finishing right after starting takes the chooser's activity off the back stack.
        if (getActivity() != null) {
            getActivity().startActivity(intent);
            getActivity().finish();
        }
    }

    @Override
    public boolean canGoBack() {
        return true;
    }
}
