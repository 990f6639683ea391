/*
 * Shows the equipment preparation instructions for a Wi-Fi product, then moves on to the product
 * settings screen. onCreateView reads the product type, the Wi-Fi operation and the update flag
 * from the arguments, and it builds no view when the arguments or the product type are missing.
 * onActivityCreated wires the button, which forwards the same three values to
 * WifiProductSettingsActivity.
 */
package com.drarefen.atlantic.fragments.wifi;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.wifi.WifiProductSettingsActivity;
import com.drarefen.atlantic.fragments.DefaultFragment;
import com.drarefen.atlantic.models.WifiOperation;
import com.drarefen.atlantic.models.WifiProductType;

public class WifiProductInstructionFragment extends DefaultFragment {

    public static String TAG = "WifiProductInstructionFragment";
    private WifiProductType mProductType;
    private WifiOperation mWifiOperation;
    private Button mNextBtn;
    private boolean isWifiUpdate = false;

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // Returning null leaves mNextBtn null, so onActivityCreated stops early and nothing is
        // wired.
        if (getArguments() == null) return null;
        mProductType = (WifiProductType) getArguments().getSerializable("productType");
        if (mProductType == null) return null;
        mWifiOperation = (WifiOperation) getArguments().getSerializable("wifiOperation");
        isWifiUpdate = getArguments().getBoolean("updateWifi", false);

        // RESTART inflates the product's reset layout. A null operation or any other value
        // inflates the normal layout.
        final View rootView = inflater.inflate(
                mWifiOperation == WifiOperation.RESTART ? mProductType.getResetLayoutId() : mProductType.getLayoutId(), container, false);

        // Both layouts need this button id. If it is missing, findViewById returns null and the
        // guard in onActivityCreated skips the click handler.
        mNextBtn = rootView.findViewById(R.id.fragment_pairing_how_to_start_pairing_button);
        return rootView;
    }

    @Nullable
    @Override
    public String getFragmentTitle() {
        return getString(R.string.prepare_your_equipment);
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mNextBtn == null) return;
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The extra keys match the argument keys, so the settings screen receives the same
                // product, operation (possibly null) and update flag.
                final Intent intent = new Intent(getContext(), WifiProductSettingsActivity.class);
                intent.putExtra("productType", mProductType);
                intent.putExtra("wifiOperation", mWifiOperation);
                intent.putExtra("updateWifi", isWifiUpdate);
                if (getActivity() != null) {
                    getActivity().startActivity(intent);
                }
            }
        });
    }
}
