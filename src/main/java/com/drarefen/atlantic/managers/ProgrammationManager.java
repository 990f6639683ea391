/*
 * Saves and copies heating time programs across programmable devices and reports outcomes to
 * registered ProgrammationListener objects. A save goes through PassioManager for electrical
 * heaters, or through the device's own execution, whose id is matched in onExecutionCompleted or
 * onExecutionFailed. startCopy splits devices into three routes: one batched execution of ordinary
 * actions, a one-at-a-time sequence for Wi-Fi heaters, and a Passio copy for electrical heaters.
 * When a batch exists it runs first, and its callback starts the other two routes. Fields hold the
 * days, target device and execution ids between a start and its callbacks, and each new start
 * overwrites them.
 */
package com.drarefen.atlantic.managers;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.devices.AtlanticAtlanticElectricalHeater;
import com.drarefen.atlantic.devices.AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint;
import com.drarefen.atlantic.devices.AtlanticAtlanticHeatRecoveryVentilation;
import com.drarefen.atlantic.devices.AtlanticAtlanticPassAPCHeatPump;
import com.drarefen.atlantic.devices.AtlanticPassAPCZone;
import com.drarefen.atlantic.devices.IProgrammableDevice;
import com.drarefen.atlantic.helpers.DeviceHelper;
import com.drarefen.atlantic.models.AtlanticTimeSlot;
import com.drarefen.epos.device.overkiz.AtlanticHeatRecoveryVentilation;
import com.drarefen.epos.device.overkiz.AtlanticPassAPCHeatPump;
import com.drarefen.epos.enums.EPExecutionState;
import com.drarefen.epos.listeners.ExecutionManagerListener;
import com.drarefen.epos.manager.ExecutionManager;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.EPError;
import com.drarefen.epos.models.FailedCommand;
import com.drarefen.epos.parsers.JSONTimeProgramForVentilationParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProgrammationManager implements ExecutionManagerListener, PassioManager.PassioManagerListener {

    /**
     * Created on the first getInstance call, so save and copy state is shared by every caller.
     */
    private static ProgrammationManager sInstance;

    private List<ProgrammationListener> mListeners = new ArrayList<>();
    /**
     * Source day of the last save or copy. After the batch finishes, the Passio copy reuses it
     * together with mToDays.
     */
    private int mFromDay;
    private List<Integer> mToDays;
    /**
     * Device whose onProgSaveComplete runs after every save result, including Passio results.
     */
    private IProgrammableDevice mDeviceToSave = null;
    private String mProgCopyExecId = null;
    private String mProgSaveExecId = null;
    /**
     * Set by any failed tracked execution and passed to onProgCopySuccess, so listeners can tell a
     * copy succeeded only partly. Each start method resets it.
     */
    private boolean mWithErrors = false;

    /**
     * Wi-Fi heater actions applied one at a time in list order. mSequenceCount is the index of the
     * one running.
     */
    private List<Action> mSequencedActions = new ArrayList<>();
    private String mProgCopySequencedExecId = null;
    private int mSequenceCount = 0;

    /**
     * Set by startCopy when any electrical heater is present. Those heaters are copied through
     * PassioManager instead of through actions.
     */
    boolean mShouldCopyPassios = false;

    public interface ProgrammationListener {
        void onProgSaveSuccess();
        void onProgSaveFail();
        void onProgCopySuccess(boolean withErrors);
        void onProgCopyFail();
    }

    public static ProgrammationManager getInstance() {
        if (sInstance == null) {
            sInstance = new ProgrammationManager();
        }
        return sInstance;
    }

    public void registerListener(ProgrammationListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterListener(ProgrammationListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Electrical heaters save through PassioManager, whose result arrives at onPassioProgSuccess
     * or onPassioProgFail. Other devices return an execution id; a null id registers nothing, so
     * no save result follows.
     */
    public void startSave(IProgrammableDevice device, int day, List<AtlanticTimeSlot> slots, ProgrammationListener listener) {
        mFromDay = day;
        mDeviceToSave = device;
        mWithErrors = false;

        registerListener(listener);

        if (device instanceof AtlanticAtlanticElectricalHeater) {
            PassioManager.getInstance().registerListener(this);
            PassioManager.getInstance().startSave((AtlanticAtlanticElectricalHeater) device, day, slots);
        } else {
            mProgSaveExecId = device.saveTimeSlotsForDay(day, slots);
            if (mProgSaveExecId != null) {
                ExecutionManager.getInstance().registerListener(this, mProgSaveExecId);
            }
        }
    }

    /**
     * Only zone-control PassAPC zones save. For any other device the listener is registered but
     * nothing runs.
     */
    public void startSaveTimeProgramAtIndex(IProgrammableDevice device, int day, List<AtlanticTimeSlot> slots, int index, ProgrammationListener listener) {
        mFromDay = day;
        mDeviceToSave = device;
        mWithErrors = false;

        registerListener(listener);

        if (device instanceof AtlanticPassAPCZone) {
            if (((AtlanticPassAPCZone) device).isZoneControl()) {
                mProgSaveExecId = ((AtlanticPassAPCZone) device).saveTimeSlotsForDay(day, slots, index);
                ExecutionManager.getInstance().registerListener(this, mProgSaveExecId);
            }
        }
    }

    /**
     * Saves the whole ventilation program with the given slots. The day is only stored for later
     * notifications.
     */
    public void startSaveVentilation(IProgrammableDevice device, JSONTimeProgramForVentilationParser.VentilProgram ventilProgram, int day, List<AtlanticTimeSlot> slots, ProgrammationListener listener){
        mFromDay = day;
        mDeviceToSave = device;
        registerListener(listener);
        mWithErrors = false;

        if (device instanceof AtlanticHeatRecoveryVentilation) {
            mProgSaveExecId = ((AtlanticAtlanticHeatRecoveryVentilation)device).saveProgram(ventilProgram, slots);
            ExecutionManager.getInstance().registerListener(this, mProgSaveExecId);
        }
    }

    public void startCopy(int fromDay, List<Integer> toDays) {
        mFromDay = fromDay;
        mToDays = toDays;
        mShouldCopyPassios = false;
        mWithErrors = false;

        List<IProgrammableDevice> programmableDevices = DeviceHelper.INSTANCE.getProgrammableDevices();
        // With no programmable devices, success is reported immediately with no errors.
        if (programmableDevices.isEmpty()) {
            notifyCopy(true, mWithErrors);
        } else {
            List<Action> actions = new ArrayList<>();
            mSequencedActions = new ArrayList<>();
            // zonesHeatPumpMap is used to avoid executing pass heat pump actions multiple times
            HashMap<String, Boolean> zonesHeatPumpMap = new HashMap<>();

            // Each device goes to exactly one route: electrical heaters set the Passio flag, Wi-Fi
            // heaters join the sequence, and the rest join the batch.
            for (IProgrammableDevice device : programmableDevices) {
                if (device instanceof AtlanticAtlanticElectricalHeater) {
                    mShouldCopyPassios = true;
                } else {
                    List<Action> deviceActions = device.getActionsForCopyProgrammation(fromDay, toDays);
                    if (device instanceof AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint
                            && ((AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint) device).isWifi()) {
                        mSequencedActions.addAll(deviceActions);
                        continue;
                    } else if (device instanceof AtlanticPassAPCZone) {
                        // get heat pump actions if there isn't already passZone actions in the actions list
                        AtlanticPassAPCHeatPump heatPump = ((AtlanticPassAPCZone) device).getMainComponent();
                        // Example: three zones on one heat pump contribute that heat pump's
                        // actions once; the second and third zones add empty lists. A zone with no
                        // heat pump adds nothing.
                        if (heatPump != null) {
                            if (!zonesHeatPumpMap.containsKey(heatPump.getDeviceUrl())) {
                                deviceActions = ((AtlanticAtlanticPassAPCHeatPump) heatPump).getActionsForCopyProgrammation(fromDay, toDays);
                                // put heat pump in zonesHeatPumpMap, other zones on same heat pump will ignore their actions
                                zonesHeatPumpMap.put(heatPump.getDeviceUrl(), true);
                            } else {
                                deviceActions = new ArrayList<>();
                            }
                        } else {
                            deviceActions = new ArrayList<>();
                        }
                    }

                    if (deviceActions != null) {
                        actions.addAll(deviceActions);
                    }
                }
            }

            // The batch runs first; its completion or failure callback starts the sequence and the
            // Passio copy.
            if (!actions.isEmpty()) {
                mProgCopyExecId = ExecutionManager.getInstance().apply(actions, "Set programmation to all programmable device (Android)", false, Atlantic.isInDemoMode());
                ExecutionManager.getInstance().registerListener(this, mProgCopyExecId);
            } else {

                // With no batch, the sequence starts directly.
                if (!mSequencedActions.isEmpty()) {
                    startSequencedCopy();
                }

                // The Passio copy, when electrical heaters need it, starts alongside the sequence,
                // not after it. Both report their results through notifyCopy.
                if (mShouldCopyPassios) {
                    PassioManager.getInstance().registerListener(this);
                    PassioManager.getInstance().startCopy(mFromDay, mToDays);
                } else if (mSequencedActions.isEmpty()) {
                    notifyCopy(true, mWithErrors);
                }
            }
        }
    }

    /**
     * Each completion advances to the next sequenced action, and a failure reports the copy as
     * failed without starting further steps. Example: with three actions, completions raise the
     * count to 1, 2 and 3; at 3 the copy is finished and success is reported.
     */
    private ExecutionManagerListener sequencedExecutionListener = new ExecutionManagerListener() {
        @Override
        public void onExecutionFailed(String id, String execId, String failure, List<FailedCommand> failedCommands, EPError epError) {
            notifyCopy(false, mWithErrors);
        }

        @Override
        public void onExecutionCompleted(String id, String execId) {
            mSequenceCount++;
            if (isSequencedCopyFinished()) {
                notifyCopy(true, mWithErrors);
            } else if (mSequenceCount < mSequencedActions.size()) {
                startSequencedAction(mSequencedActions.get(mSequenceCount));
            }
        }

        @Override
        public void onExecutionChangeState(String id, String execId, EPExecutionState epExecutionState) {

        }
    };

    private boolean isSequencedCopyFinished() {
        return (mSequenceCount >= mSequencedActions.size());
    }

    /**
     * Requires a non-empty list; every caller checks mSequencedActions first.
     */
    private void startSequencedCopy() {
        mSequenceCount = 0;
        startSequencedAction(mSequencedActions.get(0));
    }

    private void startSequencedAction(Action action) {
        String id = ExecutionManager.getInstance().apply(action, "Set prog", false, Atlantic.isInDemoMode());
        ExecutionManager.getInstance().registerListener(sequencedExecutionListener, id);
    }

    /**
     * Listeners are copied so that one can unregister inside its callback without disturbing the
     * loop.
     */
    private void notifyProgSave(boolean success) {
        ArrayList<ProgrammationListener> copy = new ArrayList<>(mListeners);
        for (ProgrammationListener listener : copy) {
            if (success) {
                listener.onProgSaveSuccess();
            } else {
                listener.onProgSaveFail();
            }
        }

        if (mDeviceToSave != null) {
            mDeviceToSave.onProgSaveComplete();
        }
    }

    private void notifyCopy(boolean success, boolean withErrors) {
        ArrayList<ProgrammationListener> copy = new ArrayList<>(mListeners);
        for (ProgrammationListener listener : copy) {
            if (success) {
                listener.onProgCopySuccess(withErrors);
            } else {
                listener.onProgCopyFail();
            }
        }
    }

    /**
     * The id is compared case-insensitively, first with the copy batch id and then with the save
     * id. Any other id is ignored.
     */
    @Override
    public void onExecutionCompleted(String id, String execId) {
        if (id == null)
            return;

        if (id.equalsIgnoreCase(mProgCopyExecId)) {
            if (!mSequencedActions.isEmpty()) {
                startSequencedCopy();
            }

            if (mShouldCopyPassios) {
                PassioManager.getInstance().registerListener(this);
                PassioManager.getInstance().startCopy(mFromDay, mToDays);
            } else if (mSequencedActions.isEmpty()) {
                notifyCopy(true, mWithErrors);
            }
            mProgCopyExecId = null;

        } else if (id.equalsIgnoreCase(mProgSaveExecId)) {
            notifyProgSave(true);
            mProgSaveExecId = null;
        }
    }

    /**
     * Any tracked failure marks mWithErrors, so the copy still ends as a success with errors,
     * while a failed save reports failure.
     */
    @Override
    public void onExecutionFailed(String id, String execId, String failure, List<FailedCommand> failedCommands, EPError epError) {
        mWithErrors = true;

        if (id != null && id.equalsIgnoreCase(mProgCopyExecId)) {
            if (!mSequencedActions.isEmpty()) {
                startSequencedCopy();
            }

            // As on the completion path, sequenced actions alone do not start the Passio copy.
            if (mShouldCopyPassios) {
                PassioManager.getInstance().registerListener(this);
                PassioManager.getInstance().startCopy(mFromDay, mToDays);
            } else {
                if (mSequencedActions.isEmpty()) {
                    notifyCopy(true, mWithErrors);
                }
                mProgCopyExecId = null;
            }
        } else if (id != null && id.equalsIgnoreCase(mProgSaveExecId)) {
            notifyProgSave(false);
        }
    }

    @Override
    public void onExecutionChangeState(String id, String execId, EPExecutionState state) {

    }

    /**
     * Passio save results are routed to the same save notifications as execution-based saves.
     */
    @Override
    public void onPassioProgSuccess() {
        notifyProgSave(true);
    }

    @Override
    public void onPassioProgFail() {
        notifyProgSave(false);
    }

    @Override
    public void onPassioCopySuccess() {
        // A Passio copy success still carries any errors from the earlier batch.
        notifyCopy(true, mWithErrors);
    }

    @Override
    public void onPassioCopyFail(String placeOID) {
        notifyCopy(false, mWithErrors);
    }

    @Override
    public void onRelocateSuccess(List<String> urls, String to) {
    }

    @Override
    public void onRelocateFail() {

    }
}
