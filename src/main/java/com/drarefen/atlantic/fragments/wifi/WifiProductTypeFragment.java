/*
 * Lets the user choose between a heater and a hot-water product and opens that product's setup
 * screen. Card 0 sets heater and any other card sets dhw; either choice makes the next button
 * visible. dhw opens WaterDropGlobalInstructionActivity in account creation mode, and heater opens
 * WifiProductInstructionActivity with the product type. Both routes pass updateWifi as false.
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
import com.drarefen.atlantic.activities.pairing.devices.waterdrop.WaterDropGlobalInstructionActivity;
import com.drarefen.atlantic.activities.wifi.WifiProductInstructionActivity;
import com.drarefen.atlantic.fragments.DefaultFragment;
import com.drarefen.atlantic.models.WifiProductType;
import com.drarefen.atlantic.views.SelectableCardViewGroup;

public class WifiProductTypeFragment extends DefaultFragment {

    public static final String TAG = "WifiProductTypeFragment";
    private SelectableCardViewGroup mCardViewGroup;
    private Button mNextStepBtn;
    /**
     * Null until a card is selected.
     */
    private WifiProductType mProductType;

    /**
     * Default empty constructor.
     */
    public WifiProductTypeFragment() {
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_wifi_product_type, container, false);
        mCardViewGroup = rootView.findViewById(R.id.product_type_carview_group);
        mNextStepBtn = rootView.findViewById(R.id.next_step_button);
        return rootView;
    }


    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Plays the same card entrance animation as the pairing type screen.
        mCardViewGroup.animateItems(R.anim.scale_in_overshoot, 200);
        mCardViewGroup.setOnSelectableCardViewGroupChangeListener(position -> {
            if (position == 0) {
                mProductType = WifiProductType.heater;
            } else {
                mProductType = WifiProductType.dhw;
            }
            // The next button becomes visible once a card is selected.
            mNextStepBtn.setVisibility(View.VISIBLE);
        });

        mNextStepBtn.setOnClickListener(view -> {
            Intent intent;
            // Only dhw takes the water-drop route. Any other value, heater or a still-null type,
            // goes to the Wi-Fi instruction screen.
            if (mProductType == WifiProductType.dhw) {
                intent = new Intent(getContext(), WaterDropGlobalInstructionActivity.class);
                intent.putExtra("createAccount", true);
            } else {
                intent = new Intent(getContext(), WifiProductInstructionActivity.class);
                intent.putExtra("productType", mProductType);
            }
            // Both routes set up a new connection, never an update of an existing one.
            intent.putExtra("updateWifi", false);
            requireActivity().startActivity(intent);
        });
    }

    @Override
    public boolean canGoBack() {
        return true;
    }
}
