/*
 * Shows a towel dryer reset screen whose single try-again button forwards the click to an
 * OnRetryClickListener. The owner must call setOnRetryClickListener; until then a click does
 * nothing.
 */
package com.drarefen.atlantic.fragments.pairing.devices.toweldryer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.listeners.OnRetryClickListener;

public class TowelDryerResetFragment extends Fragment {

	public static final String TAG = TowelDryerResetFragment.class.getSimpleName();

	private Button mRetryBtn;

	/**
	 * Set only through the setter; it stays null when no owner registers, so the click handler
	 * checks it.
	 */
	private OnRetryClickListener mListener;


	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_towel_dryer_reset, container, false);
		mRetryBtn = view.findViewById(R.id.towel_dryer_try_again_button);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mRetryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes null because this screen has no PairingError to report; the listener must
				// accept a null argument.
				if (mListener != null) mListener.onRetryClick(null);
			}
		});
	}

	public void setOnRetryClickListener(OnRetryClickListener listener) {
		mListener = listener;
	}
}
