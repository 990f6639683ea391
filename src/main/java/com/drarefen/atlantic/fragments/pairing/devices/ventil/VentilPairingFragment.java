/*
 * Shows the steps for pairing a ventilation device and runs the pairing when the start button is
 * pressed. Each attempt creates a new progress screen, registers this fragment with the
 * VentilPairingManager singleton as its listener, and pushes that screen onto the hosting
 * DefaultActivity. The manager's callbacks then update the progress screen's message or set its
 * status to success or failure. A retry from the progress screen removes the failed screen and
 * runs the same start sequence again.
 */
package com.drarefen.atlantic.fragments.pairing.devices.ventil;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.fragments.pairing.PairingProgressFragment;
import com.drarefen.atlantic.fragments.pairing.devices.PairingFragment;
import com.drarefen.atlantic.listeners.OnRetryClickListener;
import com.drarefen.atlantic.managers.pairing.VentilPairingManager;
import com.drarefen.atlantic.models.PairingError;

import java.util.List;

public class VentilPairingFragment extends PairingFragment implements VentilPairingManager.VentilPairingListener, OnRetryClickListener {
    private static String TAG = "VentilPairing";
    private PairingProgressFragment mProgressFragment;
    private Button mStartPairingBtn;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ventil_pairing_how_to, container, false);
        // Kept as a field because its click listener is attached later, in onActivityCreated.
        mStartPairingBtn = (Button) view.findViewById(R.id.fragment_pairing_how_to_start_pairing_button);

        TextView headerView = (TextView) view.findViewById(R.id.header_textView);
        // The layout may not contain a header, so it is hidden only when it exists and the app
        // runs on a tablet.
        if (headerView != null && Atlantic.isTablet())
            headerView.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mStartPairingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPairing();
            }
        });
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    protected void startPairing() {
        super.startPairing();
        // A new progress screen is built for every attempt, and its retry callback points back to
        // this fragment.
        mProgressFragment = new PairingProgressFragment();
        mProgressFragment.setDeviceType(mDeviceType);
        mProgressFragment.setOnRetryClickListener(this);
        // The manager is started before the progress screen is added, so a callback can arrive
        // while that screen is still being attached.
        VentilPairingManager.getInstance().startPairing(this);
        ((DefaultActivity) getActivity()).addFragment(mProgressFragment, PairingProgressFragment.TAG);
    }

    @Override
    public void onVentilPairingTransferKeySuccess() {
        if(mProgressFragment != null) {
            mProgressFragment.setProgressMessage(getString(R.string.ventil_pairing_transfer_key_finished) + "\n"
                    + getString(R.string.pairing_synchronizing) + "\n" + getString(R.string.pairing_may_take_time));
        }
    }

    @Override
    public void onVentilPairingSuccess(List<String> deviceUrls) {
        // This assumes startPairing has already run, because mProgressFragment is set only there.
        mProgressFragment.setStatus(PairingProgressFragment.ProgressStatus.SUCCESS);
        // Only success clears the pairing flag here, while failure leaves it as it is.
        Atlantic.setInPairingProcess(false);
    }

    @Override
    public void onVentilPairingFail() {
        mProgressFragment.setStatus(PairingProgressFragment.ProgressStatus.FAIL);
    }


    @Override
    public void onRetryClick(PairingError error) {
        // The failed progress screen goes before startPairing adds the new one under its tag.
        ((DefaultActivity) getActivity()).popLastFragment();
        // Forces the pop to run now instead of being queued, so it cannot land after the add that
        // startPairing queues.
        getActivity().getSupportFragmentManager().executePendingTransactions();
        startPairing();
    }

}
