/*
 * Adapts an Atlantic electrical towel dryer, built from its JSON description, to the app's home,
 * steering, programming, absence, settings, consumption and temperature screens. Read methods turn
 * device states such as the operating state, temporary state, target temperature and set-point
 * lowering into display modes, labels and temperatures. Write methods build device commands and
 * either hand them to ExecutionManager or wrap them in an ActionGroupWrapper for the caller to
 * run. Weekly programs are read through the single parser field, which each program reader
 * replaces before parsing, so nothing carries over from one read to the next. Manual mode maps to
 * the EXTERNAL operating state and programmed mode to INTERNAL.
 */
package com.drarefen.atlantic.devices;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.fragments.prog.temperature.TowelDryerTemperatureFragment;
import com.drarefen.atlantic.helpers.ActionHelper;
import com.drarefen.atlantic.helpers.SnackBarHelper;
import com.drarefen.atlantic.helpers.TemperatureHelper;
import com.drarefen.atlantic.helpers.TimeProgramHelper;
import com.drarefen.atlantic.middleware.manager.DeviceSoapManager;
import com.drarefen.atlantic.models.ATAction;
import com.drarefen.atlantic.models.ActionGroupWrapper;
import com.drarefen.atlantic.models.AtlanticTimeSlot;
import com.drarefen.atlantic.models.DeviceMode;
import com.drarefen.atlantic.parsers.TowelDryerAutoProgramParser;
import com.drarefen.atlantic.views.CustomSnackBar;
import com.drarefen.atlantic.views.devices.home.TowelDryerHomeView;
import com.drarefen.atlantic.views.devices.steering.DeviceSteeringView;
import com.drarefen.atlantic.views.devices.steering.TowelDryerSteeringView;
import com.drarefen.atlantic.views.devices.steering.toolbar.DeviceToolbarActionView;
import com.drarefen.atlantic.views.devices.steering.toolbar.TowelDryerToolbarActionView;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.device.overkiz.AtlanticElectricalTowelDryer;
import com.drarefen.epos.extension.device.DeviceStateExtKt;
import com.drarefen.epos.extension.device.StringExtKt;
import com.drarefen.epos.listeners.SingleAsyncOperationRunnable;
import com.drarefen.epos.manager.DeviceAreaManager;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.manager.EPPlaceManager;
import com.drarefen.epos.manager.ExecutionManager;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.models.DeviceState;
import com.drarefen.epos.models.EPError;
import com.drarefen.epos.models.Place;
import com.drarefen.epos.models.TimeSlot;
import com.drarefen.epos.parsers.JSONTimeProgramParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AtlanticAtlanticElectricalTowelDryer extends AtlanticElectricalTowelDryer implements IHomeDevice, IProgrammableDevice, ISettingsDevice, ISteeringDevice, IConsumptionDevice, IAbsenceDevice, IProgTemperatureDevice {

    /**
     * Shared by getAutoProgram, getAutoProgramForDay and getTimeProgramForDay, each of which
     * assigns a fresh parser before use; it holds only the result of the most recent parse.
     */
    private JSONTimeProgramParser parser;

    public AtlanticAtlanticElectricalTowelDryer(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * Eco temperature is the comfort target minus the set-point lowering, clamped into the eco
     * range; for example a target of 20 with a lowering of 3 gives 17, which is returned unchanged
     * when it lies inside that range.
     */
    public float getEcoTemp () {
        return TemperatureHelper.capValue(getTargetTemperature() - getSetPointLoweringTempInProgMode(), AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint.TEMPERATURE_ECO_MIN, AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint.TEMPERATURE_ECO_MAX);

    }

    @Override
    public JSONObject getAutoProgram() {

        // The auto program comes only from this raw device state; when the state is absent an
        // empty object is returned rather than null.
        DeviceState state = findStateWithName("io:AutoProgramState");

        if (state == null) return new JSONObject();

        // Replaces the shared parser, so any parser a caller created earlier is no longer the one
        // held in the field.
        parser = new TowelDryerAutoProgramParser();

        // A failed parse yields an empty object, so callers never see a half-parsed program.
        if (parser.parseAutoProgram(state.getValue())) {
            return parser.getAutoProgram();
        } else {
            return new JSONObject();
        }
    }


    @Override
    public DeviceMode getCurrentDeviceMode() {

        DeviceMode deviceMode;

        // Each operating state maps to one display mode: EXTERNAL is manual, INTERNAL is
        // programmed, AUTO is auto and STAND_BY is off.
        EPOSDevicesStates.TowelDryerOperatingState operatingState = getTowelDryerOperatingState();

        switch (operatingState) {
            case EXTERNAL:
                deviceMode = DeviceMode.MANUAL;
                break;

            case INTERNAL:
                deviceMode = DeviceMode.PROG;
                break;
            case AUTO:
                deviceMode = DeviceMode.AUTO;
                break;
            case STAND_BY:
                deviceMode = DeviceMode.OFF;
                break;

            // Any other operating state, including one the device has not reported, is shown as
            // UNKNOWN.
            default:
                deviceMode = DeviceMode.UNKNOWN;
                break;
        }

        // Sets the label resource on the shared AUTO constant before returning it, so any later
        // getString on that constant shows the mode_auto text; getDeviceModes does the same.
        if (deviceMode == DeviceMode.AUTO) {
            deviceMode.setStringResource(R.string.mode_auto);
        }

        return deviceMode;
    }

    /**
     * Returns an empty list when the auto program is missing or unparsable, never null from this
     * method itself.
     */
    public List<TimeSlot> getAutoProgramForDay(int day) {
        this.parser = new TowelDryerAutoProgramParser();
        List<TimeSlot> timeSlots = new ArrayList<>();

        // getAutoProgram runs twice here and each run stores a new parser in the field, so the
        // slots read on the next line come from the parser the last run stored.
        if (getAutoProgram() != null && parser.parseAutoProgram(getAutoProgram().toString())) {
            timeSlots = parser.getAutoProgramForDay(day);
        }
        return timeSlots;
    }

    @Override
    public String getContentMode(final Context context) {

        // A boost or drying temporary state takes precedence over the operating mode
        EPOSDevicesStates.TowelDryerTemporaryState towelDryerTemporaryState = getTowelDryerTemporaryState();
        // UNKNOWN means no temporary state is active; a temporary state other than BOOST or DRYING
        // also falls through to the mode label below.
        if (towelDryerTemporaryState != EPOSDevicesStates.TowelDryerTemporaryState.UNKNOWN) {
            if (towelDryerTemporaryState == EPOSDevicesStates.TowelDryerTemporaryState.BOOST) {
                return context.getResources().getString(R.string.boost_mode).toUpperCase();
            } else if (towelDryerTemporaryState == EPOSDevicesStates.TowelDryerTemporaryState.DRYING) {
                return context.getResources().getString(R.string.dry_mode).toUpperCase();
            }
        }

        if (getCurrentDeviceMode() == DeviceMode.PROG && getTowelDryerOperatingState() == EPOSDevicesStates.TowelDryerOperatingState.EXTERNAL) {
            return DeviceMode.PROG_EXT.getString(context);
        }

        return this.getCurrentDeviceMode().getString(context);
    }


    @Override
    public int getHomeModeColor() {
        // The home mode is drawn in the primary colour while the regulation mode is INCREASE or a
        // boost or drying period runs, and in the disabled colour otherwise.
        return getRegulationMode() == EPOSDevicesStates.AtlanticElectricalHeaterRegulationMode.INCREASE || getTowelDryerTemporaryState() == EPOSDevicesStates.TowelDryerTemporaryState.BOOST || getTowelDryerTemporaryState() == EPOSDevicesStates.TowelDryerTemporaryState.DRYING ? R.color.colorPrimary : R.color.home_disabled_mode_color;
    }

    @Override
    public View getHomeView(Context context, ViewGroup parent) {
        TowelDryerHomeView view = (TowelDryerHomeView) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.towel_dryer_home_item_view, parent, false);
        view.init(this);
        return view;
    }

    @Override
    public String getHomeLabel() {

        // The label is the name of the device's place; an unknown place gives an empty string
        // instead of null.
        Place place = EPPlaceManager.getInstance().getPlace(getPlaceOID());
        if (place != null) {
            return place.getPlaceName();
        }
        return "";
    }

    @Override
    public List<DeviceMode> getDeviceModes() {

        // OFF, MANUAL and PROG are always offered; AUTO is appended last when allowed.
        List<DeviceMode> deviceModes = new ArrayList<>();

        deviceModes.add(DeviceMode.OFF);
        deviceModes.add(DeviceMode.MANUAL);
        deviceModes.add(DeviceMode.PROG);

        DeviceMode autoMode = DeviceMode.AUTO;
        autoMode.setStringResource(R.string.mode_auto);

        // An IC3 device offers AUTO only when its native functional level is TOP; every other
        // device always offers it.
        if (this.isIC3()) {
            if (getNativeFunctionalLevelState() == EPOSDevicesStates.AtlanticElectricalHeaterNativeFunctionalLevel.TOP) {
                deviceModes.add(autoMode);
            }
        } else {
            deviceModes.add(autoMode);
        }

        return deviceModes;

    }

    @Override
    public String getHomeAmbianceTemperature() {
        // The ambient temperature is rounded to the nearest half degree before being shown.
        return TemperatureHelper.roundToHalf(getAmbianceTemperature());
    }

    @Override
    public String getContentValue(Context context) {
        // OFF shows dashes at once, and UNKNOWN is given the Float.MAX_VALUE sentinel so the final
        // expression also shows dashes.
        DeviceMode currentMode = getCurrentDeviceMode();
        float deviceTemperature;

        switch (currentMode) {
            default:
            case UNKNOWN:
                deviceTemperature = Float.MAX_VALUE;
                break;

            case OFF:
                // No temperature shown while the device is off
                return "- -";

            case BASIC:
            case MANUAL:
            case AUTO:
                deviceTemperature = this.getTemperature();
                break;

            case PROG:
                deviceTemperature = this.getTemperature();
                break;
        }


        // A displayed temperature below 7 is shown as the summer label, otherwise one decimal with
        // a degree sign; for example 6.5 shows the summer text and 19.0 shows 19.0° (the decimal
        // mark follows the default locale).
        return deviceTemperature != Float.MAX_VALUE ? deviceTemperature < 7 ? context.getString(R.string.towel_dryer_summer) : String.format(Locale.getDefault(), "%.1f\u00b0", deviceTemperature) : "- -";
    }

    @Override
    public boolean canBeMoved() {
        return false;
    }

    @Override
    public String getProgrammationLabel() {
        return Atlantic.APP_RESOURCES.getString(R.string.device_type_towel_dryer);
    }

    @Override
    public String getProgEcoLabel() {
        // In auto mode the eco label gets the auto suffix, matching the comfort description built
        // in getTimeSlots.
        return this.getCurrentDeviceMode() == DeviceMode.AUTO ? Atlantic.APP_RESOURCES.getString(R.string.prog_eco) + " " + Atlantic.APP_RESOURCES.getString(R.string.mode_auto) : Atlantic.APP_RESOURCES.getString(R.string.prog_eco);
    }

    @Override
    public DeviceMode getProgrammationMode() {
        return getCurrentDeviceMode();
    }

    @Override
    public boolean canEditProg() {
        // Slots can be edited only in programmed or auto mode; manual, off and unknown modes are
        // read-only.
        return getProgrammationMode() == DeviceMode.PROG || getProgrammationMode() == DeviceMode.AUTO;
    }

    @Override
    public int getTimeSlotColor() {
        return R.color.programmation_comfort_color;
    }

    /**
     * Builds the displayed slots for one Calendar day: the source is the auto program in AUTO,
     * nothing in STAND_BY, and the stored time program in every other operating state.
     */
    public List<AtlanticTimeSlot> getTimeSlots(int day) {

        List<AtlanticTimeSlot> atlanticTimeSlots = new ArrayList<>();

        float progComfTemp = this.getProgComfortTemperature();
        // A comfort temperature of exactly 0 is labelled as summer instead of a number;
        // Float.MAX_VALUE leaves the parser's own label in place, as checked below.
        String progTextValue = progComfTemp == 0 ? Atlantic.APP_RESOURCES.getString(R.string.summer) : TemperatureHelper.convertToString(progComfTemp);
        String progDesc = Atlantic.APP_RESOURCES.getString(R.string.prog_comfort);

        List<TimeSlot> timeSlots = new ArrayList<>();
        if (getTowelDryerOperatingState() == EPOSDevicesStates.TowelDryerOperatingState.AUTO) {
            timeSlots = getAutoProgramForDay(day);
            progDesc = Atlantic.APP_RESOURCES.getString(R.string.prog_comfort) + " " + Atlantic.APP_RESOURCES.getString(R.string.mode_auto);
        } else if (getTowelDryerOperatingState() != EPOSDevicesStates.TowelDryerOperatingState.STAND_BY) {
            timeSlots = getTimeProgramForDay(day);
        }

        // Guards against a parser returning null for a day; the result is then an empty list.
        if (timeSlots != null) {
            for (TimeSlot timeSlot : timeSlots) {
                if (progComfTemp != Float.MAX_VALUE) {
                    timeSlot.setLabel(progTextValue);
                }

                timeSlot.setDescription(progDesc);
            }

            // Every slot gets the same comfort colour, since this device has only one slot kind.
            for (TimeSlot timeSlot : timeSlots) {
                atlanticTimeSlots.add(new AtlanticTimeSlot(timeSlot, getTimeSlotColor()));
            }
        }

        return atlanticTimeSlots;
    }

    /**
     * day must be a Calendar day constant such as Calendar.MONDAY; any other value, a missing
     * program or a failed parse gives an empty list.
     */
    public List<TimeSlot> getTimeProgramForDay(int day) {

        parser = new JSONTimeProgramParser();
        List<TimeSlot> timeSlots = new ArrayList<>();

        if (getTimeProgram() != null && parser.parse(getTimeProgram().toString())) {
            switch (day) {
                case Calendar.MONDAY:
                    timeSlots = parser.getMondayTimeProgramSlots();
                    break;

                case Calendar.TUESDAY:
                    timeSlots = parser.getTuesdayTimeProgramSlots();
                    break;

                case Calendar.WEDNESDAY:
                    timeSlots = parser.getWednesdayTimeProgramSlots();
                    break;

                case Calendar.THURSDAY:
                    timeSlots = parser.getThursdayTimeProgramSlots();
                    break;

                case Calendar.FRIDAY:
                    timeSlots = parser.getFridayTimeProgramSlots();
                    break;

                case Calendar.SATURDAY:
                    timeSlots = parser.getSaturdayTimeProgramSlots();
                    break;

                case Calendar.SUNDAY:
                    timeSlots = parser.getSundayTimeProgramSlots();
                    break;

                default:
                    break;
            }
        }
        return timeSlots;

    }

    @Override
    public void onProgSaveComplete() {

        // Waits 30 seconds on the main thread and then asks the device to refresh its heating
        // level, so the UI can reflect the newly saved program.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AtlanticAtlanticElectricalTowelDryer.this.refreshHeatingLevel();
            }
        }, 30000);
    }

    @Override
    public float getProgEcoTemperature() {
        // Programming screens show the clamped eco value computed from the target and the
        // set-point lowering.
        return this.getEcoTemp();
    }

    @Override
    public float getProgComfortTemperature() {
        // The comfort temperature shown in programs is the current target temperature.
        return this.getTargetTemperature();
    }

    @Override
    public boolean canAddSlot(int day) {
        // A slot can be added only while the day has fewer than the maximum of 3 and the device is
        // not in auto mode; for example 2 slots in programmed mode allow one more, while 3 slots
        // or auto mode allow none.
        return this.getTimeSlots(day).size() < getMaxTimeSlots() && this.getCurrentDeviceMode() != DeviceMode.AUTO;
    }

    @Override
    public int getMaxTimeSlots() {
        return 3;
    }


    @Override
    public List<IProgrammableDevice> getProgDevicesInSameRoom() {
        // A towel dryer is programmed on its own, so the room list holds only this device.
        List<IProgrammableDevice> devices = new ArrayList<>();
        devices.add(this);
        return devices;
    }

    @Override
    public ATAction requiresProgAction() {
        // Editing a program while the device is in manual (EXTERNAL) mode first needs a confirmed
        // switch to INTERNAL; in any other state no extra action is needed and null is returned.
        if (getTowelDryerOperatingState() == EPOSDevicesStates.TowelDryerOperatingState.EXTERNAL) {
            Action action = new Action(getDeviceUrl());
            action.addCommand(DeviceCommandUtils.getCommandForSetTowelDryerOperatingMode(EPOSDevicesStates.TowelDryerOperatingState.INTERNAL));
            return new ATAction(R.string.external_mode_confirmation, "Set Internal mode",action);
        }
        return null;
    }

    @Override
    public boolean canEditSlot() {
        return getCurrentDeviceMode() != DeviceMode.AUTO;
    }

    @Override
    public List<Action> getActionsForCopyProgrammation(int fromDay, List<Integer> toDays) {

        // The source day's slots are read once and reused for every target day.
        List<TimeSlot> timeSlotsFromDay = this.getTimeProgramForDay(fromDay);

        JSONArray currentProgram = getTimeProgram();
        List<Command> commands = new ArrayList<>();
        List<Action> actions = new ArrayList<>();

        try {

            // The program array holds Monday at index 0 through Sunday at index 6, so
            // Calendar.SUNDAY goes to index 6; unknown day values are ignored.
            for (int day : toDays) {

                JSONObject progObject = TimeProgramHelper.generateProgJsonObject(day, timeSlotsFromDay);

                switch (day) {
                    case Calendar.MONDAY:
                        // Writes into the array returned by getTimeProgram; for example copying
                        // Monday to Wednesday and Friday replaces indexes 2 and 4 and keeps the
                        // other days.
                        currentProgram.put(0, progObject);
                        break;
                    case Calendar.TUESDAY:
                        currentProgram.put(1, progObject);
                        break;
                    case Calendar.WEDNESDAY:
                        currentProgram.put(2, progObject);
                        break;
                    case Calendar.THURSDAY:
                        currentProgram.put(3, progObject);
                        break;
                    case Calendar.FRIDAY:
                        currentProgram.put(4, progObject);
                        break;
                    case Calendar.SATURDAY:
                        currentProgram.put(5, progObject);
                        break;
                    case Calendar.SUNDAY:
                        currentProgram.put(6, progObject);
                        break;
                    default:
                        break;
                }
            }

            // The whole week goes out in one command, so every target day is sent together with
            // the untouched days.
            commands.add(DeviceCommandUtils.getCommandForSetTowelDryerTimeProgramState(currentProgram.toString()));
            actions = ActionHelper.getActionsFromCommands(commands, this.getDeviceUrl());

        } catch (JSONException e) {
            // On a JSON error the exception is printed and the empty action list is returned, so
            // nothing is sent.
            e.printStackTrace();
        }

        return actions;
    }

    @Override
    public String saveTimeSlotsForDay(int day, List<AtlanticTimeSlot> onSlots) {

        List<TimeSlot> timeSlots = new ArrayList<>();

        // The display slots are turned back into plain TimeSlot objects, with their times, label
        // and description, for the program generator.
        for (AtlanticTimeSlot atlanticTimeSlot : onSlots) {
            TimeSlot slot = new TimeSlot(atlanticTimeSlot.getStartHour(), atlanticTimeSlot.getStartMin(), atlanticTimeSlot.getStopHour(), atlanticTimeSlot.getStopMin(), atlanticTimeSlot.getLabel(), atlanticTimeSlot.getDescription());
            timeSlots.add(slot);
        }

        JSONArray currentProgram = getTimeProgram();
        JSONArray newProgram = TimeProgramHelper.generateNewProgJSONObject(currentProgram, day, timeSlots);

        // A null result from the generator means no program could be built, so nothing is sent and
        // null is returned.
        if (newProgram != null) {
            List<Command> commands = new ArrayList<>();
            commands.add(DeviceCommandUtils.getCommandForSetTowelDryerTimeProgramState(newProgram.toString()));
            // The program command comes first so the heating level refresh runs against the new
            // program.
            commands.add(DeviceCommandUtils.getCommandForRefreshHeatingLevel());

            List<Action> actions = new ArrayList<>();

            Action action = new Action(this.getDeviceUrl());
            action.setCommands(commands);
            actions.add(action);

            // Returns the result string of ExecutionManager.apply for the single action that
            // carries both commands.
            return ExecutionManager.getInstance().apply(actions, "Set timeprogram in place " + this.getPlaceOID(), false, Atlantic.isInDemoMode());
        }
        return null;
    }

    @Override
    public String getDeviceName(boolean withNumber) {
        // The name comes from the SOAP manager for this device URL; withNumber does not change the
        // result.
        return DeviceSoapManager.getInstance().getNameForDeviceUrl(getDeviceUrl());
    }

    @Override
    public boolean hasConso() {
        return true;
    }

    @Override
    public String getDevicePlace() {

        Place place = EPPlaceManager.getInstance().getPlace(getPlaceOID());
        if (place != null) {
            return place.getPlaceName();
        }
        return "";
    }

    @Override
    public boolean isProgAllowed() {
        return true;
    }

    @Override
    public String getMessageForProgUnavailable() {
        return null;
    }

    @Override
    public boolean isWeekViewRequired() {
        return true;
    }

    @Override
    public boolean shouldBeOnHome() {
        return true;
    }

    @Override
    public boolean showPlace() {
        return false;
    }

    @Override
    public String getModelState() {
        return null;
    }

    @Override
    public void deleteDevice() {

        // The device's place is deleted first with an empty callback, so its result is not checked
        // before the device itself is deleted.
        EPPlaceManager.getInstance().deletePlace(this.getPlaceOID(), new SingleAsyncOperationRunnable() {
            @Override
            public void run(boolean success, String message, EPError error) {
            }
        });

        DeviceManager.getInstance().deleteDevice(getDeviceUrl(), true, true);
    }

    @Override
    public String getPowerState() {
        return null;
    }

    @Override
    public boolean shouldUpdateAbsenceCommands() {
        return false;
    }

    @Override
    public ProtocolType getProtocolType() {
        return ProtocolType.IO;
    }

    @Override
    public int getProgInterval() {
        return 15;
    }

    @Override
    public float getRssiLevelState() {
        // Float.MAX_VALUE is read as a missing RSSI state and reported as 0.
        float rssiLevel = DeviceStateExtKt.toFloat(StringExtKt.state("core:RSSILevelState",this));
        return rssiLevel == Float.MAX_VALUE ? 0.00f : rssiLevel;
    }

    @Override
    public boolean hasWarning() {
        return false;
    }

    @Override
    public boolean isPodDevice() {
        return false;
    }

    @Override
    public boolean isDeviceAvailable() {
        // The device counts as available only when it is both enabled and reported available.
        return isEnabled() && isAvailable();
    }

    @Override
    public boolean showInSettings() {
        return true;
    }

    @Override
    public boolean hasToBeAssociatedToPlace() {
        return true;
    }

    @Override
    public boolean isAssociatedToPlace() { // Has Place Location
        // A device counts as placed only when its place differs from the root place, once that
        // is loaded.
        if (DeviceAreaManager.getInstance().getRootPlace() == null)
            return false;
        return !getPlaceOID().equals(DeviceAreaManager.getInstance().getRootPlace().getPlaceOID());
    }

    @Override
    public String getSteeringLabel() {
        // Steering, absence and home screens all use the place name as the device label.
        return getHomeLabel();
    }

    @Override
    public DeviceSteeringView getDeviceSteeringView(final Context context, final ViewGroup parent) {

        TowelDryerSteeringView towelDryerSteeringView = (TowelDryerSteeringView) LayoutInflater.from(context).inflate(R.layout.towel_dryer_steering_view, parent, false);
        towelDryerSteeringView.setDevice(this);

        return towelDryerSteeringView;
    }

    @Override
    public List<ISteeringDevice> getDevicesInRoom() {
        // Steering shows this device alone for its room.
        return Collections.singletonList((ISteeringDevice) this);
    }

    @Override
    public String getSteeringAmbianceTemperature() {
        return getHomeAmbianceTemperature();
    }

    @Override
    public DeviceToolbarActionView getSteeringToolbarActionView(Context context, ViewGroup parent) {

        TowelDryerToolbarActionView towelDryerToolbarActionView = (TowelDryerToolbarActionView) LayoutInflater.from(context).inflate(R.layout.towel_dryer_toolbar_action_view, parent, false);
        towelDryerToolbarActionView.setDevice(this);

        return towelDryerToolbarActionView;
    }

    @Override
    public int getHomeBackgroundColor() {
        return R.color.white;
    }

    public boolean isHeating() {
        // Reported as heating during INCREASE or STANDBY regulation, or during a drying or boost
        // period.
        return getRegulationMode() == EPOSDevicesStates.AtlanticElectricalHeaterRegulationMode.INCREASE
                || getRegulationMode() == EPOSDevicesStates.AtlanticElectricalHeaterRegulationMode.STANDBY
                || getTowelDryerTemporaryState() == EPOSDevicesStates.TowelDryerTemporaryState.DRYING
                || getTowelDryerTemporaryState() == EPOSDevicesStates.TowelDryerTemporaryState.BOOST;
    }

    @Override
    public DeviceMode getSteeringCurrentMode() {
        return getCurrentDeviceMode();
    }

    @Override
    public float getTemperature() {
        float deviceTemperature;

        // OFF and UNKNOWN yield the Float.MAX_VALUE sentinel, which getContentValue shows as
        // dashes.
        switch (getSteeringCurrentMode()) {
            default:
            case UNKNOWN:
                deviceTemperature = Float.MAX_VALUE;
                break;

            case OFF:
                // No temperature while the device is off
                return Float.MAX_VALUE;

            case BASIC:
            case MANUAL:
            case AUTO:
                deviceTemperature = getTargetTemperature();
                break;

            case PROG:
                // In programmed mode the target is shown for frost protection, comfort, or a
                // target at or below the 7 degree minimum; otherwise a non-zero derogated target
                // wins, and the clamped eco value is the fallback, for example a target of 20 with
                // lowering 3 and no derogation shows 17.
                deviceTemperature = getCurrentTargetHeatingLevel() == EPOSDevicesStates.AtlanticElectricalHeaterModeState.FROST_PROTECTION || getTargetTemperature() <= getDeviceMinTargetTemperature() || getCurrentTargetHeatingLevel() == EPOSDevicesStates.AtlanticElectricalHeaterModeState.COMFORT ? getTargetTemperature() : getDerogatedTargetTemperature() != 0 ? getDerogatedTargetTemperature() : getEcoTemp();
                break;
        }

        return deviceTemperature;
    }

    @Override
    public float getDeviceMinTargetTemperature() {
        // The 7 degree minimum is also the target used while away, and getContentValue shows
        // temperatures below it as summer.
        return 7.0F;
    }

    @Override
    public float getDeviceMaxTargetTemperature() {
        return 28.0F;
    }

    public ActionGroupWrapper setDeviceMode(final DeviceMode deviceMode, String deviceUrl) {

        List<Command> commands = new ArrayList<>();

        CustomSnackBar customSnackBar = null;

        DeviceMode currentDeviceMode = getSteeringCurrentMode();

        // A mode command is added only when the requested mode differs from the current one, but
        // the confirmation snack bar is built in both cases; modes with no case here leave the
        // commands empty and the snack bar null.
        switch (deviceMode) {
            case OFF:
                if (currentDeviceMode != DeviceMode.OFF) {
                    commands.add(DeviceCommandUtils.getCommandForSetTowelDryerOperatingMode(EPOSDevicesStates.TowelDryerOperatingState.STAND_BY));
                }
                // The snack bar key joins the device URL and the mode name with a hash, for
                // example one ending in #OFF.
                customSnackBar = SnackBarHelper.getHideableSnackBar(getDeviceUrl() + "#" + deviceMode.toString(), R.string.snackbar_i2g_off);

                break;

            case MANUAL:
                if (currentDeviceMode != DeviceMode.MANUAL) {
                    commands.add(DeviceCommandUtils.getCommandForSetTowelDryerOperatingMode(EPOSDevicesStates.TowelDryerOperatingState.EXTERNAL));
                }
                customSnackBar = SnackBarHelper.getHideableSnackBar(getDeviceUrl() + "#" + deviceMode.toString(), R.string.snackbar_i2g_basic);

                break;

            case PROG:
                if (currentDeviceMode != DeviceMode.PROG) {
                    commands.add(DeviceCommandUtils.getCommandForSetTowelDryerOperatingMode(EPOSDevicesStates.TowelDryerOperatingState.INTERNAL));
                }
                customSnackBar = SnackBarHelper.getHideableSnackBar(getDeviceUrl() + "#" + deviceMode.toString(), R.string.snackbar_i2g_prog);
                break;

            case AUTO:
                if (currentDeviceMode != DeviceMode.AUTO) {
                    commands.add(DeviceCommandUtils.getCommandForSetTowelDryerOperatingMode(EPOSDevicesStates.TowelDryerOperatingState.AUTO));
                }
                customSnackBar = SnackBarHelper.getHideableSnackBar(getDeviceUrl() + "#" + deviceMode.toString(), R.string.snackbar_i2g_auto);
                break;

        }

        // The group targets the given deviceUrl rather than reading getDeviceUrl().
        List<String> deviceUrls = new ArrayList<>();
        deviceUrls.add(deviceUrl);

        // With an empty command list, as when re-selecting the current mode, the returned group
        // carries only the name and snack bar.
        return new ActionGroupWrapper("Set device mode : " + deviceMode.toString(), deviceUrls, commands).snackBar(customSnackBar);
    }

    public ActionGroupWrapper setTemporaryState(final EPOSDevicesStates.TowelDryerTemporaryState towelDryerTemporaryState) {
        // The temporary state is sent as a single command for this device's own URL, with no snack
        // bar attached.
        return new ActionGroupWrapper("Set temporary state : " + towelDryerTemporaryState.toString(), this.getDeviceUrl(), DeviceCommandUtils.getCommandForSetTowelDryerTemporaryState(towelDryerTemporaryState));
    }

    @Override
    public List<Command> getCommandsForEndAwayMode(Date end) {
        List<Command> commands = new ArrayList<>();
        // Ending an absence restores the comfort temperature saved as previous, then refreshes the
        // heating level and the target so the displayed values follow.
        commands.add(DeviceCommandUtils.getCommandForComfortTemperature("previous"));
        commands.add(DeviceCommandUtils.getCommandForRefreshHeatingLevel());
        commands.add(DeviceCommandUtils.getCommandForRefreshTargetTemperature());

        return commands;
    }

    @Override
    public List<Command> getCommandsForAwayMode(Date start, Date end, boolean isScheduled) {
        List<Command> commands = new ArrayList<>();
        // The current target is saved as the previous temperature before being lowered to the 7
        // degree minimum, so that ending the absence can restore it; reversing these commands
        // would save the minimum instead.
        commands.add(DeviceCommandUtils.getCommandForSetPreviousTargetTemperature(this.getTargetTemperature()));
        commands.add(DeviceCommandUtils.getCommandForTargetTemperature(getDeviceMinTargetTemperature()));
        return commands;
    }

    @Override
    public Date getDeviceAbsenceEndDate() {
        return null;
    }

    @Override
    public Date getDeviceAbsenceStartDate() {
        return null;
    }

    @Override
    public boolean displayAmbianceTemperature() {
        return true;
    }

    @Override
    public List<Command> getScheduledCommandsToExecute(Date start, Date end) {
        return null;
    }

    @Override
    public String getAbsenceTemperature() {
        return getHomeAmbianceTemperature();
    }

    @Override
    public boolean isInAbsence() {
        // Frost protection as the current heating level is what marks the device as away.
        return getCurrentTargetHeatingLevel() == EPOSDevicesStates.AtlanticElectricalHeaterModeState.FROST_PROTECTION;
    }

    @Override
    public boolean isInLocalAbsence() {
        return false;
    }

    @Override
    public boolean displayAbsenceTemperature() {
        return false;
    }

    @Override
    public boolean shouldDisplayConso() {
        return true;
    }

    @Override
    public String getAbsenceLabel() {
        return getHomeLabel();
    }

    @Override
    public Fragment getTemperatureFragment() {
        TowelDryerTemperatureFragment towelDryerTemperatureFragment = new TowelDryerTemperatureFragment();
        towelDryerTemperatureFragment.setDevice(this);
        return towelDryerTemperatureFragment;
    }

    @Override
    public boolean isWinkableDevice() {
        return true;
    }

    @Override
    public float getMinComfortTemperature() {
        return AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint.TEMP_COMFORT_MIN;
    }

    @Override
    public float getMaxComfortTemperature() {
        return AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint.TEMP_COMFORT_MAX;
    }

    @Override
    public float getMinEcoTemperature() {
        return AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint.TEMPERATURE_ECO_MIN;
    }

    @Override
    public float getMaxEcoTemperature() {
        return AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint.TEMPERATURE_ECO_MAX;
    }

    public String changeTemperature(float comfortTemp, float ecoTemp) {

        List<Command> commands = new ArrayList<>();
        // The eco value is sent as the set-point lowering, which getEcoTemp later subtracts from
        // the new target, and both commands go in one apply call.
        commands.add(DeviceCommandUtils.getCommandForTargetTemperature(comfortTemp));
        commands.add(DeviceCommandUtils.getCommandForSetPointLoweringTemperature(ecoTemp));

        List<Action> actions = ActionHelper.getActionsFromCommands(commands, getDeviceUrl());
        return ExecutionManager.getInstance().apply(actions, "Towel dryer - Change temperatures", false, Atlantic.isInDemoMode());
    }

}
