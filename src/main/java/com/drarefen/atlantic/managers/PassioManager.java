package com.drarefen.atlantic.managers;

import android.os.Handler;
import android.util.Log;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.devices.AtlanticAtlanticElectricalHeater;
import com.drarefen.atlantic.helpers.DeviceHelper;
import com.drarefen.atlantic.helpers.ScenarioHelper;
import com.drarefen.atlantic.models.AtlanticTimeSlot;
import com.drarefen.atlantic.models.DeviceMode;
import com.drarefen.atlantic.models.NewRuleMetadata;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates.AtlanticElectricalHeaterModeState;
import com.drarefen.epos.device.overkiz.AtlanticElectricalHeater;
import com.drarefen.epos.listeners.CalendarRuleManagerListener;
import com.drarefen.epos.listeners.MassiveAsyncOperationRunnable;
import com.drarefen.epos.listeners.SingleAsyncOperationRunnable;
import com.drarefen.epos.manager.ActionGroupManager;
import com.drarefen.epos.manager.CalendarRuleManager;
import com.drarefen.epos.manager.ExecutionManager;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.ActionGroup;
import com.drarefen.epos.models.CalendarDay;
import com.drarefen.epos.models.CalendarDayActionTrigger;
import com.drarefen.epos.models.CalendarRule;
import com.drarefen.epos.models.CalendarRuleWeekly;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.models.CommandParameter;
import com.drarefen.epos.models.EPError;
import com.drarefen.epos.models.PassioTimeSlot;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PassioManager implements CalendarRuleManagerListener, ATActionGroupManager.ActionGroupManagerListener {

    /***********************************************************************************************
     *
     *  VARIABLES MEMBRES
     *
     ***********************************************************************************************/

    private PassioManagerListener mListener;
    private static PassioManager sInstance;

    private List<String> mPassiosUrl = new ArrayList<>();

    private String mFromPlaceOID = null;
    private String mTargetPlaceOID = null;

    public static final int CALENDAR_VERSION = 3;
    public static final String CALENDAR_TYPE = "passio";

    private static final String TAG = "passio";

    boolean mIsRealRelocate = true;

    private static final String COMFORT = "comfort";
    private static final String ECO = "eco";

    /***********************************************************************************************
     *
     *  CONSTRUCTION
     *
     ***********************************************************************************************/

    public static PassioManager getInstance() {
        if (sInstance == null)
            sInstance = new PassioManager();
        return sInstance;
    }

    public void registerListener(PassioManagerListener listener) {
        CalendarRuleManager.getInstance().registerListener(this);
        mListener = listener;
    }

    /**
     * @param listener listener to unregister
     */
    public void unregisterListener(PassioManagerListener listener) {
        CalendarRuleManager.getInstance().unregisterListener(this);
        mListener = null;
    }

    /***********************************************************************************************
     *
     *  START, SAVE & COPY
     *
     ***********************************************************************************************/

    public void startSetMode(AtlanticAtlanticElectricalHeater passio, DeviceMode mode)
    {
        if (passio == null)
            return;

        //find PROG rules
        boolean enabled = mode == DeviceMode.PROG;

        Calendar calendar = Calendar.getInstance();

        List<CalendarRuleWeekly> allRuleWeekly = new ArrayList<>(CalendarRuleManager.getInstance().getAllCalendarRuleWeekly());
        List<CalendarRuleWeekly> toUpdate = new ArrayList<>();

        boolean found = false;
        for (CalendarRuleWeekly rule : allRuleWeekly)
        {
            if(rule.getMetadata() == null)
                continue;

            if (isRulePassioProg(rule))
            {
                try {
                    CalendarRuleWeekly clone = (CalendarRuleWeekly) rule.clone();
                    clone.setStartDay(calendar.get(Calendar.DAY_OF_MONTH));
                    clone.setStartMonth(calendar.get(Calendar.MONTH) + 1);
                    clone.setStartYear(calendar.get(Calendar.YEAR));
                    List<CalendarDayActionTrigger> triggers = clone.getLocalCalendarDay().getListActions();

                    for (CalendarDayActionTrigger t : triggers)
                    {
                        if (ScenarioHelper.triggerIsForPlace(t, passio.getPlaceOID()))
                        {
                            //on trouve la passio à allumer/éteindre
                            t.setEnabled(enabled);
                            found = true;
                        }
                    }
                    if(found) {
                        //la passio est bien trouvée, modifions celle-ci
                        toUpdate.add(clone);
                    }
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }

            }
        }
        //on possède dejà une programmation, on va donc updater la rule
        if (toUpdate.size() > 0) {
            CalendarRuleManager.getInstance().updateCalendarRulesWeekly(toUpdate);
        }

        if(enabled) {
            AtlanticElectricalHeaterModeState heatingMode = currentProgMode(passio.getPlaceOID(), passio);
            if (heatingMode != null && passio.getCurrentTargetHeatingLevel() != heatingMode)
            {
                List<Command> commands = new ArrayList<>();
                commands.add(DeviceCommandUtils.getCommandForHeatingMode(heatingMode, false));
                /*
                    Exécute instantanément le mode souhaité pour refléter l'activation de la programmation
                 */
                List<Action> actions = getActionsFromCommands(passio, commands);
                ExecutionManager.getInstance().apply(actions, "Set heating level in room " + passio.getPlaceOID(), false, Atlantic.isInDemoMode());
            }
        }
        if (!found)
        {
            // Cette la programmation de la pièce n'a pas de règle, créons là via un relocate vers la pièce elle-même
            List<String> urls = new ArrayList<>(passio.getPassiosInSameRoom());
            startRelocate(urls, passio.getPlaceOID(), passio.getPlaceOID(), false);
        }
    }

    public List<Action> getActionsFromCommands(AtlanticAtlanticElectricalHeater passio, List<Command> commands) {
        List<Action> actions = new ArrayList<>();
        List<AtlanticElectricalHeater> passios = DeviceHelper.INSTANCE.getPassiosInSameRoom(passio.getPlaceOID());
        for (int i = 0; i < passios.size(); i++)
        {
            Action action = new Action(passios.get(i).getDeviceUrl());
            action.setCommands(commands);
            actions.add(action);
        }
        return actions;
    }

    public void startRelocate(List<String> urls, String from, String to, boolean overlap)
    {
        if(urls == null || urls.isEmpty()) {
            return;
        }

        mPassiosUrl = urls;
        mFromPlaceOID = from;
        mTargetPlaceOID = to;

        ATActionGroupManager manager = ATActionGroupManager.getInstance();
        ActionGroup ecoToActionGroup = manager.getActionGroupForPlaceAndMode(mTargetPlaceOID, PassioTimeSlot.PassioProgMode.ECO);
        ActionGroup comfortToActionGroup = manager.getActionGroupForPlaceAndMode(mTargetPlaceOID, PassioTimeSlot.PassioProgMode.COMFORT);
        ActionGroup ecoFromActionGroup = manager.getActionGroupForPlaceAndMode(from, PassioTimeSlot.PassioProgMode.ECO);
        ActionGroup comfortFromActionGroup = manager.getActionGroupForPlaceAndMode(from, PassioTimeSlot.PassioProgMode.COMFORT);
        mIsRealRelocate = ecoToActionGroup != null || comfortToActionGroup != null || comfortFromActionGroup != null || ecoFromActionGroup != null;

        ATActionGroupManager.getInstance().register(this);
        ATActionGroupManager.getInstance().startRelocateActionGroups(urls, from, to, overlap);
    }

    private CalendarRuleWeekly getRuleForDay(CalendarRuleWeekly.DayMask day)
    {
        List<CalendarRuleWeekly> rules = CalendarRuleManager.getInstance().getAllCalendarRuleWeekly();
        for (CalendarRuleWeekly rule : rules)
        {
            if (rule.getDayMask() == day && isRulePassioProg(rule))
                return rule;
        }
        return null;
    }

    public void startCreateDefaultProgrammation()
    {
        AtlanticTimeSlot timeSlot = new AtlanticTimeSlot(0, 0, 23, 59);
        List<AtlanticTimeSlot> timeSlots = new ArrayList<>();
        timeSlots.add(timeSlot);

        String[] names = { "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
        int nameIndex = 0;

        List<CalendarRuleWeekly> calendarRuleWeeklyList = new ArrayList<>();
        for (int index = 0; index < 7; index++) {
            int i = (int) Math.pow(2, index);

            CalendarRuleWeekly.DayMask dayMask = CalendarRuleWeekly.DayMask.fromInteger(i);
            CalendarRuleWeekly calendarRuleWeekly = getRuleForDay(dayMask);
            if (calendarRuleWeekly == null) // the rule does not exist: we can create one
            {
                calendarRuleWeekly = new CalendarRuleWeekly(dayMask, "");
                Date now = new Date();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(now);

                NewRuleMetadata newRuleMetadata = new NewRuleMetadata(CALENDAR_TYPE, CALENDAR_VERSION);
                calendarRuleWeekly.setMetadata(newRuleMetadata.toJSON().toString());

                calendarRuleWeekly.setStartDay(calendar.get(Calendar.DAY_OF_MONTH));
                calendarRuleWeekly.setStartMonth(calendar.get(Calendar.MONTH) + 1);
                calendarRuleWeekly.setStartYear(calendar.get(Calendar.YEAR));
                calendarRuleWeekly.setPeriod(1);
                calendarRuleWeekly.setFinalRule(true);
                calendarRuleWeekly.setEndDay(CalendarRule.DATE_INFINIT);
                calendarRuleWeekly.setEndMonth(CalendarRule.DATE_INFINIT);
                calendarRuleWeekly.setEndYear(CalendarRule.DATE_INFINIT);
                calendarRuleWeekly.setEndTimeHours(CalendarRule.DATE_INFINIT);
                calendarRuleWeekly.setEndTimeMinutes(CalendarRule.DATE_INFINIT);

                CalendarDay calendarDay = createDefaultLocalCalendarDay();
                calendarDay.setLabel(names[nameIndex] + " Passio Programmation (Android)");
                nameIndex++;

                calendarRuleWeekly.setLocalCalendarDay(calendarDay);

                calendarRuleWeeklyList.add(calendarRuleWeekly);
            }
        }

        CalendarRuleManager.getInstance().createCalendarRulesWeekly(calendarRuleWeeklyList);
    }

    private void updateAbsenceActionGroup() {
        if (AwayModeManager.getInstance().isScheduled()) {
            AwayModeManager.getInstance().updateEndRule(AwayModeManager.getInstance().getEndDate());
        }
    }

    public void startSave(final AtlanticAtlanticElectricalHeater passio, final int day, List<AtlanticTimeSlot> timeSlots)
    {
        Log.i(TAG, "Start saving for day " + day + " with slots " + timeSlots.toString());
        if(passio == null)
            return;
        //getAllCalendar from manager
        List<CalendarRuleWeekly> allRuleWeekly = new ArrayList<>(CalendarRuleManager.getInstance().getAllCalendarRuleWeekly());
        CalendarRuleWeekly passioRule = null;

        Calendar calendar = Calendar.getInstance();

        //from this list take the rules we're interested in
        for (CalendarRuleWeekly rule : allRuleWeekly)
        {
            if (isRulePassioProg(rule))
            {
                if (rule.getDayMask() == CalendarRuleWeekly.DayMask.fromCalendarDay(day))
                {
                    try {
                        passioRule = (CalendarRuleWeekly) rule.clone();
                        passioRule.setStartDay(calendar.get(Calendar.DAY_OF_MONTH));
                        passioRule.setStartMonth(calendar.get(Calendar.MONTH) + 1);
                        passioRule.setStartYear(calendar.get(Calendar.YEAR));
                        break;
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        //check if a calendar rule is already existing
        if (passioRule == null || passioRule.getLocalCalendarDay() == null)
            return;

        //remove elements to be sure previous programmation is removed
        passioRule = cleanRuleForPlace(passioRule, passio.getPlaceOID(), passio.getPassiosInSameRoom());

        if (passioRule == null) {
            if (mListener != null)
                mListener.onPassioProgFail();
            return;
        }

        // Update time slots for the given calendar day
        final List<CalendarDayActionTrigger> triggers = passioRule.getLocalCalendarDay().getListActions();
        triggers.addAll(createActionsForDay(passio.getPassiosInSameRoom(), passio.getPlaceOID(), timeSlots, true));
        passioRule.getLocalCalendarDay().setListActions(triggers);

        String metadata = passioRule.getMetadata();

        if (metadata != null)
            metadata = metadata.replace("\n", "");
        else
            metadata = "";
        passioRule.setMetadata(metadata);

        // Launch the update
        CalendarRuleManager.getInstance().updateCalendarRuleWeekly(passioRule, new SingleAsyncOperationRunnable() {
            @Override
            public void run(boolean success, String rule, EPError error) {
                if (success) {
                    updateAbsenceActionGroup();

                    // Apply current heating level from room
                    updateHeatingLevelFromTriggers(passio, triggers);

                    if (mListener != null)
                        mListener.onPassioProgSuccess();
                } else {
                    if (mListener != null)
                        mListener.onPassioProgFail();
                }
            }
        });
    }

    public void startCopy(int dayFrom, List<Integer> daysTo)
    {
        Log.i(TAG, "Start copy from day " + dayFrom + " to days " + daysTo.toString());
        List<CalendarRuleWeekly.DayMask> dayMaskList = getDayMaskListFromCalendarDayList(daysTo);
        Calendar calendar = Calendar.getInstance();

        List<CalendarRuleWeekly> allRuleWeekly = new ArrayList<>(CalendarRuleManager.getInstance().getAllCalendarRuleWeekly());

        CalendarRuleWeekly ruleToCopy = null;
        for (CalendarRuleWeekly rule : allRuleWeekly)
        {
            if (isRulePassioProg(rule))
            {
                if (rule.getDayMask() == CalendarRuleWeekly.DayMask.fromCalendarDay(dayFrom)) {
                    try {
                        ruleToCopy = (CalendarRuleWeekly) rule.clone();
                        ruleToCopy.setStartDay(calendar.get(Calendar.DAY_OF_MONTH));
                        ruleToCopy.setStartMonth(calendar.get(Calendar.MONTH) + 1);
                        ruleToCopy.setStartYear(calendar.get(Calendar.YEAR));
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        //check is a calendar rule is already existing and contains something
        if (ruleToCopy == null || ruleToCopy.getLocalCalendarDay() == null)
            return;

        List<CalendarDayActionTrigger> listActionToCopy = ruleToCopy.getLocalCalendarDay().getListActions();


        if (listActionToCopy.isEmpty()) {
            return;
        }

        List<CalendarRuleWeekly> ruleWeeklyList = new ArrayList<>();

        CalendarDay localCalendarDay;
        //on a trouver la règle à copier, vérifions si on possède une règle pour les jours cibles
        for (CalendarRuleWeekly rule : allRuleWeekly)
        {
            if (isRulePassioProg(rule))
            {
                if (dayMaskList.contains(rule.getDayMask())) {
                    try {
                        CalendarRuleWeekly clone = (CalendarRuleWeekly) rule.clone();
                        clone.setStartDay(calendar.get(Calendar.DAY_OF_MONTH));
                        clone.setStartMonth(calendar.get(Calendar.MONTH) + 1);
                        clone.setStartYear(calendar.get(Calendar.YEAR));

                        localCalendarDay = clone.getLocalCalendarDay();
                        if (localCalendarDay == null)
                            continue;

                        // Replace iOS by Android in the label
                        String label = localCalendarDay.getLabel();
                        label = label.replace("iOS", "Android");
                        localCalendarDay.setLabel(label);

                        localCalendarDay.setListActions(listActionToCopy);
                        ruleWeeklyList.add(clone);
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (ruleWeeklyList.size() > 0) {
            CalendarRuleManager.getInstance().updateCalendarRulesWeekly(ruleWeeklyList, new MassiveAsyncOperationRunnable() {
                @Override
                public void run(boolean success, List<String> failedOIDs, EPError error) {
                    if (success) {
                        updateAbsenceActionGroup();
                        notifyCopySuccess();
                    } else {
                        notifyCopyFailed(mFromPlaceOID);
                    }
                }
            });
        }
    }

    /***********************************************************************************************
     *
     *  CalendarRuleManagerListener
     *
     ***********************************************************************************************/

    @Override
    public void onCalendarRuleEvent()
    {
    }

    @Override
    public void onCalendarRuleCreatedEvent(String oid)
    {
        Log.i("CALENDAR_RULE","rule created");
    }

    @Override
    public void onCalendarRuleUpdatedEvent(String oid)
    {

    }

    @Override
    public void onCalendarRuleDeletedEvent(String oid)
    {

    }

    /***********************************************************************************************
     *
     *  NOTIFICATIONS
     *
     ***********************************************************************************************/

    private void notifyRelocateSuccess()
    {
        if (mListener != null)
            mListener.onRelocateSuccess(mPassiosUrl, mTargetPlaceOID);
        mPassiosUrl = new ArrayList<>();
        mFromPlaceOID = null;
        mTargetPlaceOID = null;
        CalendarRuleManager.getInstance().unregisterListener(this);
    }

    private void notifyCopySuccess()
    {
        CalendarRuleManager.getInstance().unregisterListener(this);
        if (mListener != null)
            mListener.onPassioCopySuccess();
    }

    private void notifyCopyFailed(String oid)
    {
        CalendarRuleManager.getInstance().unregisterListener(this);
        if (mListener != null)
            mListener.onPassioCopyFail(oid);
    }

    /***********************************************************************************************
     *
     *  UTILS
     *
     ***********************************************************************************************/

    private boolean isRulePassioProg(CalendarRuleWeekly rule)
    {
        boolean deprecated = rule.isDeprecated();

        boolean response = false;

        if (rule != null && rule.getMetadata() != null && !deprecated) {
            NewRuleMetadata ruleMetadata = new NewRuleMetadata(rule.getMetadata());
            if (ruleMetadata.getType() != null) {
                if (ruleMetadata.getType().equalsIgnoreCase("passio") && ruleMetadata.getVersion() == CALENDAR_VERSION) {
                    response = true;
                }
            }
        }

        return response;
    }

    private List<CalendarRuleWeekly.DayMask> getDayMaskListFromCalendarDayList(List<Integer> calendarDays)
    {
        List<CalendarRuleWeekly.DayMask> dayMaskList = new ArrayList<>();
        for (int day : calendarDays)
        {
            dayMaskList.add(CalendarRuleWeekly.DayMask.fromCalendarDay(day));
        }
        return dayMaskList;
    }

    private List<CalendarDayActionTrigger> getCleanedTriggersForPlace(List<CalendarDayActionTrigger> oldTriggers, String place, List<String> passiosUrlsToRemove)
    {
        // Loop through the triggers
        List<CalendarDayActionTrigger> newTriggers = new ArrayList<>();

        for (CalendarDayActionTrigger trigger : oldTriggers) {
            // Create a copy of the trigger
            CalendarDayActionTrigger newTrigger = new CalendarDayActionTrigger();
            newTrigger.setHours(trigger.getHours());
            newTrigger.setMetadata(trigger.getMetadata());
            newTrigger.setMinutes(trigger.getMinutes());
            newTrigger.setEnabled(trigger.isEnabled());
            newTrigger.setActionGroupOid(trigger.getActionGroupOid());
            newTrigger.setTriggerType(trigger.getTriggerType());
            newTrigger.setActionGroupOid(trigger.getActionGroupOid());

            // If it does not match the place, do not edit it
            if (!ScenarioHelper.triggerIsForPlace(trigger, place)) {
                newTriggers.add(newTrigger);
                continue;
            }

            // Else check if there is a passio to remove for the trigger
            // If we find a passio, remove them
            if(ScenarioHelper.triggerContainsPassios(trigger, passiosUrlsToRemove)) {
                // This trigger contains one or several devices that needs to be removed
                ActionGroup actionGroupForTrigger = ActionGroupManager.getInstance().getActionGroupById(newTrigger.getActionGroupOid());

                ActionGroup.Builder editedActionGroup = new ActionGroup.Builder(actionGroupForTrigger);

                if (actionGroupForTrigger != null) {
                    List<Action> editedActionList = new ArrayList<>();

                    if (actionGroupForTrigger.getActions() != null)
                        for (Action a : actionGroupForTrigger.getActions()) {
                            if (!passiosUrlsToRemove.contains(a.getDeviceUrl())) {
                                Action editedAction = new Action(a.getDeviceUrl());
                                editedAction.setCommands(new ArrayList<>(a.getCommands()));

                                editedActionList.add(editedAction);
                            }
                        }

                    if (!editedActionList.isEmpty()) {
                        editedActionGroup.setActions(editedActionList);

                        ActionGroupManager.getInstance().updateActionGroup(editedActionGroup.build());
                    }
                }
            } else {
                newTriggers.add(newTrigger);
            }

        }

        return newTriggers;
    }

    private CalendarRuleWeekly cleanRuleForPlace(CalendarRuleWeekly rule, String place, List<String> passiosUrlsToRemove)
    {
        Calendar calendar = Calendar.getInstance();
        try {
            CalendarRuleWeekly clone = (CalendarRuleWeekly) rule.clone();
            clone.setStartDay(calendar.get(Calendar.DAY_OF_MONTH));
            clone.setStartMonth(calendar.get(Calendar.MONTH) + 1);
            clone.setStartYear(calendar.get(Calendar.YEAR));

            CalendarDay localCalendar = clone.getLocalCalendarDay();
            if (localCalendar != null) {
                List<CalendarDayActionTrigger> oldTriggers = clone.getLocalCalendarDay().getListActions();
                List<CalendarDayActionTrigger> newTriggers = getCleanedTriggersForPlace(oldTriggers, place, passiosUrlsToRemove);
                localCalendar.setListActions(newTriggers);

                return clone;
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return null;
    }

    private List<CalendarDayActionTrigger> getUpdatedTriggersForPlace(List<CalendarDayActionTrigger> oldTriggers, String place, List<String> passiosUrlsToSave)
    {
        boolean found = false;

        // Loop through the triggers
        List<CalendarDayActionTrigger> newTriggers = new ArrayList<>();

        for (CalendarDayActionTrigger trigger : oldTriggers) {
            // Create a new identical trigger
            CalendarDayActionTrigger newTrigger = new CalendarDayActionTrigger();
            newTrigger.setHours(trigger.getHours());
            newTrigger.setMetadata(trigger.getMetadata());
            newTrigger.setMinutes(trigger.getMinutes());
            newTrigger.setEnabled(trigger.isEnabled());
            newTrigger.setActionGroupOid(trigger.getActionGroupOid());

            // If it does not match the place, do not edit it
            if (ScenarioHelper.triggerIsForPlace(trigger, place)) {
                // Add passios to the action group of this trigger
                found = true;

                ActionGroup actionGroupForTrigger = ActionGroupManager.getInstance().getActionGroupById(trigger.getActionGroupOid());
                ActionGroup.Builder editedActionGroup = new ActionGroup.Builder(actionGroupForTrigger);

                if (actionGroupForTrigger != null && actionGroupForTrigger.getActions() != null && !actionGroupForTrigger.getActions().isEmpty()) {
                    // Add new passios to the actiongroup without deleting previous ones
                    // This seems a little bit strange to add the first command
                    Action firstAction = actionGroupForTrigger.getActions().get(0);

                    for (String passioUrl : passiosUrlsToSave) {
                        Action newAction = new Action(passioUrl);
                        newAction.setCommands(new ArrayList<>(firstAction.getCommands()));

                        editedActionGroup.addAction(newAction);
                    }

                    ActionGroupManager.getInstance().updateActionGroup(editedActionGroup.build());
                }
            }

            // We copy anyway the previous trigger
            newTriggers.add(newTrigger);
        }

        // If no trigger place was found, that means that there is no programmation yet for this
        // place. We need to create it manually with the default time slot
        if (!found) {
            AtlanticTimeSlot defaultTimeSlot = new AtlanticTimeSlot(0, 0, 23, 59);
            List<AtlanticTimeSlot> timeSlots = new ArrayList<>();
            timeSlots.add(defaultTimeSlot);

            List<CalendarDayActionTrigger> triggers = createActionsForDay(passiosUrlsToSave, place, timeSlots, false);
            newTriggers.addAll(triggers);
        }

        return newTriggers;
    }

    private CalendarRuleWeekly updateRuleForPlace(CalendarRuleWeekly rule, List<String> passiosUrlsToSave, String place)
    {
        Calendar calendar = Calendar.getInstance();
        try {
            CalendarRuleWeekly clone = (CalendarRuleWeekly) rule.clone();
            clone.setStartDay(calendar.get(Calendar.DAY_OF_MONTH));
            clone.setStartMonth(calendar.get(Calendar.MONTH) + 1);
            clone.setStartYear(calendar.get(Calendar.YEAR));

            CalendarDay localCalendar = clone.getLocalCalendarDay();
            if (localCalendar != null) {
                List<CalendarDayActionTrigger> oldTriggers = clone.getLocalCalendarDay().getListActions();
                List<CalendarDayActionTrigger> newTriggers = getUpdatedTriggersForPlace(oldTriggers, place, passiosUrlsToSave);
                localCalendar.setListActions(newTriggers);
                return clone;
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return null;
    }

    private CalendarDay createDefaultLocalCalendarDay()
    {
        CalendarDay localCalendarDay = new CalendarDay();
        localCalendarDay.setLabel("Used for Passio Programmation (Android)");
        localCalendarDay.setType("WORK_DAY");
        localCalendarDay.setLocal(true);
        localCalendarDay.setMetadata("");
        return localCalendarDay;
    }

    private List<CalendarDayActionTrigger> createActionsForDay(List<String> devices, String place, List<AtlanticTimeSlot> timeSlots, boolean isEnable)
    {
        List<PassioTimeSlot> passioTimeSlots = new ArrayList<>();
        List<CalendarDayActionTrigger> dayActions = new ArrayList<>();

        if (devices == null || timeSlots == null)
            return dayActions;

        PassioTimeSlot passioSlot = new PassioTimeSlot(0, 0, 0, 0, PassioTimeSlot.PassioProgMode.ECO);
        for (AtlanticTimeSlot timeSlot : timeSlots)
        {
            passioSlot.setStopHour(timeSlot.getStartHour());
            passioSlot.setStopMinute(timeSlot.getStartMin());
            if (!passioSlot.isEmpty())
            {
                passioTimeSlots.add(passioSlot);
                passioSlot = new PassioTimeSlot(0, 0, 0, 0, PassioTimeSlot.PassioProgMode.ECO);
            }
            passioTimeSlots.add(new PassioTimeSlot(timeSlot.getStartHour(), timeSlot.getStartMin(), timeSlot.getStopHour(), timeSlot.getStopMin(), PassioTimeSlot.PassioProgMode.COMFORT));
            passioSlot.setStartHour(timeSlot.getStopHour());
            passioSlot.setStartMinute(timeSlot.getStopMin());
        }
        passioSlot.setStopHour(24);
        passioSlot.setStopMinute(0);
        if (!passioSlot.isEmpty())
        {
            passioTimeSlots.add(passioSlot);
        }

        ATActionGroupManager actionGroupManager = ATActionGroupManager.getInstance();
        ActionGroup actionGroupEco = actionGroupManager.getActionGroupForPlaceAndMode(place, PassioTimeSlot.PassioProgMode.ECO);
        ActionGroup actionGroupComfort = actionGroupManager.getActionGroupForPlaceAndMode(place, PassioTimeSlot.PassioProgMode.COMFORT);

        for (PassioTimeSlot slot : passioTimeSlots)
        {
            List<Command> commands = new ArrayList<>();
            if (slot.getMode() == PassioTimeSlot.PassioProgMode.COMFORT)
            {
                commands.add(DeviceCommandUtils.getCommandForHeatingMode(AtlanticElectricalHeaterModeState.COMFORT, false));
            } else if (slot.getMode() == PassioTimeSlot.PassioProgMode.ECO)
            {
                commands.add(DeviceCommandUtils.getCommandForHeatingMode(AtlanticElectricalHeaterModeState.ECO, false));
            }

            List<Action> actions = new ArrayList<>();
            for (String passio : devices)
            {
                Action action = new Action(passio);
                action.setCommands(commands);
                actions.add(action);
            }

            if (actionGroupComfort == null || actionGroupEco == null) {
                // No action groups set
                continue;
            }

            /*create trigger to add to rule*/
            CalendarDayActionTrigger trigger = new CalendarDayActionTrigger();
            if (slot.getStartHour() == 24)
            {
                trigger.setHours(23);
                trigger.setMinutes(59);
            } else
            {
                trigger.setHours(slot.getStartHour());
                trigger.setMinutes(slot.getStartMinute());
            }
            if (slot.getMode() == PassioTimeSlot.PassioProgMode.COMFORT)
            {
                trigger.setActionGroupOid(actionGroupComfort.getActionGroupOID());
            } else if (slot.getMode() == PassioTimeSlot.PassioProgMode.ECO)
            {
                trigger.setActionGroupOid(actionGroupEco.getActionGroupOID());
            }
            //set isEnabled value of trigger depending of parameter
            trigger.setEnabled(isEnable);

            dayActions.add(trigger);
        }
        return dayActions;
    }

    public DeviceMode getCurrentMode(String oid) {
      //passer en param un type heater et mettre la method dans l'atlan elect impl
        List<CalendarRuleWeekly> weeklyRules = new ArrayList<>(CalendarRuleManager.getInstance().getAllCalendarRuleWeekly());

        for(CalendarRuleWeekly rule : weeklyRules) {
            if(isRulePassioProg(rule)) {
                if(rule.getLocalCalendarDay() == null || rule.getLocalCalendarDay().getListActions() == null)
                    continue;
                for(CalendarDayActionTrigger trigger : rule.getLocalCalendarDay().getListActions()) {
                    //trouver le trigger qui  a même placeOID que la passio envoyé en arg
                    if(ScenarioHelper.triggerIsForPlace(trigger, oid)) {
                        return trigger.isEnabled() ? DeviceMode.PROG : DeviceMode.MANUAL;
                    }
                }
            }
        }

        return DeviceMode.MANUAL;
    }

    private void updateHeatingLevelFromTriggers(AtlanticAtlanticElectricalHeater passio, List<CalendarDayActionTrigger> triggers) {

        AtlanticElectricalHeaterModeState heatingMode = null;

        if (triggers != null) {
            heatingMode = currentProgMode(passio.getPlaceOID(), passio);
        }
        if (heatingMode != null)
        {
            List<Command> commands = new ArrayList<>();
            commands.add(DeviceCommandUtils.getCommandForHeatingMode(heatingMode, false));
            List<Action> actions = getActionsFromCommands(passio, commands);
            ExecutionManager.getInstance().apply(actions, "Set heating level in room " + passio.getPlaceOID(), false, Atlantic.isInDemoMode());
        }
    }

    private CalendarRuleWeekly getCalendarRuleForDay(int day) {

        List<CalendarRuleWeekly> allRules = CalendarRuleManager.getInstance().getAllCalendarRuleWeekly();

        for(CalendarRuleWeekly rule : allRules) {
            if(!isRulePassioProg(rule)) {
                continue;
            }
            if(rule.getDayMask() == CalendarRuleWeekly.DayMask.fromCalendarDay(day)) {
                return rule;
            }
        }
        return null;
    }

    private List<CalendarDayActionTrigger> getTriggersForRoomWithRule(String oid , CalendarRuleWeekly rule) {

        List<CalendarDayActionTrigger> triggerList = new ArrayList<>();
        if (rule == null)
            return triggerList;
        List<CalendarDayActionTrigger> triggers = rule.getLocalCalendarDay().getListActions();
        for(CalendarDayActionTrigger trigger : triggers) {
            if(trigger == null) {
                continue;
            }
            ActionGroup ag = ActionGroupManager.getInstance().getActionGroupById(trigger.getActionGroupOid());

            if(ag != null && ag.getMetadata() != null && ag.getMetadata().equals(oid)) {
                triggerList.add(trigger);
            }
        }

        Collections.sort(triggerList, new Comparator<CalendarDayActionTrigger>() {
            @Override
            public int compare(CalendarDayActionTrigger trigger0, CalendarDayActionTrigger trigger1) {
                int start0 = trigger0.getHours()*60 + trigger0.getMinutes();
                int start1 = trigger1.getHours()*60 + trigger1.getMinutes();
                return Integer.compare(start0, start1);
            }
        });

        return triggerList;
    }

    private AtlanticElectricalHeaterModeState currentProgMode(String oid, AtlanticElectricalHeater passio) {
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_WEEK);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int todayMinutes = hour*60 + minute;

        CalendarRuleWeekly calendarRuleWeekly = getCalendarRuleForDay(day);

        List<CalendarDayActionTrigger> triggersForDay = getTriggersForRoomWithRule(oid, calendarRuleWeekly);

        AtlanticElectricalHeaterModeState heatingLevel = AtlanticElectricalHeaterModeState.UNKNOWN;

        if (triggersForDay == null)
            return heatingLevel;

        //get nearest trigger
        int count = triggersForDay.size();
        Collections.sort(triggersForDay, new Comparator<CalendarDayActionTrigger>() {
            @Override
            public int compare(CalendarDayActionTrigger trigger0, CalendarDayActionTrigger trigger1) {
                return (trigger0.getHours() > trigger1.getHours() && trigger0.getMinutes() > trigger1.getMinutes()) ? 1 : 0;
            }
        });

        for (int i = 0; i < count; i++)
        {
            int triggerTime = triggersForDay.get(i).getHours()*60 + triggersForDay.get(i).getMinutes();

            if (todayMinutes <= triggerTime) {
                //the trigger time is ok
                break;
            }
            ActionGroup ag = ActionGroupManager.getInstance().getActionGroupById(triggersForDay.get(i).getActionGroupOid());
            if (ag.getActions().size() > 0)
            {
                Action a = ag.getActions().get(0);
                if (a != null) {
                    heatingLevel = passio.getHeatingLevelFromAction(a);
                }
            }
        }

        return heatingLevel;
    }

    public boolean isPassInDerog(String oid, AtlanticElectricalHeaterModeState heatingMode, AtlanticElectricalHeater heater) {
        AtlanticElectricalHeaterModeState heatingLevel = currentProgMode(oid, heater);

        if(heatingLevel != heatingMode) {
            return true;
        }

        return false;
    }

    public boolean passioIsInDerog(String placeOID, AtlanticElectricalHeaterModeState heatingLevel) {
        //1 récupère les triggers prog du jour
        //2 quel est le trigger  le plus proche (dans le temps) (en cas d'égalité le trigger le plus vieux ?)
        if(heatingLevel != AtlanticElectricalHeaterModeState.COMFORT &&
          heatingLevel != AtlanticElectricalHeaterModeState.ECO) {
            return true;
        }

        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_WEEK);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        List<CalendarRuleWeekly> weeklyRules = new ArrayList<>(CalendarRuleManager.getInstance().getAllCalendarRuleWeekly());

        for(CalendarRuleWeekly rule : weeklyRules) {
            if(isRulePassioProg(rule)) {
                if (rule.getDayMask() != CalendarRuleWeekly.DayMask.fromCalendarDay(day)) {
                    continue;
                }
                List<CalendarDayActionTrigger> triggers = rule.getLocalCalendarDay().getListActions();
                if(triggers == null) {
                    continue;
                }

                String level = null;

                for(CalendarDayActionTrigger trigger : triggers) {
                    if (!ScenarioHelper.triggerIsForPlace(trigger, placeOID)) {
                        continue;
                    }
                    int triggerHour = trigger.getHours();
                    int triggerMinute = trigger.getMinutes();

                    if(triggerHour > hour) {
                        continue;
                    }
                    if(triggerHour == hour && triggerMinute > minute) {
                        break;
                    }
                    ActionGroup ag = ActionGroupManager.getInstance().getActionGroupById(trigger.getActionGroupOid());
                    if(ag == null) {
                        continue;
                    }
                    List<Action> actions = ag.getActions();
                    if(actions == null) {
                        continue;
                    }

                    for(Action action : actions) {
                        List<Command> commands = action.getCommands();
                        if(commands == null || commands.isEmpty()) {
                            continue;
                        }
                        Command command = commands.get(0);
                        if(command == null) {
                            continue;
                        }

                        List<CommandParameter> parameterList = command.getParameters();
                        if(parameterList == null || parameterList.isEmpty()) {
                            continue;
                        }
                        CommandParameter param = parameterList.get(0);
                        if(param == null) {
                            continue;
                        }
                        level = param.getValue();
                    }
                }

                if (level != null)
                {
                    return (COMFORT.equalsIgnoreCase(level.toLowerCase(Locale.getDefault()))  && heatingLevel != AtlanticElectricalHeaterModeState.COMFORT) ||
                            (ECO.equalsIgnoreCase(level.toLowerCase(Locale.getDefault())) && heatingLevel != AtlanticElectricalHeaterModeState.ECO);
                }

            }
        }

        return false;
    }

    /***********************************************************************************************
     *
     *  ActionGroupManagerListener
     *
     ***********************************************************************************************/

    @Override
    public void onActionGroupsUpdated()
    {
        notifyRelocateSuccess();
    }

    @Override
    public void onActionGroupsCreated()
    {
        if (mIsRealRelocate) {
            startCopyPlace(mFromPlaceOID, mTargetPlaceOID);
        } else {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startInitProg();
                    notifyRelocateSuccess();
                }
            }, 10000);
        }
    }

    private void startInitProg()
    {
        //on possede pas de programmation, celle ci n'a jamais été vue par l'application
        List<CalendarRuleWeekly> allCalendar = new ArrayList<>(CalendarRuleManager.getInstance().getAllCalendarRuleWeekly());

        Calendar calendar = Calendar.getInstance();
        CalendarDayActionTrigger comfortTrigger = getDefaultComfortTriggerForPlace(mTargetPlaceOID);

        List<CalendarRuleWeekly> ruleWeeklyList = new ArrayList<>();

        for (CalendarRuleWeekly rule : allCalendar)
        {
            if (isRulePassioProg(rule))
            {
                if (rule.getLocalCalendarDay() == null) {
                    continue;
                }
                try {
                    CalendarRuleWeekly clone = (CalendarRuleWeekly) rule.clone();
                    clone.setStartDay(calendar.get(Calendar.DAY_OF_MONTH));
                    clone.setStartMonth(calendar.get(Calendar.MONTH) + 1);
                    clone.setStartYear(calendar.get(Calendar.YEAR));
                    if(clone.getLocalCalendarDay() != null && clone.getLocalCalendarDay().getListActions() != null) {
                        clone.getLocalCalendarDay().getListActions().add(comfortTrigger);
                    } else {
                        CalendarDay localCalendarDay = createDefaultLocalCalendarDay();
                        localCalendarDay.setLabel(calendar.get(Calendar.DAY_OF_WEEK) + " Passio Programmation (Android)");
                        localCalendarDay.setListActions(new ArrayList<CalendarDayActionTrigger>());
                        localCalendarDay.addActionTrigger(comfortTrigger);
                        clone.setLocalCalendarDay(localCalendarDay);
                    }

                    ruleWeeklyList.add(clone);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }
        if (ruleWeeklyList.size() > 0)
            CalendarRuleManager.getInstance().updateCalendarRulesWeekly(ruleWeeklyList);
    }

    private void startCopyPlace(String from, String to)
    {
        List<CalendarRuleWeekly> allCalendar = new ArrayList<>(CalendarRuleManager.getInstance().getAllCalendarRuleWeekly());

        Calendar calendar = Calendar.getInstance();

        ATActionGroupManager manager = ATActionGroupManager.getInstance();
        ActionGroup ecoNewActionGroup = manager.getActionGroupForPlaceAndMode(to, PassioTimeSlot.PassioProgMode.ECO);
        ActionGroup comfortNewActionGroup = manager.getActionGroupForPlaceAndMode(to, PassioTimeSlot.PassioProgMode.COMFORT);
        ActionGroup ecoOldActionGroup = manager.getActionGroupForPlaceAndMode(from, PassioTimeSlot.PassioProgMode.ECO);
        ActionGroup comfortOldActionGroup = manager.getActionGroupForPlaceAndMode(from, PassioTimeSlot.PassioProgMode.COMFORT);

        List<CalendarRuleWeekly> ruleWeeklyList = new ArrayList<>();

        for (CalendarRuleWeekly rule : allCalendar)
        {
            if (isRulePassioProg(rule))
            {
                if (rule.getLocalCalendarDay() == null) {
                    continue;
                }
                try {
                    CalendarRuleWeekly clone = (CalendarRuleWeekly) rule.clone();
                    clone.setStartDay(calendar.get(Calendar.DAY_OF_MONTH));
                    clone.setStartMonth(calendar.get(Calendar.MONTH) + 1);
                    clone.setStartYear(calendar.get(Calendar.YEAR));
                    if(clone.getLocalCalendarDay() == null || clone.getLocalCalendarDay().getListActions() == null) {
                        continue;
                    }
                    List<CalendarDayActionTrigger> triggerList = new ArrayList<>();

                    for(CalendarDayActionTrigger trig : clone.getLocalCalendarDay().getListActions()) {
                        if(trig == null || trig.getActionGroupOid() == null) {
                            continue;
                        }

                        // Check if current trigger action group is ECO mode trigger
                        if(ecoOldActionGroup != null && trig.getActionGroupOid().equalsIgnoreCase(ecoOldActionGroup.getActionGroupOID())) {
                            if (ecoNewActionGroup != null)
                            {
                                CalendarDayActionTrigger newTrigger = getTriggerCopy(trig);
                                newTrigger.setActionGroupOid(ecoNewActionGroup.getActionGroupOID());
                                newTrigger.setOid(null);
                                triggerList.add(newTrigger);
                            }
                            continue;
                        }
                        // Check if current trigger action group is COMFORT mode trigger
                        if(comfortOldActionGroup != null && trig.getActionGroupOid().equalsIgnoreCase(comfortOldActionGroup.getActionGroupOID())) {
                            if (comfortNewActionGroup != null)
                            {
                                CalendarDayActionTrigger newTrigger = getTriggerCopy(trig);
                                newTrigger.setActionGroupOid(comfortNewActionGroup.getActionGroupOID());
                                newTrigger.setOid(null);
                                triggerList.add(newTrigger);
                            }
                        }
                    }

                    clone.getLocalCalendarDay().getListActions().addAll(triggerList);
                    ruleWeeklyList.add(clone);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }
        if (ruleWeeklyList.size() > 0)
            CalendarRuleManager.getInstance().updateCalendarRulesWeekly(ruleWeeklyList);
        notifyRelocateSuccess();
    }

    private CalendarDayActionTrigger getTriggerCopy(CalendarDayActionTrigger trig) {
        CalendarDayActionTrigger copy = new CalendarDayActionTrigger();
        copy.setActionGroupOid(trig.getActionGroupOid());
        copy.setHours(trig.getHours());
        copy.setMinutes(trig.getMinutes());
        copy.setMetadata(trig.getMetadata());
        copy.setEnabled(trig.isEnabled());
        copy.setOid(trig.getOid());

        return copy;
    }

    private CalendarDayActionTrigger getDefaultComfortTriggerForPlace(String placeOID) {
        CalendarDayActionTrigger trigger = null;
        ATActionGroupManager actionGroupManager = ATActionGroupManager.getInstance();
        ActionGroup actionGroupComfort = actionGroupManager.getActionGroupForPlaceAndMode(placeOID, PassioTimeSlot.PassioProgMode.COMFORT);

        if (actionGroupComfort != null)
        {
            trigger = new CalendarDayActionTrigger();
            trigger.setActionGroupOid(actionGroupComfort.getActionGroupOID());
            trigger.setHours(0);
            trigger.setMinutes(0);
            trigger.setMetadata("");
            trigger.setEnabled(true);
        }
        return trigger;
    }

    /***********************************************************************************************
     *
     *  LISTENER
     *
     ***********************************************************************************************/

    public interface PassioManagerListener {
        void onPassioProgSuccess();
        void onPassioProgFail();
        void onRelocateSuccess(List<String> urls, String to);
        void onRelocateFail();
        void onPassioCopySuccess();
        void onPassioCopyFail(String placeOID);
    }
}
