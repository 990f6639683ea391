/*
 * Hosts a device's temperature editor. It shows a header titled with the device's programming
 * label and swaps the fragment returned by the device into R.id.container. setDevice() must be
 * called before onActivityCreated(); otherwise neither the header nor the child fragment is set
 * up.
 */
package com.drarefen.atlantic.fragments.prog.temperature;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.devices.IProgTemperatureDevice;
import com.drarefen.atlantic.fragments.DefaultFragment;
import com.drarefen.atlantic.utils.StringUtils;

import java.util.Collections;

public class ProgTemperatureFragment extends DefaultFragment {
    public static final String TAG = "ProgTemperatureFragment";

    private IProgTemperatureDevice mDevice;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_prog_temperature, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mDevice == null) return;

        // The title template gets one ("name", programming label) pair.
        String title = StringUtils.formatString(R.string.prog_temperature_title,
                Collections.singletonList(new Pair<>("name", mDevice.getProgrammationLabel())));

        initHeader(getView(), title);

        // A device without its own temperature fragment leaves the container empty.
        if (mDevice.getTemperatureFragment() != null)
            getChildFragmentManager().beginTransaction().replace(R.id.container, mDevice.getTemperatureFragment()).commit();
    }

    @Override
    public boolean isClosable() {
        return true;
    }

    public void setDevice(IProgTemperatureDevice device) {
        mDevice = device;
    }
}
