/*
 * Shared base for the screens that edit a device's programmed temperatures and report the outcome
 * of a command execution. The device is handed in through setDevice. onSaveInstanceState stores
 * the device's URL, and onCreate uses that URL to look the device up again after recreation.
 * onActivityCreated calls the subclass's init. Subclasses register the fragment with
 * ExecutionManager, keep the execution id in mUUID and show mProgressDialog, and the failure and
 * completion callbacks dismiss that dialog and show a result snackbar.
 */
package com.drarefen.atlantic.fragments.prog.temperature;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.devices.IProgTemperatureDevice;
import com.drarefen.atlantic.fragments.DefaultFragment;
import com.drarefen.atlantic.helpers.SnackBarHelper;
import com.drarefen.epos.device.Device;
import com.drarefen.epos.enums.EPExecutionState;
import com.drarefen.epos.listeners.ExecutionManagerListener;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.models.EPError;
import com.drarefen.epos.models.FailedCommand;

import java.util.List;

public abstract class DefaultTemperatureFragment extends DefaultFragment implements ExecutionManagerListener {

    protected IProgTemperatureDevice mDevice;
    /**
     * Id of the latest execution started by a subclass, used to register this fragment as its
     * listener.
     */
    protected String mUUID = "";
    protected Dialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated fragment has a saved bundle; on first creation mDevice must come from
        // setDevice before the activity is created.
        if (null != savedInstanceState) {
            String deviceUrl = savedInstanceState.getString("deviceUrl");
            if (null != deviceUrl) {
                // The lookup result is cast to the interface, so the stored URL has to belong to a
                // device implementing IProgTemperatureDevice.
                mDevice = (IProgTemperatureDevice) DeviceManager.getInstance().getDeviceByUrl(deviceUrl);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    public void setDevice(IProgTemperatureDevice device) {
        mDevice = device;
    }

    /**
     * Called from onActivityCreated after the superclass call, so subclasses can read mDevice
     * here; mDevice may still be null.
     */
    protected abstract void init();

    /**
     * Dismisses the progress dialog and shows a snackbar with the execution result.
     *
     * @param isSuccessful true when execution is success.
     */
    private void notify(boolean isSuccessful) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        Activity activity = getActivity();
        // The snackbar is skipped when the fragment is detached, but the dialog is still
        // dismissed.
        if (activity != null) {
            SnackBarHelper.getSimpleSnackBar(
                    isSuccessful ? getString(R.string.action_success) : getString(R.string.error)
            )
                    .setView(activity.getWindow().getDecorView().findViewById(android.R.id.content))
                    .show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without a device nothing is saved, and a recreated fragment keeps mDevice null.
        if (null != mDevice) {
            outState.putString("deviceUrl", ((Device) mDevice).getDeviceUrl());
        }
    }

    @Override
    public void onExecutionChangeState(String uuid, String execId, EPExecutionState state) {

    }

    @Override
    public void onExecutionFailed(String uuid, String execId, String failure, List<FailedCommand> failedCommands, EPError error) {
        notify(false);
    }

    @Override
    public void onExecutionCompleted(String uuid, String execId) {
        notify(true);
    }
}
