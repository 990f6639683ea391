/*
 * Shows the I2G reset screen with a try-again button and passes each tap to the
 * OnRetryClickListener set through setOnRetryClickListener. The button is found in onCreateView
 * and wired in onActivityCreated.
 */
package com.drarefen.atlantic.fragments.pairing.devices.i2g;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.fragments.DefaultFragment;
import com.drarefen.atlantic.listeners.OnRetryClickListener;

public class I2GResetFragment extends DefaultFragment {
    public final static String TAG = "I2GResetFragment";

    private Button mRetryBtn;
    private OnRetryClickListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_i2g_reset, container, false);
        mRetryBtn = view.findViewById(R.id.i2g_try_again_button);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mRetryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so it can be set before or after the view
                // exists. It receives null because this screen has no PairingError to pass, and
                // with no listener set the tap does nothing.
                if (mListener != null)
                    mListener.onRetryClick(null);
            }
        });
    }

    public void setOnRetryClickListener(OnRetryClickListener listener) {
        mListener = listener;
    }
}
