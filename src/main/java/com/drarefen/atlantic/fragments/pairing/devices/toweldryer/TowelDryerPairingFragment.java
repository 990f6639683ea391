/*
 * Shows the how-to screen for towel dryer pairing and runs it through the TowelDryerPairingManager
 * singleton. Starting pushes a new progress screen and registers this fragment as the manager's
 * listener. Outcomes arrive mostly through the fail callback, which, depending on status, shows a
 * reset screen, updates the progress message, or marks FAIL. Retry from the progress screen or the
 * reset screen comes back to onRetryClick, which clears the pairing screens and starts again.
 * mProgressFragment is shared by startPairing and every callback that writes status.
 */
package com.drarefen.atlantic.fragments.pairing.devices.toweldryer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.fragments.pairing.PairingProgressFragment;
import com.drarefen.atlantic.fragments.pairing.PairingProgressFragment.ProgressStatus;
import com.drarefen.atlantic.fragments.pairing.devices.PairingFragment;
import com.drarefen.atlantic.listeners.OnRetryClickListener;
import com.drarefen.atlantic.managers.RelocateManager;
import com.drarefen.atlantic.managers.pairing.TowelDryerPairingManager;
import com.drarefen.atlantic.models.PairingError;
import com.drarefen.atlantic.models.PairingStatus;

import java.util.List;

public class TowelDryerPairingFragment extends PairingFragment
		implements TowelDryerPairingManager.TowelDryerPairingListener,
		OnRetryClickListener, RelocateManager.RelocateListener {
	public static final String TAG = TowelDryerPairingFragment.class.getSimpleName();


	private Button mStartPairingBtn;

	private PairingProgressFragment mProgressFragment;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_towel_dryer_pairing_how_to, container, false);
		mStartPairingBtn = view.findViewById(R.id.fragment_pairing_how_to_start_pairing_button);

		TextView headerTextView = view.findViewById(R.id.header_textView);
		// The header is hidden only on tablets. The null check covers layout variants that have no
		// header view.
		if (headerTextView != null && Atlantic.isTablet()) {
			headerTextView.setVisibility(TextView.GONE);
		}
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mStartPairingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startPairing();
			}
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

		TowelDryerPairingManager towelDryerPairingManager = TowelDryerPairingManager.Companion.getInstance();
		towelDryerPairingManager.startPairing(this);
		((DefaultActivity) getActivity()).addFragment(mProgressFragment, PairingProgressFragment.TAG);
	}

	/**
	 * Status changes are ignored here; progress text for PROPAGATE_KEY is set in
	 * onTowelDryerPairingFail instead.
	 */
	@Override
	public void onTowelDryerPairingStatusChanged(PairingStatus status) {
		// nothing to do
	}

	@Override
	public void onRelocateSuccess(String deviceId) {
		if (getActivity() != null) {
			((DefaultActivity) getActivity()).popLastFragment();
		}
	}

	@Override
	public void onRelocateError(String deviceId, String errorMsg) {
		if (getActivity() != null) {
			((DefaultActivity) getActivity()).popLastFragment();
		}
		// The top fragment is popped first, then FAIL is set on the progress fragment, which must
		// already exist from startPairing.
		mProgressFragment.setStatus(ProgressStatus.FAIL);
	}

	@Override
	public void onTowelDryerPairingSuccess(List<String> discoveredDeviceUUID) {
		mProgressFragment.setStatus(ProgressStatus.SUCCESS);
		Atlantic.setInPairingProcess(false);
	}

	@Override
	public void onTowelDryerPairingFail(PairingStatus status, String deviceUUID) {
		// PROPAGATE_KEY_RESET pushes a reset screen, PROPAGATE_KEY only updates the message, and
		// any other status ends in FAIL.
		switch (status) {
			case PROPAGATE_KEY_RESET:

				// Its retry button calls back into onRetryClick here. It is only pushed while this
				// fragment is attached, but it is created either way.
				TowelDryerResetFragment resetFragment = new TowelDryerResetFragment();
				resetFragment.setOnRetryClickListener(this);
				if (isAdded())
					((DefaultActivity) getActivity()).addFragment(resetFragment, TowelDryerResetFragment.TAG);
				break;
			case PROPAGATE_KEY:
				if (mProgressFragment != null) {
					// getString needs an attached context; the message is three lines, with the
					// synchronization notes after the transfer notice.
					String msg = getString(R.string.towel_dryer_pairing_transfer_key_finished) + "\n"
							+ getString(R.string.pairing_synchronizing) + "\n"
							+ getString(R.string.pairing_may_take_time);
					mProgressFragment.setProgressMessage(msg);
				}
				break;
			default:
				mProgressFragment.setStatus(ProgressStatus.FAIL);
				break;
		}
	}

	@Override
	public void onRetryClick(PairingError pairingError) {
		// When detached, it neither clears the screens nor restarts pairing.
		if (getActivity() == null) {
			return;
		}
		// The progress screen goes, with the reset screen above it if showing, before startPairing
		// adds the new one under its tag.
		((DefaultActivity) getActivity()).popFragment(PairingProgressFragment.TAG);
		getActivity().getSupportFragmentManager().executePendingTransactions();
		startPairing();
	}
}
