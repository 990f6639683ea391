/*
 * Lists, in a vertical RecyclerView, the absence devices that show an absence temperature.
 * onCreateView finds the list view. onActivityCreated gives it a linear layout, keeps only the
 * DeviceHelper absence devices whose displayAbsenceTemperature is true, and passes that list to an
 * AbsenceTemperatureAdapter.
 */
package com.drarefen.atlantic.fragments.absence;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.adapters.AbsenceTemperatureAdapter;
import com.drarefen.atlantic.devices.IAbsenceDevice;
import com.drarefen.atlantic.helpers.DeviceHelper;

import java.util.ArrayList;
import java.util.List;

public class AbsenceTemperatureFragment extends Fragment {

    private AbsenceTemperatureAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private List<IAbsenceDevice> mDevices = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_absence_temperature, container, false);
        mRecyclerView = rootView.findViewById(R.id.recycler_view);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment instance is kept across configuration changes, so mDevices survives and has
        // to be cleared before each refill or entries would repeat.
        setRetainInstance(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mDevices.clear();
        for (IAbsenceDevice device : DeviceHelper.INSTANCE.getAbsenceDevices()) {
            // Devices that return false are skipped; if none are left, the adapter gets an empty
            // list.
            if (device.displayAbsenceTemperature()) {
                mDevices.add(device);
            }
        }
        mAdapter = new AbsenceTemperatureAdapter(getContext(), mDevices);
        mRecyclerView.setAdapter(mAdapter);
    }
}
