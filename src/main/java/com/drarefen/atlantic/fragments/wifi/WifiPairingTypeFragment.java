/*
 * Lets the user choose between a Wi-Fi and an IO pairing route with a card selector, then starts
 * the matching next activity. newInstance stores an optional device type and an assistance flag,
 * and onActivityCreated reads them back. Picking a card updates the explanation text and enables
 * the next button, and the button runs goToNextStep. With a device type, the selected card becomes
 * a PairingType that decides the target activity and an optional product type. Without one, card 0
 * leads to assistance or product type selection, and any other card leads to the bridge screen,
 * which receives the assistance flag.
 */
package com.drarefen.atlantic.fragments.wifi;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.assistance.request.AssistanceRequestActivity;
import com.drarefen.atlantic.activities.createaccount.BridgeActivity;
import com.drarefen.atlantic.activities.pairing.DHWTypeActivity;
import com.drarefen.atlantic.activities.pairing.PairingActivity;
import com.drarefen.atlantic.activities.wifi.WifiProductInstructionActivity;
import com.drarefen.atlantic.activities.wifi.WifiProductTypeActivity;
import com.drarefen.atlantic.fragments.pairing.devices.PairingFragment;
import com.drarefen.atlantic.models.DeviceType;
import com.drarefen.atlantic.models.PairingType;
import com.drarefen.atlantic.models.WifiProductType;
import com.drarefen.atlantic.views.SelectableCardViewGroup;

public class WifiPairingTypeFragment extends PairingFragment {

    public static final String TAG = "WifiPairingTypeFragment";
    private SelectableCardViewGroup mCardViewGroup;
    private Button mNextBtn;
    private TextView mExplanationTxt;
    private DeviceType mDeviceType;
    /**
     * Stays false unless the arguments say otherwise; when true, the next button gets the plain
     * "next" label.
     */
    private boolean isAssistance = false;

    /**
     * Stores the device type, which may be null, and the assistance flag under the "deviceType"
     * and "isAssistance" keys that onActivityCreated reads back.
     */
    public static WifiPairingTypeFragment newInstance(final DeviceType deviceType, final boolean isAssistance) {
        final Bundle args = new Bundle();
        args.putSerializable("deviceType", deviceType);
        args.putBoolean("isAssistance", isAssistance);
        final WifiPairingTypeFragment fragment = new WifiPairingTypeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Default empty constructor.
     */
    public WifiPairingTypeFragment() {
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_wifi_pairing_type, container, false);
        mCardViewGroup = rootView.findViewById(R.id.pairing_type_carview_group);
        mExplanationTxt = rootView.findViewById(R.id.pairing_type_explanation_textView);
        mNextBtn = rootView.findViewById(R.id.next_step_button);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are read here, not in onCreateView. With no arguments mDeviceType stays null,
        // which sends goToNextStep down the branches that have no device type.
        if (getArguments() != null) {
            mDeviceType = (DeviceType) getArguments().getSerializable("deviceType");
            isAssistance = getArguments().getBoolean("isAssistance", false);
        }

        if (isAssistance) {
            mNextBtn.setText(R.string.next);
        }

        mCardViewGroup.animateItems(R.anim.scale_in_overshoot, 200L);
        mCardViewGroup.setOnSelectableCardViewGroupChangeListener(new SelectableCardViewGroup.OnSelectableCardViewGroupChangeListener() {
            @Override
            public void onSelectableCardViewGroupChange(int position) {
                // Position 0 is the Wi-Fi card, and every other position shows the IO explanation.
                // Selecting any card enables the next button.
                mExplanationTxt.setText(getString(position == 0 ? R.string.wifi_product_type_explanation : R.string.io_product_type_explanation));
                mNextBtn.setEnabled(true);
            }
        });

        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // goToNextStep dereferences getActivity() in every branch, so a click that arrives
                // after the fragment is detached is ignored here.
                if (getActivity() == null) return;
                goToNextStep();
            }
        });
    }

    /**
     * Picks the next screen from the selected card position and from whether a device type was
     * supplied.
     */
    private void goToNextStep() {
        if (mDeviceType != null) {
            // Any position other than 0 is treated as IO.
            final PairingType pairingType = mCardViewGroup.getSelectedCardViewPosition() == 0
                    ? PairingType.WIFI : PairingType.IO;
            // This default is kept for IO with any device type except ECS. The WIFI case always
            // replaces it.
            Class<?> activityClass = PairingActivity.class;
            WifiProductType productType = null;
            switch (pairingType) {
                case WIFI:
                    // Only I2G and ECS get a product type, so other device types reach the
                    // instruction screen without a "productType" extra. For example, ECS with card
                    // 0 selected starts WifiProductInstructionActivity with productType dhw.
                    activityClass = WifiProductInstructionActivity.class;
                    if (mDeviceType == DeviceType.I2G) {
                        productType = WifiProductType.heater;
                    } else if (mDeviceType == DeviceType.ECS) {
                        productType = WifiProductType.dhw;
                    }
                    break;
                case IO:
                    // For ECS, IO pairing goes through DHWTypeActivity instead of PairingActivity.
                    if (mDeviceType == DeviceType.ECS) {
                        activityClass = DHWTypeActivity.class;
                    }
                    break;
            }
            final Intent intent = new Intent(getActivity(), activityClass);
            intent.putExtra("deviceType", mDeviceType);
            intent.putExtra("pairingType", pairingType);
            if (productType != null) {
                intent.putExtra("productType", productType);
            }
            getActivity().startActivity(intent);
        } else if (mCardViewGroup.getSelectedCardViewPosition() == 0) {
            getActivity().startActivity(new Intent(getContext(), isAssistance ? AssistanceRequestActivity.class : WifiProductTypeActivity.class));
        } else {
            // Any other card opens BridgeActivity, which receives the assistance flag.
            final Intent intent = new Intent(getContext(), BridgeActivity.class);
            intent.putExtra("isAssistance", isAssistance);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public boolean canGoBack() {
        return true;
    }
}
