/*
 * Manages two action groups for a heat-recovery ventilation device, found by name: "AirDemandOff"
 * for overventilation and "CoolingOff" for cooling. Each create method builds a group with JSON
 * metadata and a single action on the device. The get methods find a group by name and its
 * scheduled occurrence in DashboardManager by action group OID. The cancel methods stop that
 * delayed trigger, and deleteActionGroupAssociatedToVentil runs both cancels before deleting the
 * groups. Two predicates test whether a calendar trigger's group targets a given room or any
 * Passio in a list.
 */
package com.drarefen.atlantic.helpers;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.device.overkiz.AtlanticHeatRecoveryVentilation;
import com.drarefen.epos.manager.ActionGroupManager;
import com.drarefen.epos.manager.DashboardManager;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.manager.SetupTriggerManager;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.ActionGroup;
import com.drarefen.epos.models.CalendarDayActionTrigger;
import com.drarefen.epos.models.ScheduledActionGroup;
import com.drarefen.epos.models.VentilationMode;

import java.util.ArrayList;
import java.util.List;

public class ScenarioHelper {

    public static ScenarioHelper sInstance;

    public ScenarioHelper getInstance(){
        return sInstance == null ? new ScenarioHelper() : sInstance;
    }

    /**
     * Names used to create and to find these groups. Lookups compare them ignoring case.
     */
    public final static String AIR_DEMAND_OFF = "AirDemandOff";
    public final static String COOLING_OFF = "CoolingOff";

    /**
     * Renvoi si la calendarDayActionTrigger est lié à la pièce en paramètre
     * @param calendarDayActionTrigger
     * @param place
     * @return
     */
    public static boolean triggerIsForPlace(CalendarDayActionTrigger calendarDayActionTrigger, String place){
        boolean result = false;
        // Null inputs, or a trigger whose group is not found, give false.
        if(calendarDayActionTrigger != null && place != null) {
            ActionGroup actionGroup = ActionGroupManager.getInstance().getActionGroupById(calendarDayActionTrigger.getActionGroupOid());
            if (actionGroup != null) {
                // The room matches only when the group's whole metadata string equals place,
                // ignoring case.
                if (actionGroup.getMetadata() != null && actionGroup.getMetadata().equalsIgnoreCase(place)) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Renvoi si la calendarDayActionTrigger contient un Passio de la liste
     * @param calendarDayActionTrigger
     * @param passios
     * @return
     */
    public static boolean triggerContainsPassios(CalendarDayActionTrigger calendarDayActionTrigger, List<String> passios){
        boolean result = false;
        // Returns true at the first action whose device URL is in passios. A null action list
        // gives false.
        if(calendarDayActionTrigger != null && passios != null) {
            ActionGroup actionGroup = ActionGroupManager.getInstance().getActionGroupById(calendarDayActionTrigger.getActionGroupOid());
            if (actionGroup != null) {
                List<Action> actions = actionGroup.getActions();
                if(actions != null){
                    for(Action action : actions) {
                        if(action.getDeviceUrl() != null && passios.contains(action.getDeviceUrl())){
                            result = true;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Renvoi l'ActionGroup lié à la Surventilation
     * @return
     */
    public static ActionGroup getActionGroupForOverventilation(){
        List<ActionGroup> actionGroups = ActionGroupManager.getInstance().getActionGroups();
        if(actionGroups != null){
            for(ActionGroup actionGroup : actionGroups){
                String name = actionGroup.getActionGroupName();
                // Returns the first group with this name. Any further groups with the same name
                // are not considered.
                if(name != null && name.equalsIgnoreCase(AIR_DEMAND_OFF)){
                    return actionGroup;
                }
            }
        }
        return null;
    }

    /**
     * Renvoi l'ActionGroup lié au Cooling
     * @return
     */
    public static ActionGroup getActionGroupForCooling(){
        List<ActionGroup> actionGroups = ActionGroupManager.getInstance().getActionGroups();
        if(actionGroups != null){
            for(ActionGroup actionGroup : actionGroups){
                String name = actionGroup.getActionGroupName();
                if(name != null && name.equalsIgnoreCase(COOLING_OFF)){
                    return actionGroup;
                }
            }
        }
        return null;
    }

    /**
     * Créée un ActionGroup Surventilation lié à un device HRV
     * @param deviceUrl
     */
    public static void createActionGroupForOverventilation(String deviceUrl){
        ActionGroup.Builder builder = new ActionGroup.Builder();

        // The metadata is assembled by concatenation. For example, deviceUrl "d1" gives
        // {"device":"d1", "type":"AirDemandOff"}.
        builder.metadata("{\"device\":\"" + deviceUrl + "\", \"type\":\"" + AIR_DEMAND_OFF + "\"}");
        builder.name(AIR_DEMAND_OFF);

        List<Action> actions = new ArrayList<>();
        Action action = new Action(deviceUrl);
        // The single action sets the device's air-demand mode to AUTO when the group runs.
        action.addCommand(DeviceCommandUtils.getCommandForHeatAirDemandMode(EPOSDevicesStates.AtlanticAirDemandModeState.AUTO));
        actions.add(action);
        builder.setActions(actions);

        ActionGroupManager.getInstance().createActionGroup(builder.build());
    }

    /**
     * Créée un ActionGroup Refroidissement lié à un device HRV
     * @param deviceUrl
     */
    public static void createActionGroupForCooling(String deviceUrl){

        Device device = DeviceManager.getInstance().getDeviceByUrl(deviceUrl);
        // Only an AtlanticHeatRecoveryVentilation gets a group. Any other device, or an unknown
        // URL, creates nothing.
        if(device != null && device instanceof AtlanticHeatRecoveryVentilation) {
            AtlanticHeatRecoveryVentilation atlanticHeatRecoveryVentilation = (AtlanticHeatRecoveryVentilation) device;
            // The mode is captured now, so the group's action restores this same mode when it
            // runs. Metadata "prog" is "on" when isProg() was true at creation.
            VentilationMode initialVentilationMode = atlanticHeatRecoveryVentilation.getVentilationMode();

            ActionGroup.Builder builder = new ActionGroup.Builder();

            builder.metadata("{\"device\":\"" + deviceUrl + "\", \"type\":\"" + COOLING_OFF + "\", " +
                    "\"prog\":\"" + (initialVentilationMode.isProg() ? "on" : "off") +"\"}");
            builder.name(COOLING_OFF);

            List<Action> actions = new ArrayList<>();
            Action action = new Action(deviceUrl);
            action.addCommand(DeviceCommandUtils.getCommandForVentilationMode(initialVentilationMode));
            actions.add(action);
            builder.setActions(actions);

            ActionGroupManager.getInstance().createActionGroup(builder.build());
        }
    }

    /**
     * Supprime les ActionGroups lié aux scénarios de Surventilation et de Refroidissement
     * @param deviceUrl
     */
    public static void deleteActionGroupAssociatedToVentil(String deviceUrl){
        // Cancelling must come before deletion, because the scheduled lookups find their group by
        // name. Once the groups are deleted, the scheduled triggers could no longer be found.
        ScenarioHelper.cancelScheduleOverventilation();
        ScenarioHelper.cancelScheduleCooling();

        List<ActionGroup> actionGroups = ActionGroupManager.getInstance().getActionGroups();
        if(actionGroups != null){
            for(ActionGroup actionGroup : actionGroups){
                String name = actionGroup.getActionGroupName();
                // Every group bearing either name is deleted, whatever device its metadata names.
                if(name != null && (name.equalsIgnoreCase(COOLING_OFF) || name.equalsIgnoreCase(AIR_DEMAND_OFF))){
                    ActionGroupManager.getInstance().deleteActionGroup(actionGroup.getActionGroupOID());
                }
            }
        }
    }

    /**
     * Supprime le scenario de Surventilation
     */
    public static void cancelScheduleOverventilation() {
        ScheduledActionGroup scheduledActionGroup = getScheduledActionGroupForOverventilation();
        if(scheduledActionGroup != null){
            // Does nothing when no scheduled occurrence of the overventilation group exists.
            SetupTriggerManager.getInstance().cancelDelayedTrigger(scheduledActionGroup.getTriggerId());
        }
    }

    /**
     * Supprime le scenario de Refroidissement
     */
    public static void cancelScheduleCooling() {
        ScheduledActionGroup scheduledActionGroup = getScheduledActionGroupForCooling();
        if(scheduledActionGroup != null){
            SetupTriggerManager.getInstance().cancelDelayedTrigger(scheduledActionGroup.getTriggerId());
        }
    }

    /**
     * Renvoit le scénario de Surventilation s'il existe
     */
    public static ScheduledActionGroup getScheduledActionGroupForOverventilation(){
        ActionGroup nextActionGroup = getActionGroupForOverventilation();
        List<ScheduledActionGroup> scheduledActionGroups = DashboardManager.getInstance().getScheduled();

        if(nextActionGroup != null && scheduledActionGroups != null){
            for(ScheduledActionGroup scheduledActionGroup : scheduledActionGroups) {
                // A scheduled entry matches on action group OID, ignoring case. The first match is
                // returned.
                if (scheduledActionGroup.getActionGroupOID() != null && scheduledActionGroup.getActionGroupOID().equalsIgnoreCase(nextActionGroup.getActionGroupOID())) {
                    return scheduledActionGroup;
                }
            }
        }

        return null;
    }

    /**
     * Renvoit le scénario de Refroidissement s'il existe
     */
    public static ScheduledActionGroup getScheduledActionGroupForCooling(){
        ActionGroup nextActionGroup = getActionGroupForCooling();
        List<ScheduledActionGroup> scheduledActionGroups = DashboardManager.getInstance().getScheduled();

        if(nextActionGroup != null && scheduledActionGroups != null){
            for(ScheduledActionGroup scheduledActionGroup : scheduledActionGroups) {
                if (scheduledActionGroup.getActionGroupOID() != null && scheduledActionGroup.getActionGroupOID().equalsIgnoreCase(nextActionGroup.getActionGroupOID())) {
                    return scheduledActionGroup;
                }
            }
        }
        return null;
    }
}
