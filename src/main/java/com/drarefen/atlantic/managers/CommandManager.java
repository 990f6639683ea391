/*
 * Applies device action groups through the shared execution manager and turns each outcome into
 * snack bar feedback and listener callbacks. applyAction emits LOADING and may first show a
 * confirmation snack bar, whose acknowledgement can be remembered in preferences.
 * applyActionGroupWrapper then runs the group, stores it under its execution id and listens for
 * that id. When onExecutionCompleted or onExecutionFailed arrives for a stored id, the class emits
 * LOADED, shows the result snack bar, forgets the id and tells device-mode listeners. Along the
 * way, handleError turns failures that certain device types tolerate into success and records the
 * remaining devices.
 */
package com.drarefen.atlantic.managers;

import android.view.View;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.devices.AtlanticAtlanticElectricalHeater;
import com.drarefen.atlantic.devices.AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint;
import com.drarefen.atlantic.devices.AtlanticAtlanticElectricalTowelDryer;
import com.drarefen.atlantic.devices.AtlanticDomesticHotWaterProduction;
import com.drarefen.atlantic.helpers.SnackBarHelper;
import com.drarefen.atlantic.models.ActionGroupWrapper;
import com.drarefen.atlantic.models.NetworkStatus;
import com.drarefen.atlantic.views.CustomSnackBar;
import com.drarefen.epos.device.Device;
import com.drarefen.epos.enums.EPExecutionState;
import com.drarefen.epos.listeners.ExecutionManagerListener;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.manager.ExecutionManager;
import com.drarefen.epos.models.EPError;
import com.drarefen.epos.models.FailedCommand;

import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandManager implements ExecutionManagerListener {

    /**
     * Created on the first getInstance call and then reused, so every caller shares the same
     * pending groups and listeners.
     */
    private static CommandManager sInstance;

    /**
     * Groups awaiting a result, keyed by the id returned from apply. An entry lives from
     * applyActionGroupWrapper until a result callback for that id or until clear.
     */
    private HashMap<String, ActionGroupWrapper> mActionGroups = new HashMap<>();
    private ArrayList<DeviceModeListener> mDeviceModeListener = new ArrayList<>();

    /**
     * Emits LOADING when an action is requested or applied, and LOADED when a result callback
     * arrives. A PublishSubject gives subscribers only the values emitted after they subscribe.
     */
    private PublishSubject<NetworkStatus> subject = PublishSubject.create();
    private ArrayList<ModesViewListener> mModesViewListener = new ArrayList<>();
    /**
     * View that snack bars attach to. While it is null, result snack bars are skipped entirely.
     */
    private View mSnackBarAnchorView;
    /**
     * Devices whose failures handleError did not tolerate. It is rebuilt on each call that has a
     * non-null list, and getFailedDevices returns this same list.
     */
    private List<Device> mFailedDevices = new ArrayList<>();

    public static CommandManager getInstance() {
        if (sInstance == null) {
            sInstance = new CommandManager();
        }
        return sInstance;
    }

    /**
     * Unregisters from every pending execution id before emptying the map, so any later callback
     * for those ids finds no entry and does nothing.
     */
    public void clear() {
        if (mActionGroups != null) {
            for (String id : mActionGroups.keySet()) {
                ExecutionManager.getInstance().unregisterListener(this, id);
            }
            mActionGroups.clear();
        }
    }

    public PublishSubject<NetworkStatus> getSubject() {
        return subject;
    }

    /**
     * Linear scan of the pending groups. It returns true from the moment a group targeting the URL
     * is applied until that group's result callback removes it.
     */
    public boolean deviceIsExecuting(String deviceUrl) {
        for (Map.Entry<String, ActionGroupWrapper> entry : mActionGroups.entrySet()) {
            ActionGroupWrapper group = entry.getValue();
            List urls = group.getDeviceUrls();
            if (urls.contains(deviceUrl)) {
                return true;
            }
        }
        return false;
    }

    public void setAnchorView(View view) {
        mSnackBarAnchorView = view;
    }

    public View getSnackBarAnchorView() {
        return mSnackBarAnchorView;
    }

    public List<Device> getFailedDevices() {
        return mFailedDevices;
    }

    // Si on a des failedCommand on doit checker Si un device a eu une erreur et si celle ci n'est pas acceptable
    // Si toutes les erreurs sont acceptables on retourne un success = true
    public boolean handleError(boolean success, List<FailedCommand> failedCommands) {
        // A null list keeps the caller's flag. The completion path always passes null, so a
        // completed group stays a success.
        if (failedCommands == null) {
            return success;
        }

        mFailedDevices.clear();
        int successCount = 0;
        for (FailedCommand failedCommand : failedCommands) {

            // An unknown device URL stops the scan and returns the incoming flag, leaving
            // mFailedDevices with only the devices gathered before it.
            Device device = DeviceManager.getInstance().getDeviceByUrl(failedCommand.getDeviceUrl());
            if (device == null) {
                return success;
            }

            // A tolerated pair of failure type and device type is counted. Each listed failure
            // type skips to the next command even on other devices, so only the default branch
            // reaches the collection below.
            switch (failedCommand.getFailureType()) {
                case "WHILEEXEC_OTHER":
                    if (device instanceof AtlanticDomesticHotWaterProduction) {
                        successCount += 1;
                        continue;
                    }
                    continue;

                case "NONEXEC_OTHER":
                    if (device instanceof AtlanticDomesticHotWaterProduction) {
                        successCount += 1;
                        continue;
                    }
                    continue;

                case "OVERRIDEMODE_ERROR":
                    if (device instanceof AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint ||
                            device instanceof AtlanticAtlanticElectricalTowelDryer ||
                            device instanceof AtlanticAtlanticElectricalHeater) {
                        successCount += 1;
                        continue;
                    }
                    continue;

                case "ERRORCOMMAND":
                    if (device instanceof AtlanticDomesticHotWaterProduction &&
                            ((AtlanticDomesticHotWaterProduction) device).isCV4()) {
                        successCount += 1;
                        continue;
                    }
                    continue;

                default:
                    // Only devices with an unknown failure type are collected
                    break;
            }

            // Several failed commands on one device add that device only once.
            if(!mFailedDevices.contains(device)) {
                mFailedDevices.add(device);
            }
        }

        // Example: two OVERRIDEMODE_ERROR commands on towel dryers give successCount 2 of 2, so
        // the result is true even if success was false. If one of them was on a hot-water device,
        // the count is 1 of 2 and the incoming false is kept. An empty list always returns the
        // incoming flag.
        if( (!failedCommands.isEmpty() && successCount == failedCommands.size()) || success) {
            return true;
        } else {
            return false;
        }
    }

    private void showSnackBar(boolean success, ActionGroupWrapper groupWrapper) {
        showSnackBar(success, groupWrapper, null, null);
    }

    /**
     * Runs only when an anchor exists and the group asks for a snack bar. handleError may turn a
     * failure into a success before the message is chosen.
     */
    private void showSnackBar(boolean success, ActionGroupWrapper groupWrapper, String error, List<FailedCommand> failedCommands) {
        if (mSnackBarAnchorView == null) {
            return;
        }

        if (groupWrapper.shouldShowSnackbar()) {
            success = handleError(success, failedCommands);

            CustomSnackBar bar = groupWrapper.getSnackBar();
            if (bar != null) {
                bar.setView(mSnackBarAnchorView);

                String msg;
                boolean autoClose = false;

                // A custom success text on the bar replaces the default success string.
                if (success) {
                    if (bar.getSuccessText() == null) {
                        msg = Atlantic.APP_RESOURCES.getString(R.string.action_success);
                        autoClose = false;
                    } else {
                        msg = bar.getSuccessText();
                        bar.setSuccessText("S");
                        autoClose = true;
                    }
                } else {
                    // Without a custom error text, the message is derived from the failure types.
                    // With one, the bar also gets an OK action.
                    if (bar.getErrorText() == null) {
                        msg = getErrorMessage(failedCommands);
                    } else {
                        msg = bar.getErrorText();
                        bar.setActionText(R.string.ok);
                    }
                }

                if (mDeviceModeListener != null) {
                    for (ModesViewListener listener : mModesViewListener) {
                        listener.onSnackBarResultEvent(success);
                    }
                }

                // The chosen message becomes the title only when the bar carries no text of its
                // own.
                if (bar.getSnackbarText() == null) {
                    bar.setTitle(msg);
                }

                if (!autoClose) {
                    bar.show();
                }
            }
        }
    }

    /**
     * Returns the no-answer message as soon as any command failed with PEER_DOWN or
     * ACTUATORNOANSWER. Otherwise, or for a null list, it returns the generic error string.
     */
    private String getErrorMessage(List<FailedCommand> failedCommands) {
        if (failedCommands == null) {
            return Atlantic.APP_RESOURCES.getString(R.string.error);
        }

        for (FailedCommand failedCommand : failedCommands) {
            switch (failedCommand.getFailureType()) {
                case "PEER_DOWN":
                case "ACTUATORNOANSWER":
                    return Atlantic.APP_RESOURCES.getString(R.string.actuatornoanswer);
                default:
                    break;
            }
        }
        return Atlantic.APP_RESOURCES.getString(R.string.error);
    }

    /**
     * Duplicate registrations are ignored, so each listener gets one callback per event.
     */
    public void registerSnackBarListener(ModesViewListener listener) {
        if (!mModesViewListener.contains(listener)) {
            mModesViewListener.add(listener);
        }
    }

    public void unregisterSnackBarListener(ModesViewListener listener) {
        mModesViewListener.remove(listener);
    }

    public void registerDeviceModeListener(CommandManager.DeviceModeListener listener) {
        if (!mDeviceModeListener.contains(listener)) {
            mDeviceModeListener.add(listener);
        }
    }

    public void unregisterDeviceModeListener(CommandManager.DeviceModeListener listener) {
        mDeviceModeListener.remove(listener);
    }

    /**
     * A snack bar is required. If the user has already acknowledged this message id, the group is
     * applied at once and OK is reported. Otherwise the bar is shown, and the group is applied
     * only from its click callbacks.
     */
    private void displayConfirmSnackBar(final ActionGroupWrapper actionGroupWrapper) {
        final CustomSnackBar snackBar = actionGroupWrapper.getSnackBar();

        if (snackBar == null) {
            throw new IllegalArgumentException("Must have a SnackBar");
        }

        if (SnackBarHelper.hasSeenMessage(snackBar.getSnackbarId())) {
            if (mDeviceModeListener != null) {
                for (ModesViewListener listener : mModesViewListener) {
                    listener.onSnackBarOkEvent();
                }
            }
            applyActionGroupWrapper(actionGroupWrapper);
        } else {
            // If user have not seen this message, put saveToPreference as the listener and apply the action
            snackBar.setOnClickListener(new CustomSnackBar.OnCustomSnackBarActionListener() {
                @Override
                public void onSnackBarActionClick(View view, boolean checked) {
                    // Ticking the box records the id, so later requests with the same id skip the
                    // confirmation.
                    if (checked) {
                        SnackBarHelper.saveToPreference(snackBar.getSnackbarId());
                    }
                    applyActionGroupWrapper(actionGroupWrapper);

                    if (mDeviceModeListener != null) {
                        for (ModesViewListener listener : mModesViewListener) {
                            listener.onSnackBarOkEvent();
                        }
                    }
                }

                @Override
                public void onSnackBarCancelClick(View view) {
                    // Cancelling still applies the group when the bar asks for it, then reports
                    // cancel to mode listeners.
                    if (snackBar.shouldSendActionOnCancel()) {
                        applyActionGroupWrapper(actionGroupWrapper);
                    }

                    if (mDeviceModeListener != null) {
                        for (ModesViewListener listener : mModesViewListener) {
                            listener.onSnackBarCancelEvent();
                        }
                    }
                }
            });
            snackBar.setView(mSnackBarAnchorView);
            snackBar.show();
        }
    }

    /**
     * A group with no snack bar, or with one lacking error text, gets the simple snack bar so its
     * result can still be shown. The id returned by apply is both the map key and the execution id
     * listened for.
     */
    private void applyActionGroupWrapper(ActionGroupWrapper actionGroupWrapper) {
        if (actionGroupWrapper.getSnackBar() == null || actionGroupWrapper.getSnackBar().getErrorText() == null) {
            actionGroupWrapper = actionGroupWrapper.snackBar(SnackBarHelper.getSimpleSnackBar());
        }

        String id = actionGroupWrapper.apply();
        mActionGroups.put(id, actionGroupWrapper);
        ExecutionManager.getInstance().registerListener(this, id);
        subject.onNext(NetworkStatus.LOADING);
    }

    /**
     * LOADING is emitted before any confirmation. A cancel that does not send the action therefore
     * gets no matching LOADED from this class.
     */
    public void applyAction(final ActionGroupWrapper actionGroupWrapper) {
        if (actionGroupWrapper == null) {
            return;
        }

        subject.onNext(NetworkStatus.LOADING);

        if (actionGroupWrapper.getSnackBar() != null && actionGroupWrapper.getSnackBar().getSnackbarId() != null) {
            displayConfirmSnackBar(actionGroupWrapper);
        } else {
            applyActionGroupWrapper(actionGroupWrapper);
        }
    }

    /**
     * Ids not stored by this class are ignored. The group is read from the map for the snack bar
     * before it is removed.
     */
    @Override
    public void onExecutionFailed(String id, String execId, String failure, List<FailedCommand> failedCommands, EPError epError) {
        subject.onNext(NetworkStatus.LOADED);

        if (mActionGroups.containsKey(id)) {
            showSnackBar(false, mActionGroups.get(id), failure, failedCommands);

            mActionGroups.remove(id);
            ExecutionManager.getInstance().unregisterListener(this, id);

            if (mDeviceModeListener != null) {
                for (DeviceModeListener listener : mDeviceModeListener) {
                    listener.onDeviceModeSetFinish();
                }
            }
        }
    }

    /**
     * Same steps as the failure path, but with success true and no failed commands, so handleError
     * leaves it true.
     */
    @Override
    public void onExecutionCompleted(String id, String execId) {
        subject.onNext(NetworkStatus.LOADED);

        if (mActionGroups.containsKey(id)) {
            showSnackBar(true, mActionGroups.get(id));

            mActionGroups.remove(id);
            ExecutionManager.getInstance().unregisterListener(this, id);

            if (mDeviceModeListener != null) {
                for (DeviceModeListener listener : mDeviceModeListener) {
                    listener.onDeviceModeSetFinish();
                }
            }
        }
    }

    @Override
    public void onExecutionChangeState(String id, String execId, EPExecutionState state) {

    }

    /**
     * Receives the user's choice on a confirmation bar and the final outcome shown on a result
     * bar.
     */
    public interface ModesViewListener {
        public void onSnackBarOkEvent();

        public void onSnackBarCancelEvent();

        public void onSnackBarResultEvent(boolean success);
    }

    /**
     * Called after each tracked execution ends, whether it succeeded or failed.
     */
    public interface DeviceModeListener {
        public void onDeviceModeSetFinish();
    }
}
