/*
 * Shows the how-to screen for Passio pairing and runs it through the PassioPairingManager
 * singleton. The start button builds a progress screen, starts the manager with this fragment as
 * listener, and pushes the screen while an activity is attached. On success it moves to place
 * selection with the actuators the manager discovered; on failure it marks the progress screen
 * FAIL. Retry pops the progress screen and starts again.
 */
package com.drarefen.atlantic.fragments.pairing.devices.passio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.fragments.pairing.PairingProgressFragment;
import com.drarefen.atlantic.fragments.pairing.PairingProgressFragment.ProgressStatus;
import com.drarefen.atlantic.fragments.pairing.devices.PairingFragment;
import com.drarefen.atlantic.fragments.pairing.place.SelectPlaceFragment;
import com.drarefen.atlantic.listeners.OnRetryClickListener;
import com.drarefen.atlantic.managers.pairing.PassioPairingManager;
import com.drarefen.atlantic.models.DeviceType;
import com.drarefen.atlantic.models.PairingError;

import java.util.ArrayList;
import java.util.List;

public class PassioPairingFragment extends PairingFragment implements PassioPairingManager.PassioPairingListener,
		OnRetryClickListener {
	/**
	 * A fixed string, not derived from the class name.
	 */
	private static String TAG = "PassioPairing";

	private Button mStartBtn;

	private PairingProgressFragment mProgressFragment;


	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_passio_pairing_how_to, container, false);
		mStartBtn = view.findViewById(R.id.fragment_pairing_how_to_start_pairing_button);
		return view;
	}


	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mStartBtn.setOnClickListener(view -> {
			startPairing();
		});

	}

	@Nullable
	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	protected void startPairing() {
		super.startPairing();

		mProgressFragment = new PairingProgressFragment();
		mProgressFragment.setDeviceType(mDeviceType);
		mProgressFragment.setOnRetryClickListener(this);

		PassioPairingManager passioPairingManager = PassioPairingManager.getInstance();
		// The manager is started even when no activity is attached, in which case no progress
		// screen is shown.
		passioPairingManager.startPairing(this);
		if (getActivity() != null) {
			((DefaultActivity) getActivity()).addFragment(mProgressFragment, PairingProgressFragment.TAG);
		}
	}


	@Override
	public void onRetryClick(PairingError pairingError) {
		// startPairing runs even if the old progress screen could not be popped. The pop runs
		// before startPairing adds the new one under its tag.
		if (getActivity() != null) {
			((DefaultActivity) getActivity()).popLastFragment();
			getActivity().getSupportFragmentManager().executePendingTransactions();
		}
		startPairing();
	}


	@Override
	public void onPassioPairingSuccess(List<String> discoveredDeviceUUID) {
		// The list comes from the manager, not from the callback parameter. It is copied into a
		// new ArrayList, so SelectPlaceFragment gets its own list.
		SelectPlaceFragment selectPlaceFragment = SelectPlaceFragment.Companion.newInstance(DeviceType.PASSIO,
				new ArrayList<>(PassioPairingManager.getInstance().getDiscoveredActuators()));

		if (getActivity() != null) {
			((DefaultActivity) getActivity()).addFragment(selectPlaceFragment, "SelectPlaceFragment");
		}
	}


	@Override
	public void onPassioPairingFail() {
		// Assumes startPairing has already created the progress fragment.
		mProgressFragment.setStatus(ProgressStatus.FAIL);
	}
}
