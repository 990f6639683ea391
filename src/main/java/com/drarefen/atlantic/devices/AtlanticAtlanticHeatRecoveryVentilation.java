/*
 * Adapts a heat-recovery ventilation unit's device states to the app's home, steering,
 * programming, settings and absence screens. The displayed mode is derived from the operating
 * state and the prog command state. setDeviceMode turns a requested mode, plus overventilation or
 * rapid-cooling flags, into an ActionGroupWrapper of commands with a delayed refresh, while
 * cancelling or starting VentilManager schedules. Weekly programming works per day: each day maps
 * to a program whose slots are read through the parent's parsers. Days are copied by rewriting the
 * time program's daymode object, and a day is saved by filling the gaps between user slots with
 * AWAY slots. Temperature, consumption and absence-date queries mostly return fixed values or
 * null.
 */
package com.drarefen.atlantic.devices;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.helpers.SnackBarHelper;
import com.drarefen.atlantic.helpers.TemperatureHelper;
import com.drarefen.atlantic.managers.VentilManager;
import com.drarefen.atlantic.middleware.manager.DeviceSoapManager;
import com.drarefen.atlantic.models.ATAction;
import com.drarefen.atlantic.models.ActionGroupWrapper;
import com.drarefen.atlantic.models.AtlanticTimeSlot;
import com.drarefen.atlantic.models.AtlanticVentilProgram;
import com.drarefen.atlantic.models.DeviceMode;
import com.drarefen.atlantic.views.CustomSnackBar;
import com.drarefen.atlantic.views.devices.home.VentilHomeView;
import com.drarefen.atlantic.views.devices.steering.DeviceSteeringView;
import com.drarefen.atlantic.views.devices.steering.VentilSteeringView;
import com.drarefen.atlantic.views.devices.steering.toolbar.DeviceToolbarActionView;
import com.drarefen.atlantic.views.devices.steering.toolbar.VentilationToolbarActionView;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.device.overkiz.AtlanticHeatRecoveryVentilation;
import com.drarefen.epos.device.overkiz.CO2Sensor;
import com.drarefen.epos.extension.device.DeviceStateExtKt;
import com.drarefen.epos.extension.device.StringExtKt;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.manager.EPPlaceManager;
import com.drarefen.epos.manager.SensorHistoryValuesManager;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.models.VentilTimeSlot;
import com.drarefen.epos.models.VentilationMode;
import com.drarefen.epos.parsers.JSONTimeProgramForVentilationParser;
import com.drarefen.epos.parsers.JSONTimeProgramForVentilationParser.VentilProgram;
import com.drarefen.epos.parsers.JSONTimeProgramForVentilationParser.VentilProgramMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the device model with the interfaces the screens call; state readers such as
 * getOperatingStateState, getVentilationMode, getModeForDay and getTimeProgram come from the
 * parent class.
 */
public class AtlanticAtlanticHeatRecoveryVentilation extends AtlanticHeatRecoveryVentilation implements
		IHomeDevice, IProgrammableDevice, ISettingsDevice,
		ISteeringDevice, IConsumptionDevice, IAbsenceDevice {

	public static final int NB_PROG_STATE_CHANGES_LIMIT = 5;
	/**
	 * Sensor tag handed to the parent's getInsideTemperature(String) by getInsideTemperature(),
	 * whose value the home ambiance text then rounds.
	 */
	protected final String INSIDE_SENSOR_TEMPERATURE_TAG = "#4";

	public AtlanticAtlanticHeatRecoveryVentilation(JSONObject content) {
		super(content);
	}

	@Override
	public String getHomeLabel() {
		return Atlantic.APP_RESOURCES.getString(R.string.device_type_ventilation);
	}

	@Override
	public View getHomeView(Context context, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		VentilHomeView view = (VentilHomeView) inflater.inflate(
				R.layout.ventil_home_item_view, parent, false);
		view.init(this);
		return view;
	}

	@Override
	public String getHomeAmbianceTemperature() {
		// Rounds to the nearest whole value before formatting, so 21.6 becomes 22.0 and 21.4
		// becomes 21.0; Math.round returns an int, hence the cast back to float.
		return TemperatureHelper.convertToString((float) Math
				.round(getInsideTemperature()));
	}

	@Override
	public DeviceMode getCurrentDeviceMode() {
		// Operating-state ranges decide the mode: 8..14 gives AUTO, and 4..7 splits on the prog
		// command state, where 1 means PROG and 0 means MANUAL. For example, state 10 returns AUTO
		// and state 5 with prog state 1 returns PROG, while state 5 with prog state 2, or state 3,
		// falls through to UNKNOWN.
		int deviceMode = getOperatingStateState();
		if (deviceMode >= 8 && deviceMode <= 14) {
			return DeviceMode.AUTO;
		} else if (deviceMode >= 4 && deviceMode <= 7) {
			if (getProgCommandState() == 1) {
				return DeviceMode.PROG;
			} else if (getProgCommandState() == 0) {
				return DeviceMode.MANUAL;
			}
		}
		return DeviceMode.UNKNOWN;
	}

	@Override
	public String getContentMode(Context context) {
		// Over-ventilation takes precedence over the mode label and is shown upper-cased; an
		// UNKNOWN mode yields an empty string rather than a label.
		if (isInSurventil()) {
			return context.getString(R.string.ventil_mode_over_ventilation).toUpperCase();
		}
		DeviceMode mode = getCurrentDeviceMode();
		if (mode == DeviceMode.UNKNOWN) {
			return "";
		}
		return mode.getString(context);
	}

	/**
	 * True for the BOOST and HIGH air demand states; for any other state the cooling flag of the
	 * ventilation mode decides, and unlike isHeating there is no null check on getVentilationMode
	 * here.
	 */
	public boolean isInSurventil() {
		EPOSDevicesStates.AtlanticAirDemandModeState airModeState = getCurrentAirDemandState();
		switch (airModeState) {
			case BOOST:
			case HIGH:
				return true;
			default:
				return getVentilationMode().isCooling();
		}
	}

	@Override
	public boolean hasWarning() {
		// Warns only while the filter-change state is below 168; a value of exactly 168 gives no
		// warning.
		return getTimeBeforeFilterChangeState() < 168;
	}

	@Override
	public int getHomeModeColor() {
		// Primary color while not cooling, the disabled color while cooling.
		if (!getVentilationMode().isCooling())
			return R.color.colorPrimary;
		return R.color.home_disabled_mode_color;
	}

	@Override
	public int getHomeBackgroundColor() {
		return R.color.home_background_grey;
	}

	@Override
	public String getProgrammationLabel() {
		// Programming uses the VMC type string, while home and steering both use the ventilation
		// type string.
		return Atlantic.APP_RESOURCES.getString(R.string.device_type_vmc);
	}

	@Override
	public String getProgEcoLabel() {
		return Atlantic.APP_RESOURCES.getString(R.string.absence);
	}

	@Override
	public float getProgEcoTemperature() {
		return Float.MAX_VALUE;
	}

	@Override
	public float getProgComfortTemperature() {
		return Float.MAX_VALUE;
	}

	@Override
	public int getProgInterval() {
		return 30;
	}

	@Override
	public String getMessageForProgUnavailable() {
		return null;
	}

	@Override
	public boolean isProgAllowed() {
		return true;
	}

	@Override
	public DeviceMode getProgrammationMode() {
		return getCurrentDeviceMode();
	}

	@Override
	public List<AtlanticTimeSlot> getTimeSlots(int day) {
		// Builds display slots from the day's stored program, and a null list from
		// getTimeProgramForDay yields an empty result. Each VentilTimeSlot gets its description
		// set in place when its mode maps to an AtlanticVentilProgram. Slots without such a
		// mapping are still added with their existing description, and every color comes from
		// getTimeSlotColorForMode.
		List<AtlanticTimeSlot> timeSlots = new ArrayList<>();
		List<VentilTimeSlot> ventilSlots = getTimeProgramForDay(day);
		AtlanticVentilProgram timeSlotProgram;
		if (ventilSlots != null) {
			for (VentilTimeSlot vS : ventilSlots) {
				timeSlotProgram = AtlanticVentilProgram.fromProgramMode(vS.getVentilProgramMode());
				if(timeSlotProgram != null)
					vS.setDescription(Atlantic.APP_RESOURCES.getString(timeSlotProgram.getStringResource()));
				timeSlots.add(new AtlanticTimeSlot(vS, getTimeSlotColorForMode(vS.getVentilProgramMode())));
			}
		}
		return timeSlots;
	}

	public List<AtlanticTimeSlot> getTimeSlots(int day, VentilProgram ventilProgram) {

		// The program passed in wins; with null, the day's stored program from getModeForDay is
		// used. Slots are rebuilt field by field as new AtlanticTimeSlot objects, so this method
		// does not modify the parsed slots, and modes without an AtlanticVentilProgram leave
		// description and color unset.
		VentilProgram vProgram = getModeForDay(day);
		List<AtlanticTimeSlot> timeSlots = new ArrayList<>();
		AtlanticTimeSlot timeSlot;
		AtlanticVentilProgram timeSlotProgram;
		if (ventilProgram != null) vProgram = ventilProgram;
		List<VentilTimeSlot> ventilSlots = JSONTimeProgramForVentilationParser.getTimeSlotsForMode(vProgram);
		for (VentilTimeSlot vS : ventilSlots) {
			timeSlot = new AtlanticTimeSlot();
			timeSlot.setStartHour(vS.getStartHour());
			timeSlot.setStopHour(vS.getStopHour());
			timeSlot.setStartMin(vS.getStartMinute());
			timeSlot.setStopMin(vS.getStopMinute());
			timeSlotProgram = AtlanticVentilProgram.fromProgramMode(vS.getVentilProgramMode());
			if (timeSlotProgram != null) {
				timeSlot.setDescription(Atlantic.APP_RESOURCES.getString(timeSlotProgram.getStringResource()));
				timeSlot.setColor(timeSlotProgram.getColor());
			}
			timeSlots.add(timeSlot);
		}
		return timeSlots;
	}


	/**
	 * The day's program is read from ventilation. PROG_1 and PROG_2 take its stored slots, and any other
	 * program takes this instance's slots for the day.
	 */
	public List<AtlanticTimeSlot> getTimeSlots(int day, AtlanticAtlanticHeatRecoveryVentilation ventilation) {
		List<AtlanticTimeSlot> timeSlot = new ArrayList<>();
		VentilProgram vent = ventilation.getModeForDay(day);
		if (vent == VentilProgram.PROG_1) {
			timeSlot =  ventilation.getAProgTimeSlots(1);
	}
		else if (vent == VentilProgram.PROG_2) {
			timeSlot =  ventilation.getAProgTimeSlots(2);
		}
		else {
			timeSlot =  getTimeSlots(day);
	}
		return timeSlot;

	}

	/**
	 * i selects the stored program: 1 reads getProg1TimeSlots, 2 reads getProg2TimeSlots, and any
	 * other value returns an empty list. Unlike getTimeSlots(int), slots whose mode has no
	 * AtlanticVentilProgram are dropped, and colors come from the program rather than from
	 * getTimeSlotColorForMode.
	 */
	private List<AtlanticTimeSlot> getAProgTimeSlots(int i) {
		List<AtlanticTimeSlot> result = new ArrayList<>();
		AtlanticVentilProgram timeSlotProgram;
		List<VentilTimeSlot> ventilSlots = null;
		if (i == 1) ventilSlots = getProg1TimeSlots();
		else if (i == 2) ventilSlots = getProg2TimeSlots();
		if (ventilSlots != null) {
			for (VentilTimeSlot vS : ventilSlots) {
				timeSlotProgram = AtlanticVentilProgram.fromProgramMode(vS.getVentilProgramMode());
				if (timeSlotProgram != null) {
					vS.setDescription(Atlantic.APP_RESOURCES.getString(timeSlotProgram.getStringResource()));
					result.add(new AtlanticTimeSlot(vS, timeSlotProgram.getColor()));
				}
			}
		}
		return result;
	}


	@Override
	public boolean canAddSlot(int day) {
		// Counts the slots from getTimeSlots(day) against the limit of 3, so a day with 2 slots
		// may take another and a day with 3 may not.
		return getTimeSlots(day).size() < getMaxTimeSlots();
	}

	@Override
	public int getMaxTimeSlots() {
		return 3;
	}

	@Override
	public boolean canEditSlot() {
		return true;
	}

	@Override
	public int getTimeSlotColor() {
		return 0;
	}

	public int getTimeSlotColorForMode(VentilProgramMode mode) {
		// PRESENCE, PRESENCE_PLUS and AWAY each have a color resource; any other mode yields 0,
		// and a null mode throws NullPointerException at the switch.
		int result = 0;
		switch (mode) {
			case PRESENCE:
				result = R.color.air_green_background;
				break;
			case PRESENCE_PLUS:
				result = R.color.gradient_blue;
				break;
			case AWAY:
				result = R.color.gray;
				break;
		}
		return result;
	}

	@Override
	public boolean canBeMoved() {
		return false;
	}

	@Override
	public String saveTimeSlotsForDay(int day, List<AtlanticTimeSlot> timeSlots) {
		return null;
	}

	@Override
	public List<Action> getActionsForCopyProgrammation(int fromDayOfWeek, List<Integer> toDayOfWeek) {
		// Returns an empty list when the new program can't be built. Otherwise one action for this
		// device carries two commands in order: the whole rewritten time program as JSON text,
		// then a program refresh.
		JSONObject timeProgram = generateNewTimeProgram(fromDayOfWeek, toDayOfWeek);
		List<Command> cList = new ArrayList<>();
		if (timeProgram == null) {
			return new ArrayList<>();
		}
		cList.add(DeviceCommandUtils.getCommandForTimeProgramState(timeProgram.toString()));
		cList.add(DeviceCommandUtils.getCommandForRefreshProgram());
		Action action = new Action(getDeviceUrl());
		action.setCommands(cList);
		List<Action> actionList = new ArrayList<>();
		actionList.add(action);
		return actionList;
	}

	@Override
	public List<Command> getScheduledCommandsToExecute(Date startDate, Date endDate) {
		return null;
	}

	@Override
	public boolean shouldUpdateAbsenceCommands() {
		return false;
	}

	private JSONObject generateNewTimeProgram(int fromDayOfWeek, List<Integer> toDayOfWeek) {
		// Copies the source day's program value into the daymode object under each target day's
		// English name and leaves the other days as they are. For example, copying Monday to
		// [Calendar.TUESDAY, Calendar.FRIDAY] writes Monday's value into "tuesday" and "friday".
		// Values outside Calendar's day constants match no case and are skipped.
		JSONObject timeProgram = super.getTimeProgram();
		VentilProgram dayProgram = super.getModeForDay(fromDayOfWeek);
		try {
			// With org.json, getJSONObject throws JSONException when "daymode" is missing or not
			// an object, so that case goes to the catch and the method returns null.
			if (timeProgram.getJSONObject("daymode") != null) {
				for (Integer dayOfWeek : toDayOfWeek) {
					switch (dayOfWeek) {
						case Calendar.SUNDAY:
							timeProgram.getJSONObject("daymode").put("sunday", dayProgram.getValue());

							break;
						case Calendar.MONDAY:
							timeProgram.getJSONObject("daymode").put("monday", dayProgram.getValue());
							break;
						case Calendar.TUESDAY:
							timeProgram.getJSONObject("daymode").put("tuesday", dayProgram.getValue());
							break;
						case Calendar.WEDNESDAY:
							timeProgram.getJSONObject("daymode").put("wednesday", dayProgram.getValue());
							break;
						case Calendar.THURSDAY:
							timeProgram.getJSONObject("daymode").put("thursday", dayProgram.getValue());
							break;
						case Calendar.FRIDAY:
							timeProgram.getJSONObject("daymode").put("friday", dayProgram.getValue());
							break;
						case Calendar.SATURDAY:
							timeProgram.getJSONObject("daymode").put("saturday", dayProgram.getValue());
							break;
					}
				}
				return timeProgram;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onProgSaveComplete() {

	}

	@Override
	public List<IProgrammableDevice> getProgDevicesInSameRoom() {
		// The list holds only this device.
		List<IProgrammableDevice> devicesList = new ArrayList<>();
		devicesList.add(this);
		return devicesList;
	}

	/**
	 * Turns the user's slots into a full day for the parent's saveProgram, with every uncovered
	 * gap becoming an AWAY slot. Example: slots 08:00-12:00 and 14:00-18:00 give AWAY 00:00-08:00,
	 * the first slot, AWAY 12:00-14:00, the second slot, then AWAY 18:00-24:00. Slots must arrive
	 * sorted by start time for the gaps to line up. An empty list saves the single AWAY slot
	 * 00:00-24:00.
	 */
	public String saveProgram(VentilProgram mode, List<AtlanticTimeSlot> timeSlots) {
		List<VentilTimeSlot> ventilTimeSlots = new ArrayList<>();
		VentilTimeSlot emptySlot = new VentilTimeSlot(0,0,0,0);
		emptySlot.setVentilProgramMode(VentilProgramMode.AWAY);
		// The pending gap runs from the previous slot's stop (00:00 for the first slot) to this
		// slot's start, and it is kept only when isEmpty() reports false.
		for (AtlanticTimeSlot regular_slot : timeSlots) {
			//timeslot is the empty occurring between two regular
			emptySlot.setStopHour(regular_slot.getStartHour());
			emptySlot.setStopMinute(regular_slot.getStartMin());
			if (!emptySlot.isEmpty()) {
				//we have to add the emptySlot to the list
				ventilTimeSlots.add(emptySlot);
				//we reset the empty slot object
				emptySlot = new VentilTimeSlot(0,0,0,0);
				emptySlot.setVentilProgramMode(VentilProgramMode.AWAY);
			}
			//now we add the regular slot
			VentilTimeSlot vts = new VentilTimeSlot(regular_slot.getStartHour(),regular_slot.getStartMin(),
					regular_slot.getStopHour(),regular_slot.getStopMin(), VentilProgramMode.fromString(regular_slot.getLabel()));
			// The mode is first taken from the label, then the description overrides it: text
			// containing "presence-plus" or equal to the localized presence-plus string gives
			// PRESENCE_PLUS, and text containing "presence" or equal to the presence string gives
			// PRESENCE. Anything else gives AWAY. Plus is tested first because "presence" is a
			// substring of "presence-plus".
			if (regular_slot.getDescription() != null) {
			if (regular_slot.getDescription().toLowerCase().contains("presence-plus") ||
					regular_slot.getDescription().equals(Atlantic.APP_RESOURCES.getString(R.string.presence_plus))) {
				vts.setVentilProgramMode(VentilProgramMode.PRESENCE_PLUS);
			} else if(regular_slot.getDescription().toLowerCase().contains("presence") ||
					regular_slot.getDescription().equals(Atlantic.APP_RESOURCES.getString(R.string.presence))) {
					vts.setVentilProgramMode(VentilProgramMode.PRESENCE);
			}  else {
				vts.setVentilProgramMode(VentilProgramMode.AWAY);
			}
			ventilTimeSlots.add(vts);
		}
		// The next gap starts where this slot stops.
		emptySlot.setStartHour(regular_slot.getStopHour());
		emptySlot.setStartMinute(regular_slot.getStopMin());
		}
		emptySlot.setStopHour(24);
		emptySlot.setStopMinute(0);
		// The trailing gap up to 24:00 is added unless the last slot already stopped at hour 24; a
		// last slot ending at 18:00 adds AWAY 18:00-24:00. Demo mode is forwarded to the parent's
		// save.
		if (emptySlot.getStartHour() != 24) ventilTimeSlots.add(emptySlot);
		return super.saveProgram(mode, ventilTimeSlots, Atlantic.isInDemoMode());
	}

	@Override
	public String getAbsenceLabel() {
		return null;
	}

	@Override
	public String getAbsenceTemperature() {
		return "--";
	}

	@Override
	public Date getDeviceAbsenceStartDate() {
		return null;
	}

	@Override
	public Date getDeviceAbsenceEndDate() {
		return null;
	}

	@Override
	public boolean isInLocalAbsence() {
		return false;
	}

	@Override
	public boolean displayAmbianceTemperature() {
		return false;
	}

	@Override
	public boolean displayAbsenceTemperature() {
		return false;
	}

	@Override
	public String getContentValue(Context context) {
		return null;
	}

	@Override
	public float getDeviceMaxTargetTemperature() {
		return 0;
	}

	@Override
	public float getDeviceMinTargetTemperature() {
		return 0;
	}

	@Override
	public String getDeviceName(boolean canAskForChange) {
		return DeviceSoapManager.getInstance()
				.getNameForDeviceUrl(getDeviceUrl());
	}

	@Override
	public String getModelState() {
		return getValueForDeviceStateName("io:ModelState");
	}

	@Override
	public String getPowerState() {
		return getValueForDeviceStateName("io:PowerState");
	}

	@Override
	public String getDevicePlace() {
		return EPPlaceManager.getInstance().getRootPlace().getPlaceName();
	}

	@Override
	public void deleteDevice() {
		DeviceManager.getInstance().deleteDevice(getDeviceUrl(), true, true);
	}

	@Override
	public ProtocolType getProtocolType() {
		return ProtocolType.IO;
	}

	@Override
	public float getRssiLevelState() {
		// Reads core:RSSILevelState as a float; a Float.MAX_VALUE result is reported as 0.
		float value = DeviceStateExtKt
				.toFloat(StringExtKt.state("core:RSSILevelState", this));
		if (value == Float.MAX_VALUE) {
			value = 0;
		}
		return value;
	}

	@Override
	public boolean shouldBeOnHome() {
		return true;
	}

	@Override
	public boolean hasConso() {
		return false;
	}

	@Override
	public boolean shouldDisplayConso() {
		return false;
	}

	@Override
	public float getTemperature() {
		return 0;
	}

	@Override
	public boolean isPodDevice() {
		return false;
	}

	@Override
	public boolean showPlace() {
		return false;
	}

	@Override
	public boolean showInSettings() {
		return true;
	}

	@Override
	public boolean hasToBeAssociatedToPlace() {
		return false;
	}

	@Override
	public boolean isAssociatedToPlace() {
		return false;
	}

	@Override
	public boolean isWinkableDevice() {
		return false;
	}

	@Override
	public boolean isDeviceAvailable() {
		// Requires the device to be both enabled and available.
		return isEnabled() && isAvailable();
	}

	@Override
	public String getSteeringLabel() {
		// we show a generic label
		return getHomeLabel();
	}

	@Override
	public String getSteeringAmbianceTemperature() {
		return "--";
	}

	@Override
	public DeviceSteeringView getDeviceSteeringView(Context context, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		VentilSteeringView view = (VentilSteeringView) inflater.inflate(
				R.layout.ventil_steering_view, parent, false);
		view.setDevice(this);
		return view;
	}

	@Override
	public List<ISteeringDevice> getDevicesInRoom() {
		// Steering treats the unit as alone in its room; Collections.singletonList returns an
		// immutable list holding only this device.
		return Collections.singletonList((ISteeringDevice) this);
	}

	/** Return list of modes that the device can have
	 */
	@Override
	public List<DeviceMode> getDeviceModes() {
		// Modes are offered in this order: MANUAL, PROG, AUTO.
		List<DeviceMode> list = new ArrayList<>();
		list.add(DeviceMode.MANUAL);
		list.add(DeviceMode.PROG);
		list.add(DeviceMode.AUTO);

		return list;
	}

	@Override
	public DeviceToolbarActionView getSteeringToolbarActionView(Context context, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		VentilationToolbarActionView view = (VentilationToolbarActionView) inflater.inflate(
				R.layout.ventilation_toolbar_action_view, parent, false);
		view.setDevice(this);
		return view;
	}

	public boolean isHeating() {
		// False when there is no ventilation mode, otherwise the inverse of its cooling flag.
		return getVentilationMode() != null && !getVentilationMode().isCooling();
	}

	@Override
	public DeviceMode getSteeringCurrentMode() {
		return getCurrentDeviceMode();
	}

	public float getInsideTemperature() {
		return super.getInsideTemperature(INSIDE_SENSOR_TEMPERATURE_TAG);
	}

	/**
	 * Builds one action group for this device in two passes. First, the overventilation,
	 * single-overventilation and rapid-cooling flags are checked in that order, and only the first
	 * true one counts; it sets the air demand state and VentilManager schedules and decides
	 * whether cooling changes. Then newMode adds configuration and ventilation-mode commands.
	 * Refreshes of the ventilation state and configuration mode go into a delayed action built
	 * with 2000, and a hideable snack bar keyed by URL and mode is attached.
	 */
	public ActionGroupWrapper setDeviceMode(DeviceMode newMode, boolean isOverventilation, boolean isSingleOverventilation, boolean isRapidCooling) {
		List<Command> commandList = new ArrayList<>();
		List<Command> delayedCommandList = new ArrayList<>();
		EPOSDevicesStates.AtlanticAirDemandModeState airModeState = getCurrentAirDemandState();
		EPOSDevicesStates.AtlanticVentilationConfigurationModeState defaultModeState = getCurrentVentilationConfigState();
		VentilationMode ventilationMode = getVentilationMode();
		// Stamps today's day, 1-based month and leap-year flag onto the current ventilation mode
		// and clears both test flags, so any ventilation-mode command built from it below carries
		// today's date. Calendar.MONTH starts at 0, hence the +1: March gives 3.
		GregorianCalendar calendar = new GregorianCalendar();
		ventilationMode.setDay(calendar.get(Calendar.DAY_OF_MONTH));
		ventilationMode.setMonth(calendar.get(Calendar.MONTH) + 1);
		ventilationMode.setLeapYear(calendar.isLeapYear(calendar.get(Calendar.YEAR)));
		ventilationMode.setEndOfLineTest(false);
		ventilationMode.setTest(false);
		CustomSnackBar snackBar = null;
		int duration;
		// hasChangedCooling records that the cooling flag must be rewritten, and isCooling holds
		// its new value. The boost, high and plain branches can only turn cooling off; rapid
		// cooling can only turn it on.
		boolean hasChangedCooling = false;
		boolean isCooling = false;
		if (isOverventilation) {
			duration = VentilManager.HOME_OVERVENTIL_DURATION;
			// Skipped when already BOOST, so a repeated request neither resends the command nor
			// restarts the schedule. Pending schedules are cancelled before the overventilation
			// schedule starts, and active cooling is switched off.
			if (airModeState != EPOSDevicesStates.AtlanticAirDemandModeState.BOOST) {
				commandList.add(DeviceCommandUtils
						.getCommandForHeatAirDemandMode(EPOSDevicesStates.AtlanticAirDemandModeState.BOOST));
				VentilManager.getInstance().cancelSchedules();
				VentilManager.getInstance().startScheduleOverventilation(getDeviceUrl(), duration);
				if (ventilationMode.isCooling()) {
					hasChangedCooling = true;
					isCooling = false;
				}
			}
		} else if (isSingleOverventilation) {
			duration = VentilManager.KITCHEN_OVERVENTIL_DURATION;
			// Works like the boost branch, but with HIGH and the kitchen duration.
			if (airModeState != EPOSDevicesStates.AtlanticAirDemandModeState.HIGH) {
				commandList.add(DeviceCommandUtils
						.getCommandForHeatAirDemandMode(EPOSDevicesStates.AtlanticAirDemandModeState.HIGH));
				VentilManager.getInstance().cancelSchedules();
				VentilManager.getInstance().startScheduleOverventilation(getDeviceUrl(), duration);
				if (ventilationMode.isCooling()) {
					hasChangedCooling = true;
					isCooling = false;
				}
			}
		} else if (isRapidCooling) {
			// Rapid cooling sets air demand to AUTO and starts a cooling schedule; when
			// isCoolingAllowed is false the flags stay unchanged and this branch adds no command
			// or schedule.
			if (isCoolingAllowed()) {
				hasChangedCooling = true;
				isCooling = true;
				commandList.add(DeviceCommandUtils
						.getCommandForHeatAirDemandMode(EPOSDevicesStates.AtlanticAirDemandModeState.AUTO));
				duration = VentilManager.COOLING_DURATION;
				VentilManager.getInstance().cancelSchedules();
				VentilManager.getInstance().startScheduleCooling(getDeviceUrl(), duration);
			}
		} else {
			// With no flag set, air demand returns to AUTO if needed, and any active cooling is
			// switched off with its schedules cancelled.
			if (airModeState != EPOSDevicesStates.AtlanticAirDemandModeState.AUTO) {
				commandList.add(DeviceCommandUtils
						.getCommandForHeatAirDemandMode(EPOSDevicesStates.AtlanticAirDemandModeState.AUTO));
			}
			if (ventilationMode.isCooling()) {
				hasChangedCooling = true;
				isCooling = false;
				VentilManager.getInstance().cancelSchedules();
			}
		}
		// Applied before the mode switch, so a PROG change sends the updated cooling flag along
		// with it.
		if (hasChangedCooling) ventilationMode.setCooling(isCooling);

		boolean simulateActionGroup = false;
		// We commpute commands depending on the mode we want to set
		switch (newMode) {
			case MANUAL:
				// MANUAL needs the STANDARD configuration; leaving PROG also sends
				// getCustomVentilationMode with prog off, carrying the new cooling value when
				// cooling changed.
				if (defaultModeState != EPOSDevicesStates.AtlanticVentilationConfigurationModeState.STANDARD) {
					commandList.add(DeviceCommandUtils
							.getCommandForHeatVentilationConfigurationMode(EPOSDevicesStates.AtlanticVentilationConfigurationModeState.STANDARD));
				}
				if (getSteeringCurrentMode() == DeviceMode.PROG) {
					simulateActionGroup = true;
					ventilationMode.setProg(false);
					VentilationMode customMode = getCustomVentilationMode();
					if (hasChangedCooling) customMode.setCooling(isCooling);
					commandList.add(DeviceCommandUtils
							.getCommandForVentilationMode(customMode));
				}
				snackBar = SnackBarHelper.getHideableSnackBar(getDeviceUrl() + "#" + newMode.toString(), R.string.snackbar_vmc_manual);
				break;
			case PROG:
				// Mode prog => Defmode = standard
				if (!ventilationMode.isProg()) {
					simulateActionGroup = true;
					ventilationMode.setProg(true);
					commandList.add(DeviceCommandUtils
							.getCommandForVentilationMode(ventilationMode));
					commandList.add(DeviceCommandUtils
							.getCommandForHeatVentilationConfigurationMode(EPOSDevicesStates.AtlanticVentilationConfigurationModeState.STANDARD));
				}
				snackBar = SnackBarHelper.getHideableSnackBar(getDeviceUrl() + "#" + newMode.toString(), R.string.snackbar_vmc_prog);
				break;
			case AUTO:
				// Mode auto => defmode = comfort
				if (defaultModeState != EPOSDevicesStates.AtlanticVentilationConfigurationModeState.COMFORT) {
					commandList.add(DeviceCommandUtils
							.getCommandForHeatVentilationConfigurationMode(EPOSDevicesStates.AtlanticVentilationConfigurationModeState.COMFORT));
				}
				if (ventilationMode.isProg()) {
					simulateActionGroup = true;
					ventilationMode.setProg(false);
					VentilationMode customMode = getCustomVentilationMode();
					if (hasChangedCooling) customMode.setCooling(isCooling);
					commandList.add(DeviceCommandUtils
							.getCommandForVentilationMode(customMode));
				}
				snackBar = SnackBarHelper.getHideableSnackBar(getDeviceUrl() + "#" + newMode.toString(), R.string.snackbar_vmc_auto);
				break;
			default:
				break;
		}
		// We have change something in the ventilation, and it was not a prog / non prog change
		if (hasChangedCooling && !simulateActionGroup) {
			commandList.add(DeviceCommandUtils.getCommandForVentilationMode(ventilationMode));
		}
		delayedCommandList.add(DeviceCommandUtils.getCommandForRefreshVentilationState());
		delayedCommandList.add(DeviceCommandUtils.getCommandForRefreshVentilationConfigurationMode());
		// The cooling action group is updated with the mode as changed above, whether or not any
		// command was added.
		VentilManager.getInstance().updateCoolingActionGroup(getDeviceUrl(), ventilationMode);

		ActionGroupWrapper.DelayedAction delayedAction = new ActionGroupWrapper.DelayedAction(getDeviceUrl(), delayedCommandList,
																								2000);
		List<String> targetUrls = new ArrayList<>();
		targetUrls.add(getDeviceUrl());

		ActionGroupWrapper actionGroupWrapper = new ActionGroupWrapper("Set device mode : " + newMode.toString(), targetUrls, commandList);
		return actionGroupWrapper.delayedAction(delayedAction).snackBar(snackBar);
	}

	/**
	 * Built from fixed values rather than today's date, unlike the mode stamped in setDeviceMode;
	 * prog, both tests and cooling are off, and callers then set cooling when it changed.
	 */
	private VentilationMode getCustomVentilationMode() {
		VentilationMode ventilationMode = new VentilationMode();
		ventilationMode.setProg(false);
		ventilationMode.setEndOfLineTest(false);
		ventilationMode.setTest(false);
		ventilationMode.setCooling(false);
		ventilationMode.setLeapYear(true);
		ventilationMode.setDay(18);
		ventilationMode.setMonth(4);
		ventilationMode.setIsDay(false);
		return ventilationMode;
	}

	/**
	 * Requests daily stacked history of io:EnergySavingState for the given range; the monthly
	 * request below reads the same state.
	 */
	public void requestDailyEnergySavingState(long fromTimestamp, long toTimestamp) {
		SensorHistoryValuesManager
				.getInstance()
				.startGetDailyStackedHistoryValues(getDeviceUrl(),
						fromTimestamp, toTimestamp,
						"io:EnergySavingState");
	}

	public void requestMonthlyEnergySavingState(long minTimestampInDate,
												long maxTimestampInDate) {
		SensorHistoryValuesManager
				.getInstance()
				.startGetMonthlyStackedHistoryValues(getDeviceUrl(),
						minTimestampInDate, maxTimestampInDate,
						"io:EnergySavingState");
	}


	@Override
	public List<Command> getCommandsForAwayMode(Date startDate, Date endDate, boolean isScheduled) {
		// The dates and isScheduled don't change the command: entering absence sets air demand to
		// AWAY, ending it sets AUTO, and isInAbsence checks for AWAY.
		List<Command> commandList = new ArrayList<>();
		commandList.add(DeviceCommandUtils
				.getCommandForHeatAirDemandMode(EPOSDevicesStates.AtlanticAirDemandModeState.AWAY));
		return commandList;
	}

	@Override
	public List<Command> getCommandsForEndAwayMode(Date currentDate) {
		List<Command> commandList = new ArrayList<>();
		commandList.add(DeviceCommandUtils
				.getCommandForHeatAirDemandMode(EPOSDevicesStates.AtlanticAirDemandModeState.AUTO));
		return commandList;
	}

	@Override
	public boolean isInAbsence() {
		return getCurrentAirDemandState() == EPOSDevicesStates.AtlanticAirDemandModeState.AWAY;
	}

	@Override
	public boolean canEditProg() {
		return true;
	}

	@Override
	public boolean isWeekViewRequired() {
		return false;
	}

	@Override
	public ATAction requiresProgAction() {
		return null;
	}

	public void requestHourlyConcentrationState(long fromTimestamp, long toTimestamp) {
		// Does nothing when there is no CO2 sensor; the daily request below behaves the same way.
		CO2Sensor co2Sensor = getCO2Sensor();
		if (co2Sensor != null) {
			co2Sensor.requestStackedHistoryValues(fromTimestamp, toTimestamp);
		}
	}

	public void requestDailyConcentrationState(long minTimestampInDate, long maxTimestampInDate) {
		CO2Sensor co2Sensor = getCO2Sensor();
		if (co2Sensor != null) {
			co2Sensor.requestDailyHistoryValues(minTimestampInDate, maxTimestampInDate);
		}
	}

	public int getQualityAirBackground() {
		// Below 800 is green, 800 up to but excluding 1500 is orange, and 1500 and above is red;
		// for example, 1499 is orange and 1500 is red. Only NaN fails every comparison and gets
		// white.
		float concentrationValue = getCO2Concentration();

		if (concentrationValue < 800) {
			return R.drawable.background_air_green;
		} else if (concentrationValue >= 800 && concentrationValue < 1500) {
			return R.drawable.background_air_orange;
		} else if (concentrationValue >= 1500) {
			return R.drawable.background_air_red;
		} else {
			return R.drawable.background_air_white;
		}
	}

	public boolean isCoolingAllowed() {
		// Returns true in this class, so the rapid-cooling branch of setDeviceMode goes ahead
		// here.
		return true;
	}
}
