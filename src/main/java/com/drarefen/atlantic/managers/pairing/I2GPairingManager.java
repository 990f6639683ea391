/*
 * Pairs adjustable-setpoint electrical heaters through a chain of asynchronous callbacks.
 * startPairing propagates a transfer key through IOConfigurator; on success it discovers
 * actuators, waits 20 seconds, reverts to the current key, then sends the system key to the
 * discovered heaters. Each callback starts the next step, and most failure callbacks end in
 * notifyPairingFailed. startTwinningOperation is a separate public entry that twins the heaters of
 * one place; when that place holds more than one heater, it copies the highest one's settings onto
 * all of them before reporting success. One shared instance keeps the listener, status, place id
 * and execution id between callbacks, and both outcomes clear the listener, place id and execution
 * id.
 */
package com.drarefen.atlantic.managers.pairing;

import android.os.Handler;
import android.util.Log;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.devices.AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint;
import com.drarefen.atlantic.helpers.DeviceHelper;
import com.drarefen.atlantic.helpers.PairingHelper;
import com.drarefen.atlantic.helpers.assistedtimeprogram.AssistedTimeProgramHelper;
import com.drarefen.atlantic.middleware.manager.DeviceSoapManager;
import com.drarefen.atlantic.middleware.manager.MiddlewareHelper;
import com.drarefen.atlantic.models.PairingStatus;
import com.drarefen.epos.configurator.AtlanticSystemTableOperation;
import com.drarefen.epos.configurator.AtlanticTwinningOperation;
import com.drarefen.epos.configurator.IOConfigurator;
import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.device.Sensor;
import com.drarefen.epos.device.overkiz.AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint;
import com.drarefen.epos.enums.EPExecutionState;
import com.drarefen.epos.listeners.AtlanticSystemTableOperationListener;
import com.drarefen.epos.listeners.AtlanticTwinningOperationListener;
import com.drarefen.epos.listeners.DeviceManagerListener;
import com.drarefen.epos.listeners.ExecutionManagerListener;
import com.drarefen.epos.listeners.IOConfiguratorDiscoverListener;
import com.drarefen.epos.listeners.IOConfiguratorPairingListener;
import com.drarefen.epos.manager.ConfigurationManager;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.manager.ExecutionManager;
import com.drarefen.epos.manager.GatewayManager;
import com.drarefen.epos.manager.PollManager;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.models.DeviceState;
import com.drarefen.epos.models.EPError;
import com.drarefen.epos.models.FailedCommand;
import com.drarefen.epos.models.Gateway;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Registers itself as the listener for key propagation, discovery, twinning, system-table and
 * execution callbacks, so every step reports back to the same object.
 */
public class I2GPairingManager implements IOConfiguratorPairingListener, IOConfiguratorDiscoverListener, AtlanticTwinningOperationListener, AtlanticSystemTableOperationListener, ExecutionManagerListener {


    private static final String TAG = "I2GPairingManager";

    private static I2GPairingManager sInstance;
    private I2GPairingListener mListener;
    /**
     * Step the flow has reached; onRevertToKeySuccess and startSendSystemKeyToDevice read it to
     * decide whether to send the system key.
     */
    private PairingStatus mStatus;
    private int mCurrentProgress;
    /**
     * Place passed to startTwinningOperation; the twinning result and synchroI2G use it to look up
     * the heaters of that room.
     */
    private String mPlaceId;
    /**
     * Execution id returned by ExecutionManager.apply in synchroI2G; the execution callbacks
     * compare against it so they react only to that execution.
     */
    private String mSynchroExecId;
    private int errorCount = 0;

    /**
     * Created on the first call and reused afterwards, so every caller shares the same listener
     * and pairing state.
     */
    public static I2GPairingManager getInstance() {
        if (sInstance == null) {
            sInstance = new I2GPairingManager();
        }
        return sInstance;
    }

    public List<String> getDiscoveredActuators() {
        // Copies IOConfigurator's discovered list into a new ArrayList and passes it, with the
        // heater class, to PairingHelper.filterDevices. Each call re-reads the list, so results
        // change once clearDiscoveredActuators runs.
        return PairingHelper.filterDevices(AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint.class, new ArrayList<>(IOConfigurator.getInstance().getDiscoveredActuators()));
    }

    public void setListener(I2GPairingListener mListener) {
        this.mListener = mListener;
    }

    public void unregister() {
        this.mListener = null;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    /**
     * clearDatas runs before the listener is stored, because clearing afterwards would null the
     * listener just passed in. The poll waiting duration drops to 1000 for the pairing and returns
     * to 2000 when either outcome is notified.
     */
    public void startPairing(I2GPairingListener listener) {
        clearDatas();
        mListener = listener;
        mCurrentProgress = 0;
        mStatus = PairingStatus.INIT;
        PollManager.getInstance().setWaitingDuration(1000);
        startPropagateTransferKey();
    }

    private void notifyPairingSuccess() {
        // Reads the discovered actuators before notifySuccess clears them, so the assisted time
        // program and the product-name request see the full list.
        AssistedTimeProgramHelper.INSTANCE.setDevice(DeviceHelper.INSTANCE.getI2GWithHighestLevel(getDiscoveredActuators()));
        mStatus = PairingStatus.FINISHED;
        MiddlewareHelper.INSTANCE.ifHasCredentials(new Function2<String, String, Unit>() {
            @Override
            public Unit invoke(String userId, String gatewayId) {
                DeviceSoapManager.getInstance().startGetProductsNames(
                        userId,
                        gatewayId,
                        getDiscoveredActuators(),
                        null);
                return null;
            }
        });
        // Runs last because it calls clearDatas, which empties the discovered list and drops the
        // listener.
        notifySuccess();
    }

    private void notifySuccess() {
        if (mListener != null) {
            // The listener gets the discovered list before the middleware does; clearDatas must
            // stay after both calls, or both would receive an empty list.
            mListener.onI2GPairingSuccess(getDiscoveredActuators());
        }

        PairingManager.INSTANCE.addDeviceToMiddleware(getDiscoveredActuators());

        clearDatas();
        PollManager.getInstance().setWaitingDuration(2000);
    }

    /**
     * Notifies the listener first, then deletes the found devices if asked, and only then clears
     * the data. removeDevicesFoundFromSetup reads the discovered list, so it has to run before
     * clearDatas empties it.
     */
    private void notifyPairingFailed(PairingStatus status, String reason, boolean removeDevicesFound) {
        if (mListener != null) {
            mListener.onI2GPairingFail(status, reason);
        }

        if (removeDevicesFound) {
            removeDevicesFoundFromSetup();
        }

        clearDatas();
        PollManager.getInstance().setWaitingDuration(2000);

    }

    private void removeDevicesFoundFromSetup() {
        List<String> listActuators = getDiscoveredActuators();
        if (!listActuators.isEmpty()) {
            List<Completable> listCompletable = new ArrayList<>();
            for (String url : listActuators) {
                Device device = DeviceManager.getInstance().getDeviceByUrl(url);
                // Skips urls with no known device and devices that are Sensor instances; only the
                // rest are scheduled for deletion.
                if (device != null && !(device instanceof Sensor)) {
                    listCompletable.add(removeDevice(device.getDeviceUrl()));
                }
            }
            if (listCompletable.size() > 0) {
                // concat subscribes to each deletion only after the previous one completes, so
                // devices are removed one at a time; the work starts on the io scheduler and
                // results are observed on the Android main thread.
                Completable.concat(listCompletable).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
            }
        }
    }

    /**
     * Completes only when DeviceManager reports the removal of this url. If no matching
     * onDeviceRemoved arrives, the Completable never completes, and later deletions in the concat
     * chain keep waiting.
     */
    private Completable removeDevice(final String url) {
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(final CompletableEmitter emitter) throws Exception {
                ConfigurationManager.getInstance().deleteDevice(url);
                DeviceManager.getInstance().registerListener(new DeviceManagerListener() {
                    @Override
                    public void onDeviceCreated(String s) {
                    }
                    @Override
                    public void onDeviceUpdated(String s) {

                    }
                    @Override
                    public void onDeviceStateChanged(String s, List<DeviceState> list) {
                    }
                    @Override
                    public void onDeviceRemoved(String s) {
                        // Compares urls without regard to case; the listener unregisters itself
                        // after completing, so later removal events are not handled.
                        if (url.equalsIgnoreCase(s)) {
                            emitter.onComplete();
                            DeviceManager.getInstance().unregisterListener(this);
                        }
                    }
                    @Override
                    public void onDeviceEvent(List<String> list) {
                    }
                });
            }
        });
    }

    /**
     * Leaves mStatus and mCurrentProgress untouched; startPairing resets those itself.
     */
    private void clearDatas() {
        this.mSynchroExecId = null;
        this.mListener = null;
        this.mPlaceId = null;
        clearDiscoveredActuators();
    }

    private void clearDiscoveredActuators() {
        // Clears the list object that IOConfigurator returns, rather than a copy, which empties
        // what getDiscoveredActuators reads afterwards.
        IOConfigurator.getInstance().getDiscoveredActuators().clear();
    }

    private void startPropagateTransferKey() {
        Gateway gateway = GatewayManager.getInstance().getCurrentGateWay();
        if (gateway != null) {
            // Passes this manager as the callback target, so the result arrives in
            // onPropagateTransferKeySuccess or onPropagateTransferKeyFail.
            IOConfigurator.getInstance().startPropagateTransferKey(gateway.getGateWayId(), true, false, this);
        } else {
            notifyPairingFailed(PairingStatus.PROPAGATE_KEY, Atlantic.APP_RESOURCES.getString(R.string.device_pairing_error), true);
        }
    }

    @Override
    public void onPropagateTransferKeySuccess() {
        if (mListener != null) {
            mListener.onI2GPairingStatusChanged(PairingStatus.PROPAGATE_KEY, 20);
        }
        startDiscoverActuators();
    }

    @Override
    public void onPropagateTransferKeyFail(String reason) {
        // Only the exact reason string TRANFER_KEY_MULTI_REMOTE_CONTROLLER maps to
        // PROPAGATE_KEY_RESET, so the listener can react to it separately; any other reason is
        // reported as PROPAGATE_KEY.
        notifyPairingFailed(reason.equals("TRANFER_KEY_MULTI_REMOTE_CONTROLLER") ? PairingStatus.PROPAGATE_KEY_RESET : PairingStatus.PROPAGATE_KEY, Atlantic.APP_RESOURCES.getString(R.string.device_pairing_error), true);
    }

    private void startDiscoverActuators() {
        // The status is set when discovery is launched, before any result arrives.
        mStatus = PairingStatus.DISCOVER_ACTUATORS_FINISHED;
        Gateway gateway = GatewayManager.getInstance().getCurrentGateWay();
        if (gateway != null) {
            IOConfigurator.getInstance().startIODiscoverInSystem(gateway.getGateWayId(), this, 20000);
        } else {
            notifyPairingFailed(PairingStatus.DISCOVER_ACTUATORS_FINISHED, Atlantic.APP_RESOURCES.getString(R.string.device_pairing_error), true);
        }
    }

    /**
     * The first heater with a non-null coexistence id becomes the reference, and later heaters are
     * compared only against it, not against each other. For example, ids [null, X, X] give true,
     * because X becomes the reference and the third matches it. Ids [A, B, B] give false, because
     * only A is the reference. Urls that are not heaters are skipped.
     */
    private boolean hasSameIdentifierState(List<String> idList) {

        String coexistenceId = null;
        for (String deviceUrl : idList) {
            Device device = DeviceManager.getInstance().getDeviceByUrl(deviceUrl);
            if (!(device instanceof AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint)) { continue; }
            AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint i2g = (AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint) device;
            Log.e(TAG, "I2G : " +i2g.getDeviceUrl());
            if (coexistenceId == null) {
                coexistenceId = i2g.getCoExistanceId();
                continue;
            }
            Log.e(TAG, "Identifier ID : " + coexistenceId + " I2G : " + i2g.getCoExistanceId());
            if (i2g.getCoExistanceId() != null && i2g.getCoExistanceId().equals(coexistenceId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onIODiscoverSuccess(List<String> idList) {
        // The Handler is built on the current thread's Looper, and the next step runs 20000 ms
        // later. The idList argument is not used; later steps read getDiscoveredActuators instead.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onI2GPairingStatusChanged(PairingStatus.DISCOVER_ACTUATORS_FINISHED, 0);
                }
                startRevertToCurrentKey();
            }
        }, 20000);
    }

    @Override
    public void onIODiscoverFail(String reason) {
        notifyPairingFailed(PairingStatus.DISCOVER_ACTUATORS_FINISHED, Atlantic.APP_RESOURCES.getString(R.string.device_pairing_error), true);
    }

    private void startRevertToCurrentKey() {
        mStatus = PairingStatus.REVERT_KEY;
        final Gateway gateway = GatewayManager.getInstance().getCurrentGateWay();
        if (gateway != null) {
            // No callback is passed here; the result arrives through onRevertToKeySuccess or
            // onRevertToKeyError on this listener.
            IOConfigurator.getInstance().startRevertToCurrentKey(gateway.getGateWayId());
        } else {
            notifyPairingFailed(PairingStatus.REVERT_KEY, Atlantic.APP_RESOURCES.getString(R.string.device_pairing_error), true);
        }
    }

    @Override
    public void onRevertToKeySuccess() {
        // An empty filtered list means discovery found no heater, so pairing fails and nothing is
        // sent.
        if (getDiscoveredActuators().isEmpty()) {
            notifyPairingFailed(PairingStatus.REVERT_KEY, Atlantic.APP_RESOURCES.getString(R.string.device_pairing_error), true);
        } else {
            // The ATTACH_ROOM check makes a repeated revert-success callback a no-op, so the
            // system key is sent only once per pairing.
            if (mStatus != PairingStatus.ATTACH_ROOM) {
                mStatus = PairingStatus.ATTACH_ROOM;
                startSendSystemKeyToDevice();

                if (mListener != null) {
                    mCurrentProgress = 22;
                    mListener.onI2GPairingStatusChanged(mStatus, mCurrentProgress);
                }
            }
        }
    }

    private void startSendSystemKeyToDevice() {
        // Proceeds only when onRevertToKeySuccess has just set ATTACH_ROOM; in any other state it
        // reports a SEND_SYSTEM_KEY failure.
        if (this.mStatus == PairingStatus.ATTACH_ROOM) {
            if (this.mListener != null) {
                mCurrentProgress = 23;
                mListener.onI2GPairingStatusChanged(mStatus, mCurrentProgress);
            }
            List<String> actuators = getDiscoveredActuators();
            Gateway gateway = GatewayManager.getInstance().getCurrentGateWay();
            if (gateway != null) {
                IOConfigurator.getInstance().startSendKeyToDevices(gateway.getGateWayId(), actuators);
            } else {
                notifyPairingFailed(PairingStatus.SEND_SYSTEM_KEY, Atlantic.APP_RESOURCES.getString(R.string.device_pairing_error), true);
            }
        } else {
            notifyPairingFailed(PairingStatus.SEND_SYSTEM_KEY, Atlantic.APP_RESOURCES.getString(R.string.device_pairing_error), true);
        }
    }

    @Override
    public void onRevertToKeyError(String reason) {
        notifyPairingFailed(PairingStatus.REVERT_KEY, Atlantic.APP_RESOURCES.getString(R.string.device_pairing_error), true);
    }

    /**
     * Can be called on its own, after startPairing. It uses the listener stored there, and returns
     * silently with no notification when there is no current gateway.
     */
    public void startTwinningOperation(String placeId) {
        this.mPlaceId = placeId;

        List<AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint> i2gDeviceList = DeviceHelper.INSTANCE.getI2GInSameRoom(placeId);

        Gateway gateway = GatewayManager.getInstance().getCurrentGateWay();
        if (gateway == null) return;
        // Passes every heater the helper finds in this place to the twinning operation, with this
        // manager receiving its success and failure callbacks.
        AtlanticTwinningOperation atlanticTwinningOperation = new AtlanticTwinningOperation(this, i2gDeviceList, false, gateway.getGateWayId(), "refresh native level");
        atlanticTwinningOperation.start();
    }

    /**
     * Builds one command list from the master's current values and applies it to every heater in
     * mPlaceId. Pairing success is reported only when the matching execution completes or fails.
     */
    private void synchroI2G(AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint master) {

        if (mListener != null) {
            mListener.onI2GPairingStatusChanged(PairingStatus.SYNCHRONISATION, 0);
        }

        List<AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint> i2gDeviceList = DeviceHelper.INSTANCE.getI2GInSameRoom(mPlaceId);

        if (i2gDeviceList.size() > 0) {

            List<Command> commandList = new ArrayList<>();
            commandList.add(DeviceCommandUtils.getCommandForDerogatedTargetTemperature(master.getCurrentDerogatedTargetTemperature()));
            commandList.add(DeviceCommandUtils.getCommandForOccupancyActivation(master.getOccupancyActivation()));
            commandList.add(DeviceCommandUtils.getCommandForOpenWindowDetectionActivationState(master.getOpenWindowDetectionActivationState()));
            commandList.add(DeviceCommandUtils.getCommandForSetPointLoweringTemperature(master.getSetpointLoweringTemperatureInProgModeState()));
            commandList.add(DeviceCommandUtils.getCommandForTargetTemperature(master.getTargetTemperature()));
            // The time-program command is added only when the master has a time program.
            if (master.getTimeProgram() != null) {
                commandList.add(DeviceCommandUtils.getCommandForTimeProgramState(master.getTimeProgram().toString()));
            }

            // If any heater in the room is in assisted mode, all get PROG. Otherwise a TOP-level
            // master sets AUTO, and in every other case no operating-mode command is sent.
            if (hasOneI2GInAssistedMode(i2gDeviceList)) {
                commandList.add(DeviceCommandUtils.getCommandForOperatingMode(EPOSDevicesStates.AtlanticOperatingModeState.PROG, master.getInternalExternalSchedulingTypeState().toString()));
            } else if (master.getNativeFunctionalLevelState() == EPOSDevicesStates.AtlanticElectricalHeaterNativeFunctionalLevel.TOP) {
                commandList.add(DeviceCommandUtils.getCommandForOperatingMode(EPOSDevicesStates.AtlanticOperatingModeState.AUTO,master.getInternalExternalSchedulingTypeState().toString()));
            }


            // The refresh of the coexistence id is always the last command in the list.
            commandList.add(DeviceCommandUtils.getCommandForRefreshCoexistenceID());
            // The execution listener is registered only after apply returns the id, since the
            // callbacks filter on mSynchroExecId.
            List<Action> actionList = getActionsFromCommands(mPlaceId, commandList);
            mSynchroExecId = ExecutionManager.getInstance().apply(actionList, "Synchronize all I2G in the room", true);
            ExecutionManager.getInstance().registerListener(this, mSynchroExecId);
        }
    }

    private boolean hasOneI2GInAssistedMode(List<AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint> i2gDeviceList) {
        for (AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint i2gDevice : i2gDeviceList) {
            if (i2gDevice.isInAssistedMode()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Re-queries the room's heaters and gives each its own Action holding the same command list.
     * For example, three heaters and seven commands give three actions of seven commands each.
     */
    private static List<Action> getActionsFromCommands(String placeId, List<Command> commandList) {
        List<Action> actionList = new ArrayList<>();
        List<AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint> i2gDeviceList = DeviceHelper.INSTANCE.getI2GInSameRoom(placeId);
        for (AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint i2gDevice : i2gDeviceList) {
            Action action = new Action(i2gDevice.getDeviceUrl());
            action.setCommands(commandList);
            actionList.add(action);
        }
        return actionList;
    }

    @Override
    public void onAtlanticTwinningOperationSuccess(AtlanticTwinningOperation atlanticTwinningOperation) {
        // With one heater in the room, or no place id, there is nothing to synchronise, so success
        // is reported at once. With two or more, the highest heater becomes the master.
        if (mPlaceId != null && DeviceHelper.INSTANCE.getI2GInSameRoom(mPlaceId).size() > 1) {
            synchroI2G(DeviceHelper.INSTANCE.getHigherI2G(mPlaceId));
        } else {
            notifyPairingSuccess();
        }
    }

    @Override
    public void onAtlanticSystemTableOperationSuccess(AtlanticSystemTableOperation atlanticSystemTableOperation) {

    }

    @Override
    public void onAtlanticSystemTableStepSuccess(AtlanticSystemTableOperation atlanticSystemTableOperation, AtlanticSystemTableOperation.Step step) {
        // Of the system-table steps, only TWINNING_EXIT is forwarded to the listener, with
        // progress 0.
        if (mListener != null && step == AtlanticSystemTableOperation.Step.TWINNING_EXIT) {
            mListener.onI2GPairingStatusChanged(PairingStatus.TWINNING_EXIT, 0);
        }
    }


    @Override
    public void onAtlanticTwinningOperationFail(AtlanticTwinningOperation atlanticTwinningOperation, String errorMessage, AtlanticTwinningOperation.AtlanticTwinningOperationStep atlanticTwinningOperationStep) {
        // A twinning failure is reported with status FINISHED and the operation's own message, and
        // the found devices are removed.
        notifyPairingFailed(PairingStatus.FINISHED, errorMessage, true);
    }

    @Override
    public void onAtlanticSystemTableOperationError(AtlanticSystemTableOperation atlanticSystemTableOperation, String s, AtlanticSystemTableOperation.Step step) {
        notifyPairingFailed(PairingStatus.SEND_SYSTEM_TABLE, s, true);
    }

    @Override
    public void onSendSystemKeySuccess() {
        if (mListener != null) {
            // Only reports progress; the flow does not move on by itself, and twinning starts when
            // a caller invokes startTwinningOperation.
            mListener.onI2GPairingStatusChanged(PairingStatus.SEND_SYSTEM_KEY_FINISHED, 0);
        }
    }

    @Override
    public void onSendSystemKeyError(String s) {
        notifyPairingFailed(PairingStatus.SEND_SYSTEM_KEY_ERROR, s, true);
    }

    @Override
    public void onDiscoverActuactorsSuccess(List<String> list) {

    }

    @Override
    public void onDiscoverActuactorsFail(String s) {

    }

    @Override
    public void onExecutionChangeState(String uuid, String execId, EPExecutionState epExecutionState) { }

    @Override
    public void onIODiscoverServerError(String s) {

    }

    @Override
    public void onExecutionFailed(String uuid, String execId, String failure, List<FailedCommand> failedCommands, EPError epError) {
        // Compares the stored id with the uuid argument. A failed synchronisation is still
        // reported as pairing success, because the heaters are already paired at this point.
        if (mSynchroExecId != null && mSynchroExecId.equals(uuid)) {
            notifyPairingSuccess();
        }
    }

    @Override
    public void onExecutionCompleted(String uuid, String execId) {
        // Only the synchronisation execution started in synchroI2G ends the pairing; other
        // executions are ignored.
        if (mSynchroExecId != null && mSynchroExecId.equals(uuid)) {
            notifyPairingSuccess();
        }
    }

    /**
     * Receives progress updates during pairing and exactly one of success or failure per run,
     * since both outcomes clear the stored listener.
     */
    public interface I2GPairingListener {
        void onI2GPairingSuccess(List<String> idList);
        void onI2GPairingFail(PairingStatus status, String reason);
        void onI2GPairingStatusChanged(PairingStatus status, int progress);
    }

}
