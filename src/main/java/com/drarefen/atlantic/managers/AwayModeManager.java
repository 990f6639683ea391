/*
 * Runs the home's away (absence) mode: it starts, schedules, ends and reports it for every
 * absence-capable device, and the current gateway decides the path on each call. On a Wi-Fi
 * gateway, commands go straight to the devices through ExecutionManager, and state is read back
 * from each device's own absence dates. On other gateways, startAwayMode starts a chain of
 * calendar rules: START (for a scheduled start), then END, then a weekly OVERRIDE. Each rule is
 * created or updated from the previous one's callback, and the last callback sends the start
 * commands when the absence does not begin later. The shared startAwayDate, endAwayDate and
 * mActionList carry the request through that asynchronous chain, while listenForCalendarEvent
 * keeps checkAwayMode from reporting rule events during the chain and during deletions. Results
 * reach AwayModeManagerListener objects, and device command outcomes are also shown in snackbars.
 */
package com.drarefen.atlantic.managers;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.devices.IAbsenceDevice;
import com.drarefen.atlantic.devices.IHomeDevice;
import com.drarefen.atlantic.helpers.DeviceHelper;
import com.drarefen.atlantic.helpers.GatewayHelper;
import com.drarefen.atlantic.helpers.SnackBarHelper;
import com.drarefen.atlantic.listeners.AwayModeManagerListener;
import com.drarefen.atlantic.utils.StringUtils;
import com.drarefen.atlantic.views.CustomSnackBar;
import com.drarefen.epos.device.Device;
import com.drarefen.epos.enums.EPExecutionState;
import com.drarefen.epos.listeners.CalendarDayManagerListener;
import com.drarefen.epos.listeners.CalendarRuleManagerListener;
import com.drarefen.epos.listeners.ExecutionManagerListener;
import com.drarefen.epos.listeners.SingleAsyncOperationRunnable;
import com.drarefen.epos.manager.CalendarRuleManager;
import com.drarefen.epos.manager.ExecutionManager;
import com.drarefen.epos.manager.GatewayManager;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.ActionGroup;
import com.drarefen.epos.models.CalendarDay;
import com.drarefen.epos.models.CalendarDayActionTrigger;
import com.drarefen.epos.models.CalendarRule;
import com.drarefen.epos.models.CalendarRuleSpecificDay;
import com.drarefen.epos.models.CalendarRuleWeekly;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.models.EPError;
import com.drarefen.epos.models.FailedCommand;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kept as one instance through getInstance; as a CalendarRuleManagerListener, its rule events
 * drive checkAwayMode.
 */
public class AwayModeManager
        implements CalendarRuleManagerListener, CalendarDayManagerListener
{

    /**
     * Kinds of absence rule. Each rule stores the constant's priority, and its JSON metadata
     * stores the constant's metadata string as the "type" value. isAway, isScheduled,
     * getAwayTimeInMillis and isAbsenceRule match rules by these priorities (100, 99, 98), while
     * getCalendarRule matches them by metadata.
     */
    public enum AbsenceRuleType
    {
        START(100, "absenceStart"),
        END(99, "absenceEnd"),
        OVERRIDE(98, "absenceOverride"),
        UNKNOWN(-1, "");
        private final int priority;
        private final String metadata;

        AbsenceRuleType(int priority, String metadata)
        {
            this.priority = priority;
            this.metadata = metadata;
        }

        public int getPriority()
        {
            return priority;
        }

        public String getMetadata()
        {
            return metadata;
        }

        /**
         * Parses the rule metadata as JSON and returns the constant whose metadata string equals
         * its "type" field. For example, metadata with type "absenceEnd" yields END, while null,
         * empty or unparsable metadata yields UNKNOWN.
         */
        public static AbsenceRuleType getRuleTypeFromMetadata(final String metadata)
        {
            if (metadata == null || TextUtils.isEmpty(metadata))
            {
                return UNKNOWN;
            }

            final AbsenceRuleType[] ruleTypes = AbsenceRuleType.values();

            final String type;

            try
            {
                final JSONObject metadataJson = new JSONObject(metadata);
                // A missing "type" becomes the empty string, which the loop below matches to
                // UNKNOWN, whose metadata string is also empty.
                type = metadataJson.optString("type", "");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                return AbsenceRuleType.UNKNOWN;
            }

            // Constants are visited in declaration order, and no two share a metadata string, so
            // at most one can match.
            for (AbsenceRuleType ruleType : ruleTypes)
            {
                if (ruleType.getMetadata().equals(type))
                {
                    return ruleType;
                }
            }

            return AbsenceRuleType.UNKNOWN;
        }
    }

    /**
     * Written as the "version" field of every metadata object built by getMetadata; nothing in
     * this class reads it back.
     */
    private final static String RULE_VERSION = "1";

    /**
     * Receivers of the notify methods. registerListener keeps at most one entry per equal
     * listener, and each notify method iterates over a copy, so a listener may unregister itself
     * during its callback.
     */
    private final List<AwayModeManagerListener> listeners = new ArrayList<>();

    /**
     * Requested end and start of the latest request, set by startAwayMode before any rule or
     * command is built. createCalendarDay, executeStartAwayModeCommands and the rule callbacks
     * read them later, so a new startAwayMode during a pending chain changes what that chain uses.
     */
    private Date endAwayDate = null;
    private Date startAwayDate = null;
    /**
     * Copied from startAwayMode's update flag; when true, executeStartAwayModeCommands only sends
     * commands to devices that report shouldUpdateAbsenceCommands.
     */
    private boolean isUpdate = false;

    /**
     * Start commands, one Action per device URL. The list is cleared by every startAwayMode and
     * every createCalendarDay and filled by executeStartAwayModeCommands. Its size is the total
     * that the failed-device count is compared against after a failed start execution.
     */
    private final List<Action> mActionList = new ArrayList<>();

    /**
     * Day-only format for execution and action group names; it uses the default locale.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * Execution id of a running stop execution. While it is non-null, forceStopAwayMode returns at
     * once; both stop callbacks reset it to null.
     */
    private String mLeaveAbsenceUUID = null;
    /**
     * Gate for checkAwayMode. It is false while startAwayMode's chain, deleteRules or a stop
     * execution is in progress, so the rule events they cause don't trigger start or stop
     * notifications. It is set back to true where such a step ends or gives up.
     */
    private boolean listenForCalendarEvent = true;
    /**
     * Set when every device failed a start execution and the stop fallback ran. It suppresses the
     * stop result snackbar, and only the next startAwayMode clears it.
     */
    private boolean fallBack = false;
    /**
     * True for a scheduled (non-instant) start; passed to getCommandsForAwayMode so devices can
     * build commands for either case.
     */
    private boolean isScheduledCreation = false;

    private static AwayModeManager sInstance = null;

    /**
     * Creates the instance on the first call and registers it with CalendarRuleManager only at
     * that moment, so each instance is registered once.
     */
    public static AwayModeManager getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new AwayModeManager();
            CalendarRuleManager.getInstance().registerListener(sInstance);
        }
        return sInstance;
    }

    /**
     * Drops the singleton; the next getInstance builds and registers a fresh instance with empty
     * state.
     */
    public static void clear()
    {
        sInstance = null;
    }

    public void registerListener(AwayModeManagerListener listener)
    {
        if (!listeners.contains(listener))
        {
            listeners.add(listener);
        }
    }

    public void unregisterListener(AwayModeManagerListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * Starts (instant) or schedules an away period and returns before the work completes; results
     * arrive through the listeners. The update flag limits start commands to the devices that ask
     * for an update.
     */
    public void startAwayMode(Date startDate, Date endDate, boolean instant, boolean update)
    {
        // Clears actions left from a previous request before new ones are gathered.
        mActionList.clear();
        isUpdate = update;

        Date oldEndDate = getEndDate();
        Date now = new Date();
        // Keeps checkAwayMode quiet while rules are being written, and resets any previous
        // fallback.
        listenForCalendarEvent = false;
        fallBack = false;

        // Let o be the old end minus now and e the new end minus now. The request continues if
        // there is no old end, if o is negative (the old period is over), or if both o and e are
        // positive. It is dropped when the old period is still running and the new end is not in
        // the future, or when o is exactly zero. Example: an old end tomorrow and a new end an
        // hour ago give o > 0 and e < 0, so nothing changes and no listener is called. endDate
        // must be non-null whenever an old end exists.
        if (oldEndDate != null && !(
                (
                        (oldEndDate.getTime() - now.getTime()) > 0 &&
                        (endDate.getTime() - now.getTime()) > 0
                ) ||
                (oldEndDate.getTime() - now.getTime()) < 0
        ))
        {
            // Turns event reporting back on, because the chain that would have done so never
            // starts.
            listenForCalendarEvent = true;
            return;
        }

        // Stored before the gateway check so the rule and command builders below can read them.
        endAwayDate = endDate;
        startAwayDate = startDate;
        if (GatewayManager.getInstance().getCurrentGateWay() == null)
        {
            // Without a gateway nothing is sent, and listeners get a generic error.
            listenForCalendarEvent = true;
            notifyAwayModeError(new EPError("0", Atlantic.APP_RESOURCES.getString(R.string.error)));
            return;
        }

        isScheduledCreation = !instant;
        // Wi-Fi gateways use no calendar rules; each device gets its scheduled commands for the
        // whole period in a single execution.
        if (isWifiGateway())
        {
            executeInstantScheduledCommands(startDate, endDate);
        }
        else
        {
            // An instant start skips the START rule and begins the chain with the END rule at
            // endDate. A scheduled start writes the START rule at startDate, and
            // startCalendarRuleOperation then writes the END rule.
            createRule(instant ? AbsenceRuleType.END : AbsenceRuleType.START, instant ? endDate : startDate);

            // On a rule-based gateway, a scheduled start also sends the devices their scheduled
            // commands right away. That execution's outcome is not reported here, because its
            // callbacks only notify on Wi-Fi gateways.
            if (!instant)
            {
                executeInstantScheduledCommands(startDate, endDate);
            }
        }
    }

    private boolean isWifiGateway()
    {
        GatewayManager gatewayManager = GatewayManager.getInstance();
        return GatewayHelper.isGatewayWifi(gatewayManager.getCurrentGateWay());
    }

    /**
     * Gathers each absence device's scheduled commands for the start–end period into one Action
     * per device URL and applies them as a single unnamed execution. A device returning null is
     * skipped, but an empty list still adds an Action. The callbacks report success or error only
     * when the gateway is Wi-Fi, checked again at callback time; on other gateways the rule chain
     * does the reporting.
     */
    private void executeInstantScheduledCommands(Date start, Date end)
    {
        List<IAbsenceDevice> awayDevices = DeviceHelper.INSTANCE.getAbsenceDevices();
        List<Action> awayActionList = new ArrayList<>();
        for (IAbsenceDevice awayDevice : awayDevices)
        {
            List<Command> commands = awayDevice.getScheduledCommandsToExecute(start, end);
            if (commands != null)
            {
                Action action = new Action(((Device) awayDevice).getDeviceUrl());
                action.setCommands(commands);
                awayActionList.add(action);
            }
        }

        String oidExecution = ExecutionManager.getInstance().apply(awayActionList, "", true, Atlantic.isInDemoMode());
        ExecutionManager.getInstance().registerListener(new ExecutionManagerListener()
        {
            @Override
            public void onExecutionFailed(String uuid, String execId, String failure, List<FailedCommand> failedCommands, EPError epError)
            {
                if (isWifiGateway())
                {
                    notifyAwayModeError(new EPError("0", Atlantic.APP_RESOURCES.getString(R.string.error)));
                }
            }

            @Override
            public void onExecutionChangeState(String uuid, String execId, EPExecutionState epExecutionState)
            {
            }

            @Override
            public void onExecutionCompleted(String uuid, String execId)
            {
                if (isWifiGateway())
                {
                    notifyAwayModeSuccess();
                }
            }
        }, oidExecution);
    }

    /**
     * Writes the START or END specific-day rule for the date. If a non-deprecated rule of that
     * type exists, its oid is reused and the rule is updated; otherwise a new rule is created.
     * START continues with startCalendarRuleOperation, and any other type uses
     * endCalendarRuleOperation, which moves the chain on to the OVERRIDE rule. Building the rule
     * also clears mActionList through createCalendarDay.
     */
    public void createRule(AbsenceRuleType absenceRuleType, Date date)
    {
        boolean start = absenceRuleType == AbsenceRuleType.START;
        CalendarRule calendarRule = getCalendarRule(absenceRuleType);

        CalendarRuleSpecificDay rule = getCalendarRuleSpecificDay(absenceRuleType, date);
        if (calendarRule != null)
        {
            rule.setOid(calendarRule.getOid());
            CalendarRuleManager.getInstance().updateCalendarRuleSpecific(rule, start ? startCalendarRuleOperation : endCalendarRuleOperation);
        }
        else
        {
            CalendarRuleManager.getInstance().createCalendarRuleSpecific(rule, start ? startCalendarRuleOperation : endCalendarRuleOperation);
        }
    }

    /**
     * Moves an existing END rule to the given date and ignores the result; when no END rule
     * exists, nothing is created or sent.
     */
    public void updateEndRule(Date date)
    {
        CalendarRule calendarRule = getCalendarRule(AbsenceRuleType.END);

        CalendarRuleSpecificDay rule = getCalendarRuleSpecificDay(AbsenceRuleType.END, date);
        if (calendarRule != null)
        {
            rule.setOid(calendarRule.getOid());
            CalendarRuleManager.getInstance().updateCalendarRuleSpecific(rule, new SingleAsyncOperationRunnable()
            {
                @Override
                public void run(boolean success, String oid, EPError epError)
                {

                }
            });
        }
    }

    /**
     * Builds a non-final specific-day rule carrying the type's priority (START 100, END 99), its
     * JSON metadata, and a local calendar day with one trigger per device that has commands.
     */
    private CalendarRuleSpecificDay getCalendarRuleSpecificDay(AbsenceRuleType ruleType, Date date)
    {
        CalendarRuleSpecificDay rule = new CalendarRuleSpecificDay(date);
        rule.setPriority(ruleType.getPriority());
        rule.setMetadata(getMetadata(ruleType));
        rule.setFinalRule(false);
        rule.setLocalCalendarDay(createCalendarDay(ruleType, date));
        return rule;
    }

    /**
     * Returns the first non-deprecated rule whose metadata parses to the given type, or null;
     * rules are matched by metadata here, not by priority.
     */
    private CalendarRule getCalendarRule(AbsenceRuleType type)
    {
        List<CalendarRule> calendarRules = CalendarRuleManager.getInstance().getAllRules();

        for (CalendarRule calendarRule : calendarRules)
        {
            if (calendarRule.getMetadata() != null && type == AbsenceRuleType.getRuleTypeFromMetadata(calendarRule.getMetadata()) &&
                    !calendarRule.isDeprecated())
            {
                return calendarRule;
            }
        }
        return null;
    }

    /**
     * Builds the metadata JSON holding the type string and RULE_VERSION. On a JSON error it
     * returns the empty string, which getRuleTypeFromMetadata later reads as UNKNOWN.
     */
    private String getMetadata(AbsenceRuleType ruleType)
    {
        JSONObject metadataJsonObject = new JSONObject();
        try
        {
            metadataJsonObject.put("type", ruleType.getMetadata());
            metadataJsonObject.put("version", RULE_VERSION);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            metadataJsonObject = null;
        }
        return metadataJsonObject != null ? metadataJsonObject.toString() : "";
    }

    /**
     * Writes the weekly all-days OVERRIDE rule spanning the away period, with priority 98 and
     * finalRule set, then continues with passioRuleOperation. Start and end come from the stored
     * START and END rules, falling back to the requested dates; after an instant start no START
     * rule exists, so startAwayDate is used.
     */
    private void createRuleForOverridePassioProg()
    {
        CalendarRuleWeekly calendarRuleWeekly = new CalendarRuleWeekly(CalendarRuleWeekly.DayMask.AllDays, null);
        Calendar calendarEnd = Calendar.getInstance();
        Calendar calendarStart = Calendar.getInstance();
        calendarStart.setTime(getStartDate() != null ? getStartDate() : startAwayDate);
        calendarEnd.setTime(getEndDate() != null ? getEndDate() : endAwayDate);

        try
        {
            calendarRuleWeekly = (CalendarRuleWeekly) calendarRuleWeekly.clone();

            calendarRuleWeekly.setStartDay(calendarStart.get(Calendar.DAY_OF_MONTH));
            // Calendar counts months from 0 while the rule stores them from 1, so January is 0 in
            // Calendar and 1 here; getAwayTimeInMillis subtracts the 1 again when reading.
            calendarRuleWeekly.setStartMonth(calendarStart.get(Calendar.MONTH) + 1);
            calendarRuleWeekly.setStartYear(calendarStart.get(Calendar.YEAR));
            calendarRuleWeekly.setStartTimeHours(calendarStart.get(Calendar.HOUR_OF_DAY));
            calendarRuleWeekly.setStartTimeMinutes(calendarStart.get(Calendar.MINUTE));

            calendarRuleWeekly.setEndTimeHours(calendarEnd.get(Calendar.HOUR_OF_DAY));
            calendarRuleWeekly.setEndTimeMinutes(calendarEnd.get(Calendar.MINUTE));
            calendarRuleWeekly.setEndDay(calendarEnd.get(Calendar.DAY_OF_MONTH));
            calendarRuleWeekly.setEndMonth(calendarEnd.get(Calendar.MONTH) + 1);
            calendarRuleWeekly.setEndYear(calendarEnd.get(Calendar.YEAR));

            calendarRuleWeekly.setPriority(AbsenceRuleType.OVERRIDE.getPriority());
            calendarRuleWeekly.setPeriod(1);
            calendarRuleWeekly.setLocalCalendarDay(null);
            calendarRuleWeekly.setFinalRule(true);
            calendarRuleWeekly.setMetadata(getMetadata(AbsenceRuleType.OVERRIDE));
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }

        // Reuses the oid of an existing OVERRIDE rule, so a repeated start updates that rule
        // instead of adding a second one.
        CalendarRule calendarRule = getCalendarRule(AbsenceRuleType.OVERRIDE);
        if (calendarRule != null)
        {
            calendarRuleWeekly.setOid(calendarRule.getOid());
            CalendarRuleManager.getInstance().updateCalendarRuleWeekly(calendarRuleWeekly, passioRuleOperation);
        }
        else
        {
            CalendarRuleManager.getInstance().createCalendarRuleWeekly(calendarRuleWeekly, passioRuleOperation);
        }
    }

    /**
     * Sends the start commands of every absence device as one named execution; on an update,
     * devices that don't ask for new commands are skipped. With no actions at all it reports the
     * start at once. Otherwise the callbacks re-enable checkAwayMode and report the result.
     */
    private void executeStartAwayModeCommands()
    {
        List<IAbsenceDevice> awayDevices = DeviceHelper.INSTANCE.getAbsenceDevices();
        for (IAbsenceDevice awayDevice : awayDevices)
        {
            if (isUpdate && !awayDevice.shouldUpdateAbsenceCommands())
            {
                continue;
            }

            List<Command> awayCommands = awayDevice.getCommandsForAwayMode(startAwayDate, endAwayDate, isScheduledCreation);
            // Null and empty command lists add no Action, so mActionList holds only devices that
            // will actually receive commands.
            if (awayCommands != null && awayCommands.size() > 0)
            {
                Action action = new Action(((Device) awayDevice).getDeviceUrl());
                action.setCommands(awayCommands);
                mActionList.add(action);
            }
        }
        if (mActionList.isEmpty())
        {
            notifyAwayModeStarted();
            return;
        }
        String execName = "Mode Absence end (" + dateFormat.format(endAwayDate) + ")";
        String oidExecution = ExecutionManager.getInstance().apply(mActionList, execName, true, Atlantic.isInDemoMode());
        ExecutionManager.getInstance().registerListener(new ExecutionManagerListener()
        {
            @Override
            public void onExecutionFailed(String uuid, String execId, String failure, List<FailedCommand> failedCommands, EPError epError)
            {
                // handleError decides whether the failure still counts as a success. When it
                // doesn't, the number of failed devices is compared with the number of Actions
                // sent.
                boolean success = CommandManager.getInstance().handleError(false, failedCommands);
                listenForCalendarEvent = true;
                if (!success)
                {
                    List<Device> failedDevices = CommandManager.getInstance().getFailedDevices();
                    notifyAwayModeEnded();
                    // All devices failed, e.g. 3 Actions and 3 failed devices. fallBack is set
                    // first so the stop execution shows no snackbar of its own, then
                    // forceStopAwayMode deletes the rules and sends end commands. With 2 of 3
                    // failed, the rules stay. In both cases listeners hear that the mode ended,
                    // and a failure message is shown.
                    if (failedDevices.size() == mActionList.size())
                    {
                        fallBack = true;
                        forceStopAwayMode();
                    }
                    showSnackBar(getAwayResultMessage(true, mActionList.size()));
                }
                else
                {
                    notifyAwayModeStarted();
                    showSnackBar(Atlantic.APP_RESOURCES.getString(R.string.action_success));
                }
            }

            @Override
            public void onExecutionChangeState(String uuid, String execId, EPExecutionState epExecutionState)
            {
            }

            @Override
            public void onExecutionCompleted(String uuid, String execId)
            {
                listenForCalendarEvent = true;
                notifyAwayModeStarted();
            }
        }, oidExecution);
    }

    /**
     * Builds the failure text for a start (true) or an end. The home labels of failed devices that
     * implement IHomeDevice, each on a new line, fill the "names" placeholder. When the
     * failed-device count equals totalActions, the all-devices message replaces it: 1 failure out
     * of 3 lists one label, while 3 out of 3 gives the all-devices text.
     */
    private String getAwayResultMessage(boolean start, int totalActions)
    {
        StringBuilder listName = new StringBuilder();
        List<Device> failedDevices = CommandManager.getInstance().getFailedDevices();
        for (int i = 0; i < failedDevices.size(); i++)
        {
            Device failedDevice = failedDevices.get(i);
            if (failedDevice instanceof IHomeDevice)
            {
                listName.append("\n").append(((IHomeDevice) failedDevice).getHomeLabel());
            }
        }

        String result = StringUtils.formatString(start ? R.string.start_absence_failed_devices : R.string.end_absence_failed_devices, Collections.singletonList(new Pair<>("names", listName.toString())));

        if (failedDevices.size() == totalActions)
        {
            result = Atlantic.APP_RESOURCES.getString(start ? R.string.start_absence_failed_all_devices : R.string.end_absence_failed_all_devices);
        }
        return result;
    }

    public boolean isAway()
    {
        return isAway(false);
    }

    /**
     * On a rule-based gateway, the first END-priority rule that is not deprecated decides by
     * comparing its end with now; in demo mode the first END-priority rule of any kind counts as
     * away. On Wi-Fi, every absence device must be in non-local absence. Unless the raw state is
     * requested, an absence that is scheduled to start later counts as not away.
     */
    public boolean isAway(boolean shouldCheckRawState)
    {
        List<CalendarRule> calendarRuleList = CalendarRuleManager.getInstance().getAllRules();
        boolean state = false;
        if (!isWifiGateway())
        {
            for (CalendarRule calendarRule : calendarRuleList)
            {
                if (calendarRule.getPriority() == AbsenceRuleType.END.getPriority())
                {
                    if (Atlantic.isInDemoMode())
                    {
                        state = true;
                        break;
                    }
                    if (!calendarRule.isDeprecated())
                    {
                        state = getEndDate().after(new Date());
                        break;
                    }
                }
            }
        }
        else
        {
            state = devicesAreInAwayMode(false);
        }

        //On retourne l'état réel si demandé.
        if (shouldCheckRawState)
        {
            return state;
        }

        //Sinon, on retourne l'état ok.
        return state && !isScheduled();
    }

    /**
     * Counts the absence devices meeting a condition and returns true only when all of them do.
     * Without the schedule check, the condition is being in absence but not local absence; with
     * it, having an absence start date later than now. With no absence devices, the count 0 equals
     * the size 0, so the result is true.
     */
    private boolean devicesAreInAwayMode(boolean checkForSchedule)
    {
        List<IAbsenceDevice> awayDevices = DeviceHelper.INSTANCE.getAbsenceDevices();
        int devicesInAwayMode = 0;

        boolean deviceIsOk;
        for (IAbsenceDevice awayDevice : awayDevices)
        {
            deviceIsOk = false;

            if (!checkForSchedule)
            {
                deviceIsOk = awayDevice.isInAbsence() && !awayDevice.isInLocalAbsence();
            }
            else
            {
                if (checkForSchedule)
                {
                    Date start = awayDevice.getDeviceAbsenceStartDate();
                    if (start != null)
                    {
                        Calendar startCalendar = Calendar.getInstance();
                        startCalendar.setTime(start);
                        deviceIsOk = startCalendar.after(Calendar.getInstance());
                    }
                }
            }
            if (deviceIsOk)
            {
                devicesInAwayMode += 1;
            }
        }
        return devicesInAwayMode == awayDevices.size();
    }

    /**
     * Tells whether the absence starts in the future. On Wi-Fi, every device's own start date must
     * be ahead. Otherwise the first START-priority rule decides: false in demo mode, or the stored
     * start compared with now when the rule is not deprecated. Deprecated START rules are skipped,
     * and with none left the result is false.
     */
    public boolean isScheduled()
    {
        if (isWifiGateway())
        {
            return devicesAreInAwayMode(true);
        }
        boolean state = false;

        List<CalendarRule> calendarRuleList = CalendarRuleManager.getInstance().getAllRules();
        for (CalendarRule calendarRule : calendarRuleList)
        {
            if (calendarRule.getPriority() == AbsenceRuleType.START.getPriority())
            {
                if (Atlantic.isInDemoMode())
                {
                    state = false;
                    break;
                }
                if (!calendarRule.isDeprecated())
                {
                    Calendar currentCalendar = Calendar.getInstance();
                    currentCalendar.setTime(getStartDate());
                    state = currentCalendar.after(Calendar.getInstance());
                    break;
                }
            }
        }
        return state;
    }

    /**
     * Deletes the absence rules and sends the end commands, unless a stop execution is still
     * pending.
     */
    public void forceStopAwayMode()
    {
        if (mLeaveAbsenceUUID != null)
        {
            return;
        }

        deleteRules();
        executeStopAwayModeCommands();
    }

    /**
     * Both getters turn the -1 from getAwayTimeInMillis into null.
     */
    public Date getEndDate()
    {
        long timeInMillis = getAwayTimeInMillis(false);
        return timeInMillis == -1 ? null : new Date(timeInMillis);
    }

    public Date getStartDate()
    {
        long timeInMillis = getAwayTimeInMillis(true);
        return timeInMillis == -1 ? null : new Date(timeInMillis);
    }

    /**
     * On Wi-Fi, returns the earliest device date. Otherwise the first rule with the START or END
     * priority gives the date, skipping deprecated rules except in demo mode: its start day, month
     * and year, with the hour and minute of its first trigger. Example: day 5 of month 3 with a
     * 14:30 trigger gives that day at 14:30; without triggers, the current time of day is kept.
     * Seconds and milliseconds always come from now. Returns -1 when nothing matches.
     */
    private long getAwayTimeInMillis(boolean startDate)
    {
        if (isWifiGateway())
        {
            return getWifiClosestDate(startDate);
        }

        else
        {
            List<CalendarRule> calendarRuleList = CalendarRuleManager.getInstance().getAllRules();
            for (CalendarRule calendarRule : calendarRuleList)
            {
                if ((Atlantic.isInDemoMode() || !calendarRule.isDeprecated()))
                {
                    if (calendarRule.getPriority() == (startDate ? AbsenceRuleType.START : AbsenceRuleType.END).getPriority())
                    {
                        Calendar currentCalendar = Calendar.getInstance();

                        currentCalendar.set(Calendar.DAY_OF_MONTH, calendarRule.getStartDay());
                        currentCalendar.set(Calendar.MONTH, calendarRule.getStartMonth() - 1);
                        currentCalendar.set(Calendar.YEAR, calendarRule.getStartYear());

                        Calendar triggerCalendar = getTriggerCalendar(calendarRule);
                        if (triggerCalendar != null)
                        {
                            currentCalendar.set(Calendar.HOUR_OF_DAY, triggerCalendar.get(Calendar.HOUR_OF_DAY));
                            currentCalendar.set(Calendar.MINUTE, triggerCalendar.get(Calendar.MINUTE));
                        }
                        return currentCalendar.getTimeInMillis();
                    }
                }
            }
        }
        return -1L;
    }

    /**
     * Returns the earliest non-null absence start (or end) across all absence devices in
     * milliseconds, or -1 when there are no devices or none has that date; e.g. ends on the 10th
     * and the 8th give the 8th.
     */
    private long getWifiClosestDate(boolean start)
    {
        Date result = null;
        List<IAbsenceDevice> devices = DeviceHelper.INSTANCE.getAbsenceDevices();

        if (devices.isEmpty())
        {
            return -1;
        }

        for (IAbsenceDevice device : devices)
        {
            Date startDate = device.getDeviceAbsenceStartDate();
            Date endDate = device.getDeviceAbsenceEndDate();

            if ((start && startDate == null) || (!start && endDate == null))
            {
                continue;
            }

            if (result == null)
            {
                result = start ? startDate : endDate;
                continue;
            }

            if (start && startDate.before(result))
            {
                result = startDate;
            }
            else if (!start && endDate.before(result))
            {
                result = endDate;
            }
        }

        return result == null ? -1 : result.getTime();
    }

    /**
     * Returns null when the rule has no local calendar day or no triggers. Otherwise only the
     * first trigger counts: its hour and minute are set on a calendar for now, and a null first
     * trigger leaves the current time. createCalendarDay gives every trigger of a day the same
     * time, so the first one stands for all.
     */
    private Calendar getTriggerCalendar(CalendarRule rule)
    {
        Calendar result = Calendar.getInstance();

        if (rule.getLocalCalendarDay() != null)
        {
            List<CalendarDayActionTrigger> dayActionTriggerList = rule.getLocalCalendarDay().getListActions();
            if (dayActionTriggerList != null && !dayActionTriggerList.isEmpty())
            {
                CalendarDayActionTrigger actionTrigger = dayActionTriggerList.get(0);
                if (actionTrigger != null)
                {
                    result.set(Calendar.HOUR_OF_DAY, actionTrigger.getHours());
                    result.set(Calendar.MINUTE, actionTrigger.getMinutes());
                }
                return result;
            }
        }
        return null;
    }

    /**
     * Wraps one device's commands in a one-action group named after start or end and a date. A
     * start group uses the stored start date and an end group uses endDate, but the date is left
     * empty whenever no start date is known, even for end groups.
     */
    private ActionGroup getActionGroup(boolean startActionGroup, List<Command> commands, String url, Date endDate)
    {
        ActionGroup.Builder actionGroupBuilder = new ActionGroup.Builder();
        Date startDate = getStartDate();
        String date = startDate == null ? "" : dateFormat.format(startActionGroup ? startDate : endDate);
        String typeAction = startActionGroup ? "start" : "end";
        actionGroupBuilder.name("(Android) Action group for " + typeAction + " away mode (" + date + ")");

        Action action = new Action(url);

        for (Command command : commands)
        {
            action.addCommand(command);
        }

        actionGroupBuilder.addAction(action);

        return actionGroupBuilder.build();
    }

    /**
     * Builds the local calendar day for a START or END rule. Every absence device with start
     * commands (START) or end commands for the date (END) gets one trigger with its own action
     * group, all at the same hour and minute. START takes that time from startAwayDate and ignores
     * the date argument for it; END uses the date. mActionList is cleared here.
     */
    private CalendarDay createCalendarDay(AbsenceRuleType type, Date date)
    {
        boolean start = type == AbsenceRuleType.START;
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(start ? startAwayDate : date);

        List<CalendarDayActionTrigger> calendarDayActionTriggers = new ArrayList<>();
        List<IAbsenceDevice> awayDevices = DeviceHelper.INSTANCE.getAbsenceDevices();
        List<Command> commands;
        mActionList.clear();
        for (IAbsenceDevice awayDevice : awayDevices)
        {
            if (start)
            {
                commands = awayDevice.getCommandsForAwayMode(startAwayDate, endAwayDate, isScheduledCreation);
            }
            else
            {
                commands = awayDevice.getCommandsForEndAwayMode(date);
            }

            if (commands != null && commands.size() > 0)
            {
                CalendarDayActionTrigger actionTrigger = new CalendarDayActionTrigger();
                actionTrigger.setHours(dateCalendar.get(Calendar.HOUR_OF_DAY));
                actionTrigger.setMinutes(dateCalendar.get(Calendar.MINUTE));
                actionTrigger.setLocalActionGroup(getActionGroup(start, commands, ((Device) awayDevice).getDeviceUrl(), date));
                calendarDayActionTriggers.add(actionTrigger);
            }
        }
        CalendarDay calendarDay = new CalendarDay();
        calendarDay.setListActions(calendarDayActionTriggers);
        calendarDay.setLabel("used for " + (start ? "start" : "end") + " away Android");
        calendarDay.setType("DAY_OFF_AT_HOME");
        return calendarDay;
    }

    /**
     * Cancels a running or scheduled absence. When nothing is scheduled for later,
     * forceStopAwayMode also sends the end commands; rules are deleted in both cases. A scheduled
     * absence only needs its rules removed, so event reporting is turned back on right away, and
     * the checkAwayMode run by the deletion callback can report the end.
     */
    public void cancelAbsence()
    {
        boolean scheduled = isScheduled();
        if (!scheduled)
        {
            forceStopAwayMode();
        }

        deleteRules();
        if (scheduled)
        {
            listenForCalendarEvent = true;
        }
    }

    /**
     * Sends end commands for the current time to every absence device in one execution and keeps
     * its id in mLeaveAbsenceUUID until a callback clears it. Both callbacks report the stop,
     * re-enable checkAwayMode and clear the id. The failure path shows a result message only when
     * this stop is not the fallback from a failed start.
     */
    private void executeStopAwayModeCommands()
    {
        listenForCalendarEvent = false;
        List<IAbsenceDevice> awayDevices = DeviceHelper.INSTANCE.getAbsenceDevices();
        List<Command> awayCommands;
        List<Action> stopAwayModeActionList = new ArrayList<>();
        for (IAbsenceDevice awayDevice : awayDevices)
        {
            awayCommands = awayDevice.getCommandsForEndAwayMode(new Date());
            if (awayCommands != null && awayCommands.size() > 0)
            {
                Action action = new Action(((Device) awayDevice).getDeviceUrl());
                action.setCommands(awayCommands);
                stopAwayModeActionList.add(action);
            }
        }

        mLeaveAbsenceUUID = ExecutionManager.getInstance().apply(stopAwayModeActionList, "Leave Absence mode", true, Atlantic.isInDemoMode());
        ExecutionManager.getInstance().registerListener(new ExecutionManagerListener()
        {
            @Override
            public void onExecutionFailed(String uuid, String execId, String failure, List<FailedCommand> failedCommands, EPError epError)
            {
                // If handleError still counts the execution as a success, the success text is
                // shown; otherwise the partial or all-devices failure message is built from the
                // list that was sent.
                boolean setToNormalSuccess = CommandManager.getInstance().handleError(false, failedCommands);
                notifyAwayModeEnded();

                if (!fallBack)
                {
                    showSnackBar(setToNormalSuccess ? Atlantic.APP_RESOURCES.getString(R.string.action_success) :
                            getAwayResultMessage(false, stopAwayModeActionList.size()));
                }
                listenForCalendarEvent = true;
                mLeaveAbsenceUUID = null;
            }

            @Override
            public void onExecutionChangeState(String uuid, String execId, EPExecutionState epExecutionState)
            {
            }

            @Override
            public void onExecutionCompleted(String uuid, String execId)
            {
                showSnackBar(Atlantic.APP_RESOURCES.getString(R.string.action_success));
                notifyAwayModeEnded();
                listenForCalendarEvent = true;
                mLeaveAbsenceUUID = null;
            }
        }, mLeaveAbsenceUUID);
    }

    /**
     * Long snackbar anchored to the view that CommandManager supplies.
     */
    private void showSnackBar(String text)
    {
        SnackBarHelper.getSimpleSnackBar(text)
                .setDuration(CustomSnackBar.SnackBarDuration.LONG)
                .setView(CommandManager.getInstance().getSnackBarAnchorView())
                .show();
    }

    /**
     * First link of the scheduled chain: once the START rule is written, the END rule follows at
     * endAwayDate. A failure in this link or either of the next two deletes every absence rule and
     * reports the error.
     */
    private final SingleAsyncOperationRunnable startCalendarRuleOperation = (success, oid, epError) ->
    {
        if (success)
        {
            createRule(AbsenceRuleType.END, endAwayDate);
        }
        else
        {
            deleteRules();
            notifyAwayModeError(epError);
        }
    };

    /**
     * Second link: once the END rule is written, the OVERRIDE rule is written.
     */
    private final SingleAsyncOperationRunnable endCalendarRuleOperation = (success, oid, epError) ->
    {
        if (success)
        {
            createRuleForOverridePassioProg();
        }
        else
        {
            deleteRules();
            notifyAwayModeError(epError);
        }
    };

    /**
     * Last link. If the start is not in the future, it sends the start commands, and their
     * callbacks finish the process. A scheduled start only re-enables event reporting and reports
     * success.
     */
    private final SingleAsyncOperationRunnable passioRuleOperation = (success, oid, epError) ->
    {
        if (success)
        {
            if (!isScheduled())
            {
                executeStartAwayModeCommands();
            }
            else
            {
                listenForCalendarEvent = true;
                notifyAwayModeSuccess();
            }
        }
        else
        {
            deleteRules();
            notifyAwayModeError(epError);
        }
    };

    /**
     * Deletes every non-deprecated absence rule in one request; Wi-Fi gateways have no rules, so
     * it returns at once. Event reporting is switched off first, so the checkAwayMode run after a
     * successful delete only reports if a caller has switched it back on by then. When no rule
     * matches, nothing is sent and the flag stays off until a later step sets it.
     */
    private void deleteRules()
    {
        if (isWifiGateway())
        {
            return;
        }

        listenForCalendarEvent = false;
        List<CalendarRule> calendarRuleCopyList = CalendarRuleManager.getInstance().getAllRules();
        List<String> oidRuleList = new ArrayList();
        for (CalendarRule rule : calendarRuleCopyList)
        {
            Log.e("TAG", "Rule : " + rule.getOid() + " | isDeprecated : " + rule.isDeprecated() + " | isAbsence : " + isAbsenceRule(rule));

            if (!rule.isDeprecated() && isAbsenceRule(rule))
            {
                Log.e("TAG", "Delete rule : " + rule.getOid());
                oidRuleList.add(rule.getOid());
            }
        }
        if (!oidRuleList.isEmpty())
        {
            CalendarRuleManager.getInstance().deleteCalendarRules(oidRuleList, (success, oid, epError) ->
            {
                if (success)
                {
                    checkAwayMode();
                }
            });
        }
    }

    /**
     * A non-deprecated rule with metadata counts as an absence rule when its metadata type is
     * START, END or OVERRIDE, or when its priority is 98, 99 or 100; for example, an unrecognised
     * type at priority 99 still counts. The loop stops at UNKNOWN, so UNKNOWN metadata alone never
     * matches.
     */
    private boolean isAbsenceRule(CalendarRule calendarRule)
    {
        //WARNING: WEEK RULE WITHOUT METADATA CAN'T BE RECOGNIZED AS ABSENCE_RULE

        for (AbsenceRuleType type : AbsenceRuleType.values())
        {
            if (type == AbsenceRuleType.UNKNOWN)
                break;

            if (calendarRule != null && calendarRule.getMetadata() != null && !calendarRule.isDeprecated())
            {
                if ((AbsenceRuleType.getRuleTypeFromMetadata(calendarRule.getMetadata()) == type))
                {
                    return true;
                }
                else if (calendarRule.getPriority() == AbsenceRuleType.END.getPriority() ||
                        calendarRule.getPriority() == AbsenceRuleType.OVERRIDE.getPriority() ||
                        calendarRule.getPriority() == AbsenceRuleType.START.getPriority())
                {
                    return true;
                }
            }
        }


        return false;
    }

    private void notifyAwayModeSuccess()
    {
        for (AwayModeManagerListener listener : new ArrayList<>(listeners))
        {
            listener.onAwayModeSuccess();
        }
    }

    /**
     * Passes the requested end date, which stays null until startAwayMode has stored one.
     */
    private void notifyAwayModeStarted()
    {
        for (AwayModeManagerListener listener : new ArrayList<>(listeners))
        {
            listener.onAwayModeStart(endAwayDate);
        }
    }

    private void notifyAwayModeEnded()
    {
        for (AwayModeManagerListener listener : new ArrayList<>(listeners))
        {
            listener.onAwayModeStopped();
        }
    }

    private void notifyAwayModeError(EPError epError)
    {
        for (AwayModeManagerListener listener : new ArrayList<>(listeners))
        {
            listener.onAwayModeError(epError);
        }
    }

    /**
     * Reports the state after a rule change, but only while event reporting is on. No known end
     * means the mode ended; an end in the future with no pending start means it started; a past
     * end or a scheduled start reports nothing.
     */
    private void checkAwayMode()
    {
        if (listenForCalendarEvent)
        {
            if (getEndDate() == null)
            {
                notifyAwayModeEnded();
            }
            else if (new Date().before(getEndDate()) && !isScheduled())
            {
                notifyAwayModeStarted();
            }
        }
    }

    /**
     * Calendar creation and rule creation, deletion and update events all re-run checkAwayMode;
     * the other events are ignored.
     */
    @Override
    public void onCalendarCreatedEvent()
    {
        checkAwayMode();
    }

    @Override
    public void onCalendarDeletedEvent()
    {

    }

    @Override
    public void onCalendarUpdatedEvent()
    {

    }

    @Override
    public void onCalendarEvent()
    {

    }

    @Override
    public void onCalendarRuleCreatedEvent(String oid)
    {
        checkAwayMode();
    }

    @Override
    public void onCalendarRuleDeletedEvent(String oid)
    {
        checkAwayMode();
    }

    @Override
    public void onCalendarRuleUpdatedEvent(String oid)
    {
        checkAwayMode();
    }

    @Override
    public void onCalendarRuleEvent()
    {

    }
}
