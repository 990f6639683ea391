package com.drarefen.atlantic.managers;

import android.util.Log;

import com.drarefen.atlantic.helpers.DeviceHelper;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.manager.ActionGroupManager;
import com.drarefen.epos.manager.PlaceManager;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.ActionGroup;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.models.PassioTimeSlot;
import com.drarefen.epos.models.Place;

import java.util.ArrayList;
import java.util.List;

/**
 * Atlantic specific implementation of ActionGroupManager, used for particular operations that are not common in EPOS Core.
 */
public class ATActionGroupManager implements com.drarefen.epos.listeners.ActionGroupManagerListener {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static ATActionGroupManager sInstance = null;

    private static final String TAG = "passio";
    /**
     * Only one listener is held; register replaces any previous one.
     */
    private ActionGroupManagerListener mListener = null;
    private List<String> mPassioUrls;

    private ActionGroup mEcoActionGroupToUpdate = null;
    private ActionGroup mComfActionGroupToUpdate = null;
    /**
     * These flags carry state across asynchronous creates. onActionGroupCreated reads
     * mShouldCreateComfActionGroup to decide whether to create the comfort group after the eco
     * group.
     */
    private boolean mShouldCreateComfActionGroup = false;
    private boolean mShouldCreateEcoActionGroup = false;
    private boolean mIsRelocateProcess = false;
    private String mFromPlaceOID = null;
    private String mTargetPlaceOID = null;

    public static ATActionGroupManager getInstance() {
        if (sInstance == null) {
            sInstance = new ATActionGroupManager();
        }
        return sInstance;
    }

    public void register(ActionGroupManagerListener listener) {
            mListener = listener;
    }

    /**
     * This method is called when a device is relocated to another place. This will update eco and comfort action groups
     * to match the new place.
     * <p>
     * This method is asynchronous, register to ActionGroupManagerListener to know when the process is complete.
     *
     * @param passioUrls        the list of passios ulr
     * @param fromPlaceOID      the initial placeOID
     * @param targetPlaceOID    the target placeOID
     */
    public void startRelocateActionGroups(List<String> passioUrls, String fromPlaceOID, String targetPlaceOID, boolean overlap) {
        // Stored in fields because creation finishes in onActionGroupCreated, which needs the urls
        // and the target place again.
        mPassioUrls = passioUrls;
        mTargetPlaceOID = targetPlaceOID;
        mFromPlaceOID = fromPlaceOID;
        mIsRelocateProcess = true;
        mShouldCreateEcoActionGroup = false;
        mShouldCreateComfActionGroup = false;

        // Registered so that onActionGroupCreated fires. The notify methods unregister it.
        ActionGroupManager.getInstance().registerListener(this);

        // Handle different cases of place relocation.

        List<String> baseUrls = DeviceHelper.INSTANCE.getPassiosUrlInSameRoom(fromPlaceOID);
        List<String> endUrls = DeviceHelper.INSTANCE.getPassiosUrlInSameRoom(targetPlaceOID);

        // If either list is null, nothing is moved and mListener is told the update is complete.
        if (baseUrls == null || endUrls == null) {
            notifyActionGroupUpdateSuccess();
            return;
        }

        /*
         * if (overlap || base.isEmpty()) is used when the target place is not yet used and if the relocation is a swap with another place.
         */
        if (overlap || baseUrls.isEmpty()) {
            // Place is overlapping another place or moving to a place that is empty.
            // Delete previous eco and comfort action groups, and generate new ones.

            // Get previous Eco and Comfort action groups.
            ActionGroup baseEcoActionGroup = getActionGroupForPlaceAndMode(fromPlaceOID, PassioTimeSlot.PassioProgMode.ECO);
            ActionGroup baseComfActionGroup = getActionGroupForPlaceAndMode(fromPlaceOID, PassioTimeSlot.PassioProgMode.COMFORT);

            // Equal sizes are read as the target place holding no passios other than the ones
            // being moved. For example, 2 moved passios and 2 target urls.
            if (endUrls.size() == passioUrls.size()) {
                // Move the previous action groups to the new place.

                if (baseEcoActionGroup != null) {
                    // Modifying the action group place to match new place.
                    ActionGroup.Builder builder = new ActionGroup.Builder(baseEcoActionGroup);
                    // The metadata holds the place OID. getActionGroupForPlaceAndMode matches on
                    // it, so this reassigns the group to the target place.
                    builder.metadata(targetPlaceOID);
                    ActionGroupManager.getInstance().updateActionGroup(builder.build());
                } else {
                    mShouldCreateEcoActionGroup = true;
                }
                if (baseComfActionGroup != null) {
                    // Modifying the action group place to match new place.
                    ActionGroup.Builder builder = new ActionGroup.Builder(baseComfActionGroup);
                    builder.metadata(targetPlaceOID);
                    ActionGroupManager.getInstance().updateActionGroup(builder.build());
                } else {
                    mShouldCreateComfActionGroup = true;
                }

                // Only one create is started here. Creating eco sets mShouldCreateComfActionGroup,
                // and the comfort group then follows from onActionGroupCreated. If eco was moved,
                // comfort is created directly.
                if (mShouldCreateEcoActionGroup) {
                    createEcoActionGroupForPlace(passioUrls, targetPlaceOID);
                } else if (mShouldCreateComfActionGroup) {
                    createComfortActionGroupForPlace(passioUrls, targetPlaceOID);
                } else {
                    // Both groups were moved. onActionGroupUpdated does nothing, so success is
                    // reported without waiting for the updates.
                    notifyActionGroupUpdateSuccess();
                }
            } else {
                // The end place already has device. Updating the actionGroups to match new devices.

                updateActionGroupsForPlace(targetPlaceOID, passioUrls);

                // Delete old ones
                if (baseEcoActionGroup != null) {
                    ActionGroupManager.getInstance().deleteActionGroup(baseEcoActionGroup.getActionGroupOID());
                }
                if (baseComfActionGroup != null) {
                    ActionGroupManager.getInstance().deleteActionGroup(baseComfActionGroup.getActionGroupOID());
                }

                notifyActionGroupUpdateSuccess();
            }
        } else {

            /*
             * Now, let's deal with the case where :
             *   - The device is relocated to another place.
             *   - Origin place had more then one Passios.
             */
            if (endUrls.size() == passioUrls.size()) {
                // The device is relocated to a room where there is no other device.
                cleanActionGroupsForPlace(fromPlaceOID, passioUrls);
                // The result arrives through onActionGroupCreated. If the eco group already
                // exists, only the comfort group is created.
                createEcoActionGroupForPlace(passioUrls, targetPlaceOID);
            } else {
                // The device is relocated to a room where there is already a device.
                cleanActionGroupsForPlace(fromPlaceOID, passioUrls);
                updateActionGroupsForPlace(targetPlaceOID, passioUrls);
                notifyActionGroupUpdateSuccess();
            }
        }
    }

    /**
     * Remove the specified passios in an action group.
     *
     * @param placeOID the place OID.
     * @param passios  the list of passio URLs to remove.
     */
    private void cleanActionGroupsForPlace(String placeOID, List<String> passios) {
        // Delete passios from the base Place Action Groups.
        List<Action> ecoNewActions = new ArrayList<>();
        List<Action> comfortNewActions = new ArrayList<>();

        // Remove the fromPlaceOID passios in the action group action list.
        ActionGroup baseEco = getActionGroupForPlaceAndMode(placeOID, PassioTimeSlot.PassioProgMode.ECO);
        ActionGroup baseComfort = getActionGroupForPlaceAndMode(placeOID, PassioTimeSlot.PassioProgMode.COMFORT);

        // Groups with no actions list are left untouched.
        if (baseEco != null && baseEco.getActions() != null) {
            for (Action a : baseEco.getActions()) {
                if (!passios.contains(a.getDeviceUrl())) {
                    ecoNewActions.add(a);
                }
            }
            if (ecoNewActions.isEmpty()) {
                ActionGroupManager.getInstance().removeActionGroupFromManager(baseEco.getActionGroupOID());
            } else {
                ActionGroup.Builder builder = new ActionGroup.Builder(baseEco);
                builder.setActions(ecoNewActions);
                ActionGroupManager.getInstance().updateActionGroup(builder.build());
            }
        }
        if (baseComfort != null && baseComfort.getActions() != null) {
            for (Action a : baseComfort.getActions()) {
                if (!passios.contains(a.getDeviceUrl())) {
                    comfortNewActions.add(a);
                }
            }
            if (comfortNewActions.isEmpty()) {
                ActionGroupManager.getInstance().removeActionGroupFromManager(baseComfort.getActionGroupOID());
            } else {
                ActionGroup.Builder builder = new ActionGroup.Builder(baseComfort);
                builder.setActions(comfortNewActions);
                ActionGroupManager.getInstance().updateActionGroup(builder.build());
            }
        }
    }

    /**
     * Update the action in an action group by matching the list of given Passios .
     *
     * @param placeOID the place OID.
     * @param passios  the list of passio URLs to link to this place in an action group.
     */
    private void updateActionGroupsForPlace(String placeOID, List<String> passios) {
        // Add the passios to the current eco and comfort action groups
        ActionGroup endEco = getActionGroupForPlaceAndMode(placeOID, PassioTimeSlot.PassioProgMode.ECO);
        ActionGroup endComfort = getActionGroupForPlaceAndMode(placeOID, PassioTimeSlot.PassioProgMode.COMFORT);

        if (endEco != null) {
            ActionGroup.Builder builder = new ActionGroup.Builder(endEco);

            // Every appended action shares this same command list.
            List<Command> commands = new ArrayList<>();
            commands.add(DeviceCommandUtils.getCommandForHeatingMode(EPOSDevicesStates.AtlanticElectricalHeaterModeState.ECO, false));

            for (String url : passios) {
                Action action = new Action(url);
                action.setCommands(commands);
                builder.addAction(action);
            }
            ActionGroupManager.getInstance().updateActionGroup(builder.build());
        }

        if (endComfort != null) {
            ActionGroup.Builder builder = new ActionGroup.Builder(endComfort);

            List<Command> commands = new ArrayList<>();
            commands.add(DeviceCommandUtils.getCommandForHeatingMode(EPOSDevicesStates.AtlanticElectricalHeaterModeState.COMFORT, false));

            for (String url : passios) {
                Action action = new Action(url);
                action.setCommands(commands);
                builder.addAction(action);
            }
            ActionGroupManager.getInstance().updateActionGroup(builder.build());
        }
    }

    /**
     * Create the ECO action group and associate it with the place.
     *
     * @param passios    The list of passio URLs to register in the action group.
     * @param placeOID   The place OID.
     */
    private void createEcoActionGroupForPlace(List<String> passios, String placeOID) {
        ActionGroup ecoActionGroup = getActionGroupForPlaceAndMode(placeOID, PassioTimeSlot.PassioProgMode.ECO);

        // An existing eco group is kept, and only comfort is attempted.
        if (ecoActionGroup != null) {
            // Already existing, simply create the Comfort action group instead.
            createComfortActionGroupForPlace(passios, placeOID);
            return;
        }

        List<Command> commands = new ArrayList<>();
        commands.add(DeviceCommandUtils.getCommandForHeatingMode(EPOSDevicesStates.AtlanticElectricalHeaterModeState.ECO, false));

        // Read back in onActionGroupCreated when the comfort group is created.
        mPassioUrls = passios;
        mTargetPlaceOID = placeOID;

        List<Action> actions = new ArrayList<>();
        for (String url : passios) {
            Action action = new Action(url);
            action.setCommands(commands);
            actions.add(action);
        }
        ActionGroup.Builder builder = new ActionGroup.Builder();
        builder.metadata(placeOID);
        Place place = PlaceManager.getInstance().getPlaceById(placeOID);
        if (place != null) {
            // When the place is unknown, the name is "Mode ECO " with a trailing space.
            builder.name("Mode ECO " + place.getLabel());
        } else {
            builder.name("Mode ECO ");
        }
        builder.setActions(actions);
        // Set before the create call, so the creation callback always sees it and creates the
        // comfort group.
        mShouldCreateComfActionGroup = true;
        ActionGroupManager.getInstance().createActionGroup(builder.build());
    }

    /**
     * Create the COMFORT actionGroup and associate it with the place.
     *
     * @param passios   The list of passio URLs to register in the action group.
     * @param placeOID  The place OID.
     */
    private void createComfortActionGroupForPlace(List<String> passios, String placeOID) {
        ActionGroup comfortActionGroup = getActionGroupForPlaceAndMode(placeOID, PassioTimeSlot.PassioProgMode.COMFORT);

        // An existing comfort group counts as success, and the listener is told groups were
        // created.
        if (comfortActionGroup != null) {
            // Already existing, nothing left to create.
            notifyActionGroupCreatedSuccess();
            return;
        }

        List<Command> commands = new ArrayList<>();
        commands.add(DeviceCommandUtils.getCommandForHeatingMode(EPOSDevicesStates.AtlanticElectricalHeaterModeState.COMFORT, false));
        List<Action> actions = new ArrayList<>();
        for (String url : passios) {
            Action action = new Action(url);
            action.setCommands(commands);
            actions.add(action);
        }
        ActionGroup.Builder builder = new ActionGroup.Builder();
        builder.metadata(placeOID);
        Place place = PlaceManager.getInstance().getPlaceById(placeOID);
        if (place != null) {
            builder.name("Mode CONFORT "+place.getLabel());
        } else {
            builder.name("Mode CONFORT ");
        }
        builder.setActions(actions);
        ActionGroupManager.getInstance().createActionGroup(builder.build());
    }

    /**
     * Get an action group that is associated to the place, and match an heating mode.
     *
     * @param placeOID the place OID.
     * @param mode     the PassioProgMode.
     * @return The action group.
     */
    public ActionGroup getActionGroupForPlaceAndMode(String placeOID, PassioTimeSlot.PassioProgMode mode) {
        // Iterates over a copy, so changes to the manager's list during the loop do not affect it.
        List<ActionGroup> actionGroups = new ArrayList<>(ActionGroupManager.getInstance().getActionGroups());
        Log.i("CALENDAR_RULE", ""+actionGroups);
        for (ActionGroup actionGroup : actionGroups) {
            // Compared without case. A null placeOID matches nothing, so the method returns null.
            if (actionGroup.getMetadata() == null || !actionGroup.getMetadata().equalsIgnoreCase(placeOID)) {
                continue;
            }

            List<Action> actions = actionGroup.getActions();
            if (actions == null || actions.isEmpty()) {
                continue;
            }
            // The mode is taken from the first parameter of the first command of the first action
            // only. The other actions are not checked.
            List<Command> commands = actions.get(0).getCommands();
            if (commands != null && !commands.isEmpty()) {
                Command comm = commands.get(0);


                if (comm.getParameters() == null || comm.getParameters().isEmpty()) {
                    continue;
                }

                String test = comm.getParameters().get(0).getValue();
                if (test != null && test.equalsIgnoreCase(mode.getValue())) {
                    return actionGroup;
                }
            }
        }
        // Null when no group for the place has a first parameter equal to the mode value.
        return null;
    }

    /**
     * Unlike notifyActionGroupCreatedSuccess, this calls the listener before unregistering.
     */
    private void notifyActionGroupUpdateSuccess() {
        mIsRelocateProcess = false;
        if (mListener != null) {
            mListener.onActionGroupsUpdated();
        }

        ActionGroupManager.getInstance().unregisterListener(this);
    }

    private void notifyActionGroupCreatedSuccess() {
        ActionGroupManager.getInstance().unregisterListener(this);
        mIsRelocateProcess = false;
        if (mListener != null) {
            mListener.onActionGroupsCreated();
        }
    }

    // EPOS ActionGroup listener
    // -------------------------

    @Override
    public void onActionGroupEvent() {

    }

    /**
     * Fires for any group created while registered, and oid is not checked. The flag is cleared
     * before comfort is created, so the next callback ends the chain with onActionGroupsCreated.
     */
    @Override
    public void onActionGroupCreated(String oid) {
        if (mShouldCreateComfActionGroup) {
            mShouldCreateComfActionGroup = false;

            createComfortActionGroupForPlace(mPassioUrls, mTargetPlaceOID);
        } else {
            notifyActionGroupCreatedSuccess();
        }
    }

    @Override
    public void onActionGroupDeleted(String oid) {

    }

    @Override
    public void onActionGroupUpdated(String oid) {

    }

    /**
     * onActionGroupsUpdated follows moves and updates. onActionGroupsCreated follows a creation
     * chain.
     */
    public interface ActionGroupManagerListener {
        void onActionGroupsUpdated();

        void onActionGroupsCreated();
    }
}
