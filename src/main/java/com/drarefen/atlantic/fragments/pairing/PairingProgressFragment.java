/*
 * Shows the state of a pairing step as one of three layouts (in progress, success, fail), chosen
 * from mStatus. Callers configure the instance through its setters, mainly setStatus, before or
 * after it is attached. updateDisplay applies the state on the UI thread. It also keeps the global
 * Atlantic pairing flag in step and requests product names on success. onClick sends the user on
 * from the result: adding another device, retrying through the OnRetryClickListener, mailing
 * support, or ending the process after logging the device mode to analytics.
 */
package com.drarefen.atlantic.fragments.pairing;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.activities.MainActivity;
import com.drarefen.atlantic.activities.assistance.email.AssistanceMailActivity;
import com.drarefen.atlantic.activities.pairing.ChooseTypeActivity;
import com.drarefen.atlantic.devices.ISettingsDevice;
import com.drarefen.atlantic.extensions.ViewExtensionsKt;
import com.drarefen.atlantic.fragments.DefaultFragment;
import com.drarefen.atlantic.helpers.DeviceHelper;
import com.drarefen.atlantic.helpers.FlavorHelper;
import com.drarefen.atlantic.helpers.assistedtimeprogram.AssistedTimeProgramHelper;
import com.drarefen.atlantic.listeners.OnRetryClickListener;
import com.drarefen.atlantic.managers.AnalyticsManager;
import com.drarefen.atlantic.middleware.manager.DeviceSoapManager;
import com.drarefen.atlantic.middleware.manager.MiddlewareHelper;
import com.drarefen.atlantic.models.AnalyticsEvent;
import com.drarefen.atlantic.models.DeviceMode;
import com.drarefen.atlantic.models.DeviceType;
import com.drarefen.epos.device.Device;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * This class is used to track an asynchronous progress (configuration...)
 */
public class PairingProgressFragment extends DefaultFragment implements View.OnClickListener {
    public static final String TAG = "PairingProgressFragment";

    protected TextView mStatusTxt;

    protected ViewGroup mProgressLayout;
    protected ViewGroup mSuccessLayout;
    protected ViewGroup mFailLayout;

    protected Button mAddEquipmentBtn;
    protected Button mRetryBtn;
    protected TextView mSupportEmailTxt;
    private TextView mProgressStatusTxt;
    /**
     * This is a one-shot override for the status text: the next updateDisplay shows it in place of
     * the default message and then clears it.
     */
    protected String mMessage;
    protected LottieAnimationView mLottieAnimationView;
    protected ProgressStatus mStatus;
    private DeviceType mDeviceType;
    private OnRetryClickListener mListener;
    /**
     * These flags are read on each updateDisplay or click, so a change shows only at the next
     * refresh or tap.
     */
    private boolean addNewDevice = true;
    private boolean showRetry = true;
    private boolean forceFinish = false;

    public PairingProgressFragment() {
        // A fragment shown without setStatus displays the progress layout and marks pairing as
        // active.
        this.mStatus = ProgressStatus.IN_PROGRESS;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_pairing_progress, container, false);

        mAddEquipmentBtn = (Button) view.findViewById(R.id.progress_finish_add_button);
        mStatusTxt = (TextView) view.findViewById(R.id.progress_status);
        mSuccessLayout = (ViewGroup) view.findViewById(R.id.progress_success_layout);
        mFailLayout = (ViewGroup) view.findViewById(R.id.progress_fail_layout);
        mProgressLayout = (ViewGroup) view.findViewById(R.id.progress_layout);
        mRetryBtn = (Button) view.findViewById(R.id.progress_try_again_button);
        mSupportEmailTxt = (TextView) view.findViewById(R.id.support_email);
        mProgressStatusTxt = view.findViewById(R.id.progress_status_message_textView);
        mLottieAnimationView = (LottieAnimationView) view.findViewById(R.id.lottie_animationView);
        TextView endProcessButton = view.findViewById(R.id.end_process_button);

        ViewExtensionsKt.underline(endProcessButton);

        // All four clickable views go to onClick, which tells them apart by view id.
        endProcessButton.setOnClickListener(this);
        mAddEquipmentBtn.setOnClickListener(this);
        mRetryBtn.setOnClickListener(this);
        mSupportEmailTxt.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Applies any status set before attachment, because setStatus skips updateDisplay while
        // isAdded() is false.
        updateDisplay();
    }

    @Override
    public boolean canGoBack() {
        return false;
    }

    @Override
    public boolean displayNavigationIcon() {
        return false;
    }

    @Override
    public String getFragmentTitle() {
        return getString(R.string.pairing_end);
    }

    /**
     * Update the fragment's display
     */
    protected void updateDisplay() {
        // Without an activity the update is dropped; mStatus and mMessage stay set for a later
        // call.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // SUCCESS sets no default message, so without mMessage the status text becomes
                // empty.
                String message = "";
                // One layout becomes VISIBLE and the other two INVISIBLE, which keeps their space;
                // the global pairing flag is true only while IN_PROGRESS.
                switch (mStatus) {
                    case IN_PROGRESS:
                        Atlantic.setInPairingProcess(true);
                        message = Atlantic.APP_RESOURCES.getString(R.string.pairing_in_progress);
                        mProgressLayout.setVisibility(View.VISIBLE);
                        mSuccessLayout.setVisibility(View.INVISIBLE);
                        mFailLayout.setVisibility(View.INVISIBLE);
                        break;
                    case SUCCESS:
                        Atlantic.setInPairingProcess(false);
                        mProgressLayout.setVisibility(View.INVISIBLE);
                        mSuccessLayout.setVisibility(View.VISIBLE);
                        mFailLayout.setVisibility(View.INVISIBLE);
                        mLottieAnimationView.playAnimation();
                        // On success the app also requests product names for the account's
                        // devices.
                        getProductsNames();
                        break;
                    case FAIL:
                        Atlantic.setInPairingProcess(false);
                        message = Atlantic.APP_RESOURCES.getString(R.string.pairing_failed);
                        mProgressLayout.setVisibility(View.INVISIBLE);
                        mSuccessLayout.setVisibility(View.INVISIBLE);
                        mFailLayout.setVisibility(View.VISIBLE);
                        mSupportEmailTxt.setText(FlavorHelper.getSupportEmail(getContext()));
                        break;
                }// Now force display of status message if we have one to show
                // The null checks guard against a refresh running before onCreateView has bound
                // the views.
                if (mStatusTxt != null) {
                    mStatusTxt.setText(mMessage != null ? mMessage : message);
                }// Reset status message (we use either default message or specific one for each call !)
                mMessage = null;
                if (mAddEquipmentBtn != null) {
                    mAddEquipmentBtn.setVisibility(addNewDevice ? View.VISIBLE : View.GONE);
                }
                if (mRetryBtn != null) {
                    mRetryBtn.setVisibility(showRetry ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag covers leaving the screen while the status is still IN_PROGRESS.
        Atlantic.setInPairingProcess(false);
    }

    private void getProductsNames() {
        // The callback receives a user id and a gateway id from MiddlewareHelper.
        MiddlewareHelper.INSTANCE.ifHasCredentials(new Function2<String, String, Unit>() {
            @Override
            public Unit invoke(String userId, String gatewayId) {
                List<String> deviceUrls = new ArrayList<>();
                for (ISettingsDevice device : DeviceHelper.INSTANCE.getSettingsDevices()) {
                    // Every settings device is cast to Device to read its URL, so a non-Device
                    // entry would throw ClassCastException.
                    deviceUrls.add(((Device) device).getDeviceUrl());
                }
                // The listener argument is null, so this fragment does not handle the result of
                // the request.
                DeviceSoapManager.getInstance().startGetProductsNames(userId, gatewayId, deviceUrls, null);
                return null;
            }
        });
    }

    public void setOnRetryClickListener(OnRetryClickListener listener) {
        this.mListener = listener;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.mDeviceType = deviceType;
    }

    public void setStatus(ProgressStatus status, String statusAndUserMessage) {
        // The message is stored before setStatus so the refresh it triggers can show it; if the
        // fragment is not yet added, it waits for onActivityCreated.
        this.mMessage = statusAndUserMessage;
        setStatus(status);
    }

    public void setAddNewDevice(boolean add) {
        this.addNewDevice = add;
    }

    public void setShowRetry(boolean showRetry) {
        this.showRetry = showRetry;
    }

    /**
     * If {@code true}, ending the process force-finishes the activity instead of going back to the main screen
     *
     * @param value - {@code true} to force-finish the activity
     */
    public void setForceFinish(boolean value) {
        this.forceFinish = value;
    }

    /**
     * Sets the current status for the widget
     *
     * @param status {@link com.drarefen.atlantic.fragments.pairing.PairingProgressFragment.ProgressStatus}
     */
    public void setStatus(ProgressStatus status) {
        this.mStatus = status;
        if (isAdded()) {
            updateDisplay();
        }
    }

    public void setProgressMessage(final String message) {
        // Text passed before onCreateView is discarded, not kept for later.
        if (mProgressStatusTxt != null) {
            mProgressStatusTxt.setText(message);
        }
    }

    public void setProgressMessage(final SpannableString message) {
        if (mProgressStatusTxt != null) {
            mProgressStatusTxt.setText(message);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.progress_finish_add_button:
                if (getActivity() != null) {
                    ((DefaultActivity) getActivity()).finish(false);
                    getActivity().startActivity(new Intent(getActivity(), ChooseTypeActivity.class));
                }
                break;
            case R.id.progress_try_again_button:
                // With no listener set, the retry button does nothing.
                if (mListener != null)
                    mListener.onRetryClick(null);
                break;
            case R.id.support_email:
                if (getActivity() != null) {
                    getActivity().startActivity(new Intent(getActivity(), AssistanceMailActivity.class));
                }
                break;
            case R.id.end_process_button:
                AnalyticsEvent event = null;

                // Only the AUTO, PROG and BASIC modes log an analytics event; any other mode logs
                // nothing but still ends the process.
                if (AssistedTimeProgramHelper.INSTANCE.getDeviceMode() == DeviceMode.AUTO) {
                    event = AnalyticsEvent.RAD_AMES_MODE_AUTO;
                } else if (AssistedTimeProgramHelper.INSTANCE.getDeviceMode() == DeviceMode.PROG) {
                    event = AnalyticsEvent.RAD_AMES_MODE_PROG;
                } else if (AssistedTimeProgramHelper.INSTANCE.getDeviceMode() == DeviceMode.BASIC) {
                    event = AnalyticsEvent.RAD_AMES_MODE_BASIC;
                }

                if (event != null) {
                    AnalyticsManager.getInstance().logEvent(event);
                }

                if (getActivity() != null) {
                    // forceFinish chooses between force-finishing the host and opening
                    // MainActivity with the stack cleared.
                    if (forceFinish) {
                        ((DefaultActivity) getActivity()).forceFinish();
                    } else {
                        ((DefaultActivity) getActivity()).startActivityAndClearStack(false, MainActivity.class);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each value maps to one of the three layouts in updateDisplay.
     */
    public enum ProgressStatus {
        IN_PROGRESS, SUCCESS, FAIL
    }
}
