/*
 * Shows the how-to screen for pairing a PAC device and runs the pairing. The screen shows one of
 * two instruction layouts, picked by the type argument. The start button creates a
 * PairingProgressFragment, starts the PACPairingManager singleton with this fragment as its
 * listener, and pushes the progress screen onto the DefaultActivity. Manager callbacks then write
 * into that progress fragment: a rich message while the key is propagated, and a final SUCCESS or
 * FAIL that also clears the app-wide in-pairing flag. A retry from the progress screen pops it and
 * starts over.
 */
package com.drarefen.atlantic.fragments.pairing.devices.pac;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.fragments.pairing.PairingProgressFragment;
import com.drarefen.atlantic.fragments.pairing.PairingProgressFragment.ProgressStatus;
import com.drarefen.atlantic.fragments.pairing.devices.PairingFragment;
import com.drarefen.atlantic.listeners.OnRetryClickListener;
import com.drarefen.atlantic.managers.pairing.PACPairingManager;
import com.drarefen.atlantic.models.DeviceType;
import com.drarefen.atlantic.models.PairingError;

import java.util.List;

public class PACPairingFragment extends PairingFragment implements OnRetryClickListener,
		PACPairingManager.PassAPCPairingListener {
	public static final String TAG = PACPairingFragment.class.getSimpleName();

	private Button mStartPairingBtn;
	private LinearLayout mA59Layout;
	private LinearLayout mA75Layout;
	private TextView mInit1Txt;
	/**
	 * Replaced by a new instance on every startPairing, so callbacks always update the latest
	 * progress screen. The success and fail callbacks use it without a null check, so they must
	 * arrive only after startPairing has run.
	 */
	private PairingProgressFragment mProgressFragment;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pac_pairing_how_to, container, false);
		mStartPairingBtn = view.findViewById(R.id.fragment_pairing_how_to_start_pairing_button);
		mA75Layout = view.findViewById(R.id.a75_pairing_layout);
		mA59Layout = view.findViewById(R.id.a59_pairing_layout);
		mInit1Txt = view.findViewById(R.id.init_1_textView);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A59 is the default when there are no arguments or the key is absent. Any type other than
		// A59 or A75 hides both layouts.
		String type = PACSensorPairingFragment.A59_TYPE;
		if (getArguments() != null) {
			type = getArguments().getString(PACSensorPairingFragment.TYPE, PACSensorPairingFragment.A59_TYPE);
		}
		mA59Layout.setVisibility(type.equals(PACSensorPairingFragment.A59_TYPE) ? View.VISIBLE : View.GONE);
		mA75Layout.setVisibility(type.equals(PACSensorPairingFragment.A75_TYPE) ? View.VISIBLE : View.GONE);

		// mDeviceType comes from PairingFragment. Only ZONE_CONTROL swaps the first instruction
		// text; other types keep the layout's text.
		if (mDeviceType == DeviceType.ZONE_CONTROL) {
			mInit1Txt.setText(R.string.zone_control_pairing_init_1);
		}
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

		// The manager is started before the progress screen is added. The cast assumes the host
		// activity is a DefaultActivity.
		PACPairingManager passAPCPairingManager = PACPairingManager.getInstance();
		passAPCPairingManager.startPairing(this, mDeviceType);
		((DefaultActivity) getActivity()).addFragment(mProgressFragment, PairingProgressFragment.TAG);
	}

	@Override
	public void onRetryClick(PairingError pairingError) {
		// The failed progress screen goes before startPairing adds the new one under its tag.
		((DefaultActivity) getActivity()).popLastFragment();
		// Runs the queued pop now, so the old progress fragment is gone before a new one is added
		// under the same tag.
		getActivity().getSupportFragmentManager().executePendingTransactions();
		startPairing();
	}

	@Override
	public void onPassAPCPairingStatusChanged(PACPairingManager.Status status, int currentProgress) {
		// Only PROPAGATE_KEY changes the screen; every other status is ignored.
		switch (status) {
			case PROPAGATE_KEY:
				if (mProgressFragment != null) {
					// Builds three lines. The first line ends with a tab and a "${image}"
					// placeholder, which the span below draws over.
					String msg = Atlantic.APP_RESOURCES.getString(R.string.pass_apc_pairing_transfer_key_finished) +
							"\t${image}\n" + Atlantic.APP_RESOURCES.getString(R.string.pairing_synchronizing) + "\n" +
							Atlantic.APP_RESOURCES.getString(R.string.pairing_may_take_time);

					SpannableString span = new SpannableString(msg);
					Drawable d = ContextCompat.getDrawable(getContext(), R.drawable.ic_zc_pairing_play);
					// Draws the icon at half its intrinsic size; for example, a 48x48 drawable
					// gets bounds 0,0 to 24,24.
					d.setBounds(0, 0, d.getIntrinsicWidth() / 2, d.getIntrinsicHeight() / 2);
					// Covers only the first occurrence of the placeholder. If "${image}" starts at
					// index 30, the span runs from 30 to 38, since the placeholder is 8 characters
					// long.
					span.setSpan(new ImageSpan(d, DynamicDrawableSpan.ALIGN_BOTTOM), span.toString().indexOf("${image}"),
							span.toString().indexOf("${image}") + "${image}".length(),
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					mProgressFragment.setProgressMessage(span);
				}
			default:
				break;
		}
	}

	@Override
	public void onPassAPCPairingSuccess(List<String> discoveredDeviceUUID) {
		// Success and failure both end the pairing process in the global flag, so the rest of the
		// app no longer treats pairing as in progress.
		mProgressFragment.setStatus(ProgressStatus.SUCCESS);
		Atlantic.setInPairingProcess(false);
	}

	@Override
	public void onPassAPCPairingFail(String deviceUUID) {
		mProgressFragment.setStatus(ProgressStatus.FAIL);
		Atlantic.setInPairingProcess(false);
	}
}
