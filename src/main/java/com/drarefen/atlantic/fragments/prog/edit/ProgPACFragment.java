/*
 * Lets the user choose between heating and cooling programming for a zone device, then opens the
 * detail pager for that choice. Both buttons call addDetailFragment, which switches the device's
 * selected time program mode, reads the matching active program number and replaces the current
 * screen with a pager set to that number.
 */
package com.drarefen.atlantic.fragments.prog.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.devices.AtlanticPassAPCZone;
import com.drarefen.atlantic.fragments.prog.ProgDetailPagerFragment;
import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.EPOSDevicesStates;

public class ProgPACFragment extends ProgDefaultEditFragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_programmation_pac, container, false);

        Button heatingButton = (Button) view.findViewById(R.id.pac_prog_heating_button);
        Button coolingButton = (Button) view.findViewById(R.id.pac_prog_cooling_button);

        heatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDetailFragment(true);
            }
        });

        coolingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDetailFragment(false);
            }
        });

        return view;
    }

    private void addDetailFragment(boolean heating) {


        // Any other device type, including a null mDevice, makes both buttons do nothing.
        if (!(mDevice instanceof AtlanticPassAPCZone)) {
            return;
        }

        ((AtlanticPassAPCZone) mDevice).setSelectedTimeProgramMode(heating ? EPOSDevicesStates
                .PassAPCOperatingModeState.HEATING : EPOSDevicesStates.PassAPCOperatingModeState
                .COOLING);

        // Heating reads the active heating program and cooling the active cooling one. This number
        // is passed to the pager through setPACEditIndex, separately from the 0 given to
        // newInstance.
        int programNumber = heating ? ((AtlanticPassAPCZone) mDevice)
                .getActiveHeatingTimeProgram() : ((AtlanticPassAPCZone) mDevice)
                .getActiveCoolingTimeProgram();
        // The pager is built from the device URL, so mDevice must also be a Device for this cast
        // to succeed.
        ProgDetailPagerFragment fragment = ProgDetailPagerFragment.newInstance(((Device) mDevice).getDeviceUrl(), 0);

        fragment.setPACEditIndex(programNumber);

        ((DefaultActivity) getActivity()).replaceFragment(fragment);
    }
}
