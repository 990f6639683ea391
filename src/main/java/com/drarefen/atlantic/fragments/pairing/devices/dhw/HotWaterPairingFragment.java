/*
 * Shows how-to instructions for pairing a hot water device, and its start button either opens the
 * Wi-Fi product settings screen or runs the pairing here. The layout depends on mPairingType and
 * mDeviceType, so both must be set before the view is created. On the non-Wi-Fi path, startPairing
 * flags the app as pairing, pushes a single reused PairingProgressFragment in the IN_PROGRESS
 * state and asks the HotWaterPairingManager singleton to pair, with this fragment as its listener.
 * The manager's callbacks then set the progress fragment to SUCCESS or FAIL, or push a capacity
 * chooser. Retries reported by the progress fragment come back through onRetryClick.
 */
package com.drarefen.atlantic.fragments.pairing.devices.dhw;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.activities.wifi.WifiProductSettingsActivity;
import com.drarefen.atlantic.fragments.pairing.ChooseHotWaterCapacityFragment;
import com.drarefen.atlantic.fragments.pairing.PairingProgressFragment;
import com.drarefen.atlantic.fragments.pairing.devices.PairingFragment;
import com.drarefen.atlantic.listeners.OnRetryClickListener;
import com.drarefen.atlantic.managers.RelocateManager;
import com.drarefen.atlantic.managers.pairing.HotWaterPairingManager;
import com.drarefen.atlantic.models.DeviceType;
import com.drarefen.atlantic.models.PairingError;
import com.drarefen.atlantic.models.PairingStatus;
import com.drarefen.atlantic.models.PairingType;
import com.drarefen.atlantic.models.WifiProductType;
import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.overkiz.DomesticHotWaterProduction;

import java.util.List;

public class HotWaterPairingFragment extends PairingFragment
        implements HotWaterPairingManager.HotWaterPairingListener, RelocateManager.RelocateListener, OnRetryClickListener {
    //region Globals
    public static final String TAG = "HotWaterPairingFragment";
    private Button mStartPairingBtn;
    private PairingProgressFragment mProgressFragment;
    //endregion

    //region LifeCycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The Wi-Fi check comes first, so Wi-Fi pairing always gets the electrical layout. For
        // example, WIFI with DHW_THERMODYNAMIC gets the electrical layout, while IO with
        // DHW_THERMODYNAMIC or with a null type gets the generic hot water layout.
        int layoutRes;
        if (mPairingType == PairingType.WIFI) {
            layoutRes = R.layout.fragment_dhw_electrical_pairing_how_to;
        } else if (mDeviceType != null && mDeviceType == DeviceType.DHW_ELECTRICAL) {
            layoutRes = R.layout.fragment_dhw_electrical_pairing_how_to;
        } else {
            layoutRes = R.layout.fragment_hot_water_pairing_how_to;
        }
        View view = inflater.inflate(layoutRes, container, false);
        // Every layout chosen above must contain this button id, because onActivityCreated sets a
        // click listener on it without a null check.
        mStartPairingBtn = view.findViewById(R.id.fragment_pairing_how_to_start_pairing_button);

        TextView header = view.findViewById(R.id.header_textView);
        if (header != null && Atlantic.isTablet()) {
            header.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mStartPairingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Wi-Fi branch only opens the settings activity with the dhw product type. It
                // neither calls startPairing nor sets the in-pairing flag.
                if (mPairingType == PairingType.WIFI) {
                    Intent intent = new Intent(getContext(), WifiProductSettingsActivity.class);
                    intent.putExtra("productType", WifiProductType.dhw);
                    if (getActivity() != null) {
                        getActivity().startActivity(intent);
                    }
                } else {
                    startPairing();
                }
            }
        });
    }
    //endregion

    //region Override
    @Override
    public String getFragmentTag() {
        return TAG;
    }
    //endregion

    //region Listener
    @Override
    protected void startPairing() {
        super.startPairing();
        // The progress fragment is built once and then reused, so a later start keeps the device
        // type and retry listener set the first time and only resets the status.
        if (mProgressFragment == null) {
            mProgressFragment = new PairingProgressFragment();
            mProgressFragment.setDeviceType(mDeviceType);
            mProgressFragment.setOnRetryClickListener(this);
        }
        // The status is set to IN_PROGRESS before the fragment is added, so a reused instance does
        // not show an earlier SUCCESS or FAIL. The manager call below runs even when the fragment
        // is detached, and its callbacks rely on mProgressFragment being non-null from here on.
        if (getActivity() != null) {
            mProgressFragment.setStatus(PairingProgressFragment.ProgressStatus.IN_PROGRESS);
            ((DefaultActivity) getActivity()).addFragment(mProgressFragment, PairingProgressFragment.TAG);
        }
        HotWaterPairingManager.getInstance().startPairing(getContext(), this);
    }

    @Override
    public void onRelocateSuccess(String commandId) {
        if (getActivity() != null) {
            ((DefaultActivity) getActivity()).popLastFragment();
        }
    }

    @Override
    public void onRelocateError(String code, String message) {
        if (getActivity() != null) {
            ((DefaultActivity) getActivity()).popLastFragment();
        }

        // The top fragment is popped first, then the progress fragment is marked as failed.
        mProgressFragment.setStatus(PairingProgressFragment.ProgressStatus.FAIL);
    }

    @Override
    public void onRetryClick(PairingError pairingError) {
        // A retry only pops the top fragment when the activity is still alive. Pairing restarts
        // only if the user taps start again, and that run reuses mProgressFragment.
        if (getActivity() == null) {
            // if activity is dead; nothing to do
            return;
        }
        if (getActivity() != null) {
            ((DefaultActivity) getActivity()).popLastFragment();
        }
    }
    //endregion

    //region HotWaterPairingListener implémentation
    @Override
    public void onHotWaterPairingSuccessDevices(List<Device> hotWaterDevices, boolean needUserCapacityDefinition) {
        // When the user must set the capacity, the capacity chooser is pushed and the progress
        // status is left as it is, so success is not signalled on this path.
        if (needUserCapacityDefinition) {
            if (getActivity() != null) {
                ((DefaultActivity) getActivity()).addFragment(new ChooseHotWaterCapacityFragment(), ChooseHotWaterCapacityFragment.TAG);
            }
        } else {
            // The cast expects each device in the list to be a DomesticHotWaterProduction, and any
            // other Device type throws ClassCastException. CV4 and CEIO devices first show a
            // notice and report success only after OK is tapped, while other devices report
            // success at once.
            for (Device hotWaterDevice : hotWaterDevices) {
                DomesticHotWaterProduction dhw = (DomesticHotWaterProduction) hotWaterDevice;
                if (dhw.isCV4() || dhw.isCEIO()) {
                    // Without a context no dialog is shown, so success is not reported for that
                    // device.
                    if (getContext() != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                                .setMessage(getString(R.string.app_regularly_updated))
                                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        setSuccess();
                                    }
                                });

                        builder.show();
                    }
                } else {
                    setSuccess();
                }
            }
        }
    }

    /**
     * Clears the in-pairing flag set by startPairing as soon as pairing succeeds, instead of
     * waiting for onDestroy in the base class.
     */
    private void setSuccess() {
        mProgressFragment.setStatus(PairingProgressFragment.ProgressStatus.SUCCESS);
        Atlantic.setInPairingProcess(false);
    }

    @Override
    public void onHotWaterPairingFail(PairingStatus pairingStatus, String additionalMessage) {
        // The status and message are not used. On failure the in-pairing flag stays set until
        // onDestroy.
        mProgressFragment.setStatus(PairingProgressFragment.ProgressStatus.FAIL);
    }

    /**
     * Progress percentages from the manager are ignored, so the progress fragment stays
     * IN_PROGRESS until success or failure.
     */
    @Override
    public void onHotWaterPairingStatusChanged(PairingStatus pairingStatus, int percentage) {

    }
    //endregion
}
