package com.drarefen.atlantic.fragments.pairing.devices;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.fragments.DefaultFragment;
import com.drarefen.atlantic.fragments.pairing.PairingProgressFragment;
import com.drarefen.atlantic.fragments.pairing.errors.PairingErrorFragment;
import com.drarefen.atlantic.listeners.OnRetryClickListener;
import com.drarefen.atlantic.models.DeviceType;
import com.drarefen.atlantic.models.PairingError;
import com.drarefen.atlantic.models.PairingType;

/**
 * Base for device pairing screens. startPairing() sets the app-wide pairing flag and onDestroy()
 * clears it, so the flag is only set while such a screen exists.
 */
public abstract class PairingFragment extends DefaultFragment {
    public final static String TAG = "PairingFragment";

    protected DeviceType mDeviceType;
    /**
     * Defaults to IO until setPairingType() is called. Subclasses read it when building their
     * view, so it must be set before the view is created.
     */
    protected PairingType mPairingType = PairingType.IO;
    protected PairingProgressFragment.ProgressStatus mProgressStatus;

    public Listener stepListener;

    protected PairingListener pairingListener;

    public DeviceType getDeviceType() {
        return mDeviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        mDeviceType = deviceType;
    }

    public void setPairingType(PairingType pairingType) {
        mPairingType = pairingType;
    }

    /**
     * Subclasses that override this must call super, or the app-wide pairing flag is never raised.
     */
    protected void startPairing() {
        Atlantic.setInPairingProcess(true);
    }

    /**
     * Update the pairingStatus fields.
     *
     * @param status The new pairingStatus of the pairing.
     */
    public void setPairingStatus(PairingProgressFragment.ProgressStatus status) {
        mProgressStatus = status;
    }

    /**
     * Set the step updated listener to update the progress bar's step.
     *
     * @param listener The listener given by this pairing fragment.
     */
    public void setOnStepUpdatedListener(Listener listener) {
        stepListener = listener;
    }

    /**
     * Set the pairing result listener.
     *
     * @param listener The pairing result {@link PairingListener}.
     */
    public void setPairingListener(PairingListener listener) {
        pairingListener = listener;
    }

    /**
     * This get the current fragment's tag.
     *
     * @return A {@link String} that is in fact the fragment's tag.
     */
    public abstract String getFragmentTag();

    @Override
    public String getFragmentTitle() {
        // Shared default title; subclasses may override it.
        return Atlantic.APP_RESOURCES.getString(R.string.prepare_your_equipment);
    }

    @Override
    public boolean canGoBack() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the flag on any outcome, including success, failure or the user leaving, so it
        // cannot stay set after the screen is gone.
        Atlantic.setInPairingProcess(false);
    }

    protected void addErrorFragment(PairingError error, OnRetryClickListener listener) {
        // -1 means the error has no page title of its own, and the toolbar title is left
        // unchanged.
        if (error.getPageTitle() != -1) {
            updateToolbarTitle(getString(error.getPageTitle()), false);
        }
        PairingErrorFragment fragment = PairingErrorFragment.newInstance(error, -1);
        fragment.setOnRetryClickListener(listener);
        ((DefaultActivity) requireActivity()).addFragment(fragment, "PairingError");
    }

    /**
     * This interface is for the use of the {@link PairingFragment} in order to update the
     * hosting pairing screen.
     */
    public interface Listener {
        /**
         * Allow the {@link PairingFragment} to add other fragment without using their activities.
         *
         * @param targetFragment The fragment to add.
         */
        void addFragment(PairingFragment targetFragment);

        /**
         * Allow the {@link PairingFragment} to update the step progress.
         */
        void onStepUpdated(int progress, int duration);

        /**
         * Allow the {@link PairingFragment} to pop the fragment it
         * currently uses through a request.
         *
         * @param fragmentTag   The fragment's Tag.
         * @param flags The flag to set the inclusive mode of the popping.
         */
        void popFragment(String fragmentTag, int flags);
    }

    public interface PairingListener {
        void onFinish(boolean success, String deviceUrl);

        void onConfigSelected(String ssid, String password, String encryption);
    }
}
