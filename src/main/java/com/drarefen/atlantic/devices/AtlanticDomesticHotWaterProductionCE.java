/*
 * Models a water heater variant that supports boost, boost plus, absence programming and a shower
 * count setting, and builds the command groups the app sends to change them. Much of the behaviour
 * branches on isCEWifi(), which selects the mode labels, the protocol type, and whether absence
 * state comes from this class or from the parent. The class also listens to DeviceManager. Each
 * state change for this device's URL is pushed into eventSubject, throttled to one per 30 seconds,
 * and becomes a SOAP request for the time left before a shower. The formatted answer, or "--" when
 * there is none, is published on leftTimeSubject for views to observe.
 */
package com.drarefen.atlantic.devices;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.helpers.DeviceHelper;
import com.drarefen.atlantic.helpers.SnackBarHelper;
import com.drarefen.atlantic.managers.ATAccountManager;
import com.drarefen.atlantic.middleware.SoapCallback;
import com.drarefen.atlantic.middleware.manager.DHWSoapManager;
import com.drarefen.atlantic.middleware.model.AtlanticAccount;
import com.drarefen.atlantic.middleware.model.LeftTimeBeforeShower;
import com.drarefen.atlantic.middleware.model.MiddlewareError;
import com.drarefen.atlantic.models.ActionGroupWrapper;
import com.drarefen.atlantic.models.DeviceMode;
import com.drarefen.atlantic.views.CustomSnackBar;
import com.drarefen.atlantic.views.devices.home.dhw.DHWCEHomeView;
import com.drarefen.atlantic.views.devices.steering.DeviceSteeringView;
import com.drarefen.atlantic.views.devices.steering.dhw.DHWCESteeringView;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates.AbsenceModeState;
import com.drarefen.epos.device.EPOSDevicesStates.DHWBoostModeState;
import com.drarefen.epos.device.EPOSDevicesStates.HeatingStatusState;
import com.drarefen.epos.listeners.DeviceManagerListener;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.models.DeviceState;

import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * WATER HEATER
 */

public class AtlanticDomesticHotWaterProductionCE extends AtlanticDomesticHotWaterProduction implements IProgrammableDevice, DeviceManagerListener {

    /**
     * Throttle window in seconds used by subscribeAction: the first event in a window passes, and
     * the rest are dropped until the window ends.
     */
    private static final long REQUEST_DELAY = 30;
    /**
     * Action key pushed through eventSubject and matched in startAction.
     */
    private static final String GET_LEFT_TIME_BEFORE_SHOWER = "GetLeftTimeBeforeShower";

    /**
     * Carries device-change events to the throttled subscribers; as a PublishSubject it gives
     * subscribers only the events emitted after they subscribe.
     */
    protected final PublishSubject<String> eventSubject = PublishSubject.create();
    /**
     * Holds the latest left-time text; as a BehaviorSubject it replays the most recent value to
     * each new subscriber, so a view that subscribes late still gets the last result.
     */
    private final BehaviorSubject<String> leftTimeSubject = BehaviorSubject.create();


    /**
     * Registers with the DeviceManager singleton so that onDeviceStateChanged is called, then
     * wires the left-time action; the matching unregistration is in finalize.
     */
    public AtlanticDomesticHotWaterProductionCE(JSONObject content) {
        super(content);
        DeviceManager.getInstance().registerListener(this);
        subscribeAction(GET_LEFT_TIME_BEFORE_SHOWER);
    }

    /**
     * Adds one throttled subscriber to eventSubject that runs the given action; the emitted string
     * is ignored, so every subscribed action runs on any event. Example: events at 0, 10, 25 and
     * 35 s give runs at 0 and 35 s, because the window opened at 0 closes at 30. Each call adds
     * another subscriber.
     */
    protected void subscribeAction(final String action) {
        eventSubject.throttleFirst(REQUEST_DELAY, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {
                        startAction(action);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Dispatches an action key to its request; any other key does nothing.
     */
    protected void startAction(String action) {
        if(GET_LEFT_TIME_BEFORE_SHOWER.equals(action)) {
            startGetLeftTime();
        }
    }

    /**
     * Runs the left-time request on the IO scheduler and forwards its text to leftTimeSubject; the
     * error branch also publishes "--", so a failure shows the same placeholder as a missing
     * value.
     */
    private void startGetLeftTime() {
        getLeftTimeBeforeShower().subscribeOn(Schedulers.io()).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(String value) {
                leftTimeSubject.onNext(value);
            }

            @Override
            public void onError(Throwable e) {
                leftTimeSubject.onNext("--");
            }
        });
    }

    /**
     * Removes the DeviceManager registration made in the constructor when the garbage collector
     * finalizes the object.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        DeviceManager.getInstance().unregisterListener(this);
    }

    /**
     * Returns AUTO then MANUAL. The label is set on DeviceMode.AUTO itself rather than on a copy,
     * so that label stays on the value for any other reader until this method runs again.
     */
    @Override
    public List<DeviceMode> getDeviceModes() {
        List<DeviceMode> deviceModes = new ArrayList<>();
        DeviceMode autoMode = DeviceMode.AUTO;
        if (isCEWifi()) {
            autoMode.setStringResource(R.string.mode_eco_plus);
        } else {
            autoMode.setStringResource(R.string.mode_auto);
        }
        deviceModes.add(autoMode);
        deviceModes.add(DeviceMode.MANUAL);
        return deviceModes;
    }

    @Override
    public View getHomeView(Context context, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        DHWCEHomeView view = (DHWCEHomeView) inflater.inflate(R.layout.dhw_ce_home_item_view, parent, false);
        view.init(this);
        return view;
    }

    /**
     * Primary colour while isHeating() is true, the disabled colour otherwise.
     */
    @Override
    public int getHomeModeColor() {
        return isHeating() ? R.color.colorPrimary : R.color.home_disabled_mode_color;
    }

    /**
     * Plain ON boost and active boost plus both show the boost label; every other state falls back
     * to the parent's mode text.
     */
    @Override
    public String getContentMode(Context context) {

        if (getDHWBoostMode() == DHWBoostModeState.ON || isInBoostPlus()) {
            return context.getString(R.string.boost_mode);
        } else {
            return super.getContentMode(context);
        }

    }

    /**
     * True only for mode ON, with no check of the boost dates; isInBoostPlus covers the dated
     * cases.
     */
    public boolean isInBoost() {
        return getDHWBoostMode() == DHWBoostModeState.ON;
    }

    /**
     * Boost plus needs a start date plus either mode PROG, or mode ON with an end date. Example:
     * ON with start and end set gives true; ON with a start but no end gives false; PROG with no
     * start gives false.
     */
    public boolean isInBoostPlus() {
        Date startDate = getBoostStartDate();
        Date endDate = getBoostEndDate();

        if (startDate == null) {
            return false;
        }

        return (getDHWBoostMode() == DHWBoostModeState.ON && endDate != null) ||
                getDHWBoostMode() == DHWBoostModeState.PROG;
    }

    /**
     * Inflates the steering layout and binds this device to it.
     */
    @Override
    public DeviceSteeringView getDeviceSteeringView(Context context, ViewGroup parent) {
        DHWCESteeringView dhwSteeringView = (DHWCESteeringView) LayoutInflater.from(context).inflate(R.layout.dhw_ce_steering_view, parent, false);
        dhwSteeringView.setDevice(this);
        return dhwSteeringView;
    }

    /**
     * Activating sends a clock sync to the current time, the start and end dates, then boost mode
     * PROG. Deactivating sends mode OFF and then requests a refresh of both boost dates. The
     * snackbar key ends in "#BoostPlus".
     */
    public ActionGroupWrapper getActionForBoostPlus( boolean activate, Date start, Date end) {
        List<Command> commands = new ArrayList<>();
        if (activate) {
            commands.add(DeviceCommandUtils.getCommandForSetDateTime(Calendar.getInstance().getTime()));
            commands.add(DeviceCommandUtils.getCommandForSetBoostDate(true, start));
            commands.add(DeviceCommandUtils.getCommandForSetBoostDate(false, end));
        }

        commands.add(DeviceCommandUtils.getCommandForSetDHWBoostMode(activate ? DHWBoostModeState.PROG : DHWBoostModeState.OFF));
        if (!activate) {
            commands.add(DeviceCommandUtils.getCommandForRefreshBoostStartDate());
            commands.add(DeviceCommandUtils.getCommandForRefreshBoostEndDate());
        }

        Action a = new Action(getDeviceUrl());
        a.setCommands(commands);

        List<Action> actions = new ArrayList<>();
        actions.add(a);

        CustomSnackBar snackBar = SnackBarHelper.getHideableSnackBar(getDeviceUrl() + "#BoostPlus", R.string.snackbar_dhw_boost_boost_plus);

        return new ActionGroupWrapper("Set boost plus", actions).snackBar(snackBar);

    }

    /**
     * Same command layout as getActionForBoostPlus but with no boost mode command: activating sets
     * the clock and both dates, and deactivating only requests a refresh of the two dates.
     */
    public ActionGroupWrapper getActionForBoost(boolean activate, Date start, Date end) {
        List<Command> commands = new ArrayList<>();
        if (activate) {
            commands.add(DeviceCommandUtils.getCommandForSetDateTime(Calendar.getInstance().getTime()));
            commands.add(DeviceCommandUtils.getCommandForSetBoostDate(true, start));
            commands.add(DeviceCommandUtils.getCommandForSetBoostDate(false, end));
        } else {
            commands.add(DeviceCommandUtils.getCommandForRefreshBoostStartDate());
            commands.add(DeviceCommandUtils.getCommandForRefreshBoostEndDate());
        }

        Action a = new Action(getDeviceUrl());
        a.setCommands(commands);

        List<Action> actions = new ArrayList<>();
        actions.add(a);

        CustomSnackBar snackBar = SnackBarHelper.getHideableSnackBar(getDeviceUrl() + "#BoostPlus", R.string.snackbar_dhw_boost_boost_plus);

        return new ActionGroupWrapper("Set boost plus", actions).snackBar(snackBar);

    }

    /**
     * Untimed boost: activating syncs the clock, requests a refresh of both boost dates and sets
     * mode ON; deactivating sends only mode OFF. Unlike the dated variants, it passes the device
     * URL and commands straight to ActionGroupWrapper instead of a prebuilt Action list, and it
     * uses the "#Boost" snackbar key.
     */
    public ActionGroupWrapper getActionForBoost(boolean activate) {
        List<Command> commands = new ArrayList<>();
        if (activate) {
            commands.add(DeviceCommandUtils.getCommandForSetDateTime(Calendar.getInstance().getTime()));
            commands.add(DeviceCommandUtils.getCommandForRefreshBoostStartDate());
            commands.add(DeviceCommandUtils.getCommandForRefreshBoostEndDate());
        }
        commands.add(DeviceCommandUtils.getCommandForSetDHWBoostMode(activate ? DHWBoostModeState.ON : DHWBoostModeState.OFF));

        CustomSnackBar snackBar = SnackBarHelper.getHideableSnackBar(getDeviceUrl() + "#Boost", R.string.snackbar_dhw_boost_boost_plus);

        return new ActionGroupWrapper("Set boost", getDeviceUrl(), commands).snackBar(snackBar);

    }

    /**
     * Counts both HEATING and ON as heating; any other status, including null, gives false.
     */
    @Override
    public boolean isHeating() {
        HeatingStatusState status = getHeatingStatusState();
        return status == HeatingStatusState.HEATING || status == HeatingStatusState.ON;
    }

    /**
     * Requested and full shower counts come straight from the device's expected and remaining
     * shower states.
     */
    @Override
    public int getRequestedShowers() {
        return getNumberOfExpectedShower();
    }

    @Override
    public int getNbFullShowers() {
        return getNumberOfShowerRemaining();
    }

    /**
     * One command setting the expected shower count; the value is passed on without being checked
     * against getMin or getMax.
     */
    @Override
    public ActionGroupWrapper setTotalShowers(int numberOfShowers) {
        return new ActionGroupWrapper(
                "Set expected number of shower to " + numberOfShowers,
                getDeviceUrl(),
                DeviceCommandUtils.getCommandForSetExpectedNumberOfShower(numberOfShowers)
        );
    }

    /**
     * The bounds for the shower setting come from the device's manual-mode minimum and maximum
     * states.
     */
    @Override
    public int getMax() {
        return getMaximalShowerManualMode();
    }

    @Override
    public int getMin() {
        return getMinimalShowerManualMode();
    }

    @Override
    public List<Command> getCommandsForAwayMode(Date startDate, Date endDate, boolean isScheduled) {
        // The clock sync is added only when this is not a scheduled creation.
        return getAbsenceCommands(!isScheduled, AbsenceModeState.PROG, startDate, endDate);
    }

    /**
     * The end date is ignored; ending an absence is one command that sets absence mode OFF.
     */
    @Override
    public List<Command> getCommandsForEndAwayMode(Date endDate) {
        return Collections.singletonList(DeviceCommandUtils.getCommandForSetAbsenceMode(AbsenceModeState.OFF));
    }

    /**
     * On the wifi variant, scheduled execution reuses the absence commands without a clock sync;
     * otherwise the parent's commands are used.
     */
    @Override
    public List<Command> getScheduledCommandsToExecute(Date startDate, Date endDate) {
        if (isCEWifi()) {
            return getAbsenceCommands(false, AbsenceModeState.PROG, startDate, endDate);
        } else {
            return super.getScheduledCommandsToExecute(startDate, endDate);
        }
    }

    /**
     * Builds an optional clock sync, then the absence start and end dates, then the mode, so the
     * mode command always follows both dates. Example: withDateTime true gives four commands, and
     * false gives three.
     */
    protected List<Command> getAbsenceCommands(boolean withDateTime, AbsenceModeState absenceModeState, Date startDate, Date endDate) {
        ArrayList<Command> commandsSetAbsence = new ArrayList<>();
        if (withDateTime) {
            commandsSetAbsence.add(DeviceCommandUtils.getCommandForSetDateTime(Calendar.getInstance().getTime()));
        }
        commandsSetAbsence.add(DeviceCommandUtils.getCommandForSetAbsenceDate(true, startDate));
        commandsSetAbsence.add(DeviceCommandUtils.getCommandForSetAbsenceDate(false, endDate));
        commandsSetAbsence.add(DeviceCommandUtils.getCommandForSetAbsenceMode(absenceModeState));
        return commandsSetAbsence;
    }

    public BehaviorSubject<String> getLeftTimeSubject() {
        return leftTimeSubject;
    }

    /**
     * Wraps the callback-based SOAP call in a Single. Every path written here ends in onSuccess:
     * no account, a null response, a negative minute count and a middleware error all give "--".
     * Example: 75 minutes goes through DeviceHelper.getFormattedTimeValue, while -1 gives "--".
     */
    private Single<String> getLeftTimeBeforeShower() {
        return Single.create(emitter -> {
            AtlanticAccount a = ATAccountManager.INSTANCE.getAccount();
            if (a != null) {
                DHWSoapManager.getInstance()
                        .startGetLeftTimeBeforeShower(a.getEmail(), getDeviceUrl(), new SoapCallback<LeftTimeBeforeShower>() {
                            @Override
                            public void onSuccess(LeftTimeBeforeShower object) {
                                String result = "--";
                                if (object != null) {
                                    int leftTime = object.getNumberOfMinutes();
                                    // Zero is a valid count and is formatted; only negative values
                                    // mean there is no value.
                                    if (leftTime >= 0) {
                                        result = DeviceHelper.INSTANCE.getFormattedTimeValue(leftTime);
                                    }
                                }
                                emitter.onSuccess(result);
                            }

                            @Override
                            public void onError(MiddlewareError error) {
                                emitter.onSuccess("--");
                            }
                        });
            } else {
                emitter.onSuccess("--");
            }
        });
    }

    /**
     * Programming requires the programming-available state to equal exactly 1 and the wifi
     * variant.
     */
    @Override
    public boolean isProgAllowed() {
        return getProgrammingAvailableState() == 1 && isCEWifi();
    }

    /**
     * On wifi, absence counts as active when the mode is PROG or ON and a start date exists that
     * is already in the past; the end date is not checked. Example: PROG with a start tomorrow
     * gives false. Other variants defer to the parent.
     */
    @Override
    public boolean isInAbsence() {
        if (isCEWifi()) {
            return (getAbsenceModeState() == AbsenceModeState.PROG || getAbsenceModeState() == AbsenceModeState.ON) &&
                    getAbsenceStartDate() != null &&
                    getAbsenceStartDate().before(new Date());
        } else {
            return super.isInAbsence();
        }
    }

    /**
     * Both absence dates are reported only on wifi with mode PROG or ON, and are null otherwise.
     */
    @Override
    public Date getDeviceAbsenceStartDate() {
        if (isCEWifi() && (getAbsenceModeState() == AbsenceModeState.PROG || getAbsenceModeState() == AbsenceModeState.ON)) {
            return getAbsenceStartDate();
        }
        return null;
    }

    @Override
    public Date getDeviceAbsenceEndDate() {
        if (isCEWifi() && (getAbsenceModeState() == AbsenceModeState.PROG || getAbsenceModeState() == AbsenceModeState.ON)) {
            return getAbsenceEndDate();
        }
        return null;
    }

    /**
     * The wifi variant reports WIFI, and every other variant reports IO.
     */
    @Override
    public ProtocolType getProtocolType() {
        return isCEWifi() ? ProtocolType.WIFI : ProtocolType.IO;
    }

    /**
     * The creation, update, removal and event callbacks do nothing here; only state changes
     * trigger work.
     */
    @Override
    public void onDeviceCreated(String s) {

    }

    @Override
    public void onDeviceUpdated(String s) {

    }

    @Override
    public void onDeviceRemoved(String s) {

    }

    @Override
    public void onDeviceEvent(List<String> list) {
        // Nothing
    }

    /**
     * Events for other devices are ignored; for this device a left-time event is pushed and then
     * throttled by subscribeAction. uri must be non-null, because equals is called on it.
     */
    @Override
    public void onDeviceStateChanged(String uri, List<DeviceState> states) {
        if (uri.equals(getDeviceUrl())) {
            eventSubject.onNext(GET_LEFT_TIME_BEFORE_SHOWER);
        }
    }

}
