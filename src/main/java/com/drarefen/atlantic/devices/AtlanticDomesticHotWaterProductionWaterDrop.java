/*
 * Device model for a domestic hot-water unit that extends the CE variant. It supplies its home,
 * steering and toolbar views, the list of modes, and command groups for mode, shower count, boost
 * and absence, along with a remaining-hot-water figure. getHomeView and state changes for this
 * device's URL request a new figure by emitting GET_REMAINING_HOT_WATER on eventSubject. When
 * startAction is handed that id, it runs a SOAP call on the RxJava io scheduler and publishes the
 * result into remainingHotWaterSubject, which getRemainingHotWaterSubject exposes. Every failure
 * path publishes GetRemainingHotWater(false, -1), so the subject only ever receives values.
 */
package com.drarefen.atlantic.devices;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.managers.ATAccountManager;
import com.drarefen.atlantic.middleware.SoapCallback;
import com.drarefen.atlantic.middleware.manager.DHWSoapManager;
import com.drarefen.atlantic.middleware.model.AtlanticAccount;
import com.drarefen.atlantic.middleware.model.GetRemainingHotWater;
import com.drarefen.atlantic.middleware.model.MiddlewareError;
import com.drarefen.atlantic.models.ActionGroupWrapper;
import com.drarefen.atlantic.models.DeviceMode;
import com.drarefen.atlantic.views.devices.home.WaterDropHomeView;
import com.drarefen.atlantic.views.devices.steering.DeviceSteeringView;
import com.drarefen.atlantic.views.devices.steering.WaterDropSteeringView;
import com.drarefen.atlantic.views.devices.steering.toolbar.DHWToolbarActionView;
import com.drarefen.atlantic.views.devices.steering.toolbar.DeviceToolbarActionView;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.models.DeviceState;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class AtlanticDomesticHotWaterProductionWaterDrop extends AtlanticDomesticHotWaterProductionCE {

    /**
     * Action id that serves two purposes: it requests a fetch when emitted on eventSubject, and it
     * selects the fetch branch in startAction.
     */
    public static final String GET_REMAINING_HOT_WATER = "GetRemainingHotWater";
    public static int ALLOWED_PROGRAMMING = 1;
    public static int NOT_ALLOWED_PROGRAMMING = 0;
    private final static long TIME_SET_AFTER_REFRESH = -2681999176L;

    /**
     * Holds the latest remaining-hot-water result. It is created with no default, so a subscriber
     * gets nothing until the first fetch finishes; after that, each new subscriber immediately
     * gets the newest value.
     */
    private final BehaviorSubject<GetRemainingHotWater> remainingHotWaterSubject = BehaviorSubject.create();

    public AtlanticDomesticHotWaterProductionWaterDrop(JSONObject device) {
        super(device);
        // Registers GET_REMAINING_HOT_WATER as an action of this device; startAction below is
        // where that id is acted on.
        subscribeAction(GET_REMAINING_HOT_WATER);
    }

    @Override
    protected void startAction(String actionId) {
        // The parent's handling runs first for every id, so its actions still fire; only this one
        // id adds the fetch.
        super.startAction(actionId);
        if (actionId.equals(GET_REMAINING_HOT_WATER)) {
            startGetRemainingHotWater();
        }
    }

    @Override
    public View getHomeView(Context context, ViewGroup parent) {
        // Each time the home view is built, a fresh figure is requested before the view exists;
        // the result arrives later through remainingHotWaterSubject.
        eventSubject.onNext(GET_REMAINING_HOT_WATER);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false, so the caller must add the returned view to parent itself.
        WaterDropHomeView waterDropHomeView = (WaterDropHomeView) inflater.inflate(R.layout.water_drop_home_view, parent, false);
        waterDropHomeView.init(this);
        return waterDropHomeView;
    }

    @Override
    public DeviceToolbarActionView getSteeringToolbarActionView(Context context, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        DHWToolbarActionView view = (DHWToolbarActionView) inflater.inflate(R.layout.dhw_toolbar_action_view, parent, false);
        view.hideHeatingDote();
        view.setDevice(this);
        return view;
    }

    @Override
    public boolean isInAbsence() {
        // Absence counts here only when the start date is not flagged by isUnknownDate. State ON
        // with a null start date also counts, because isUnknownDate returns false for null.
        return getAbsenceModeState() == EPOSDevicesStates.AbsenceModeState.ON && !isUnknownDate(getAbsenceStartDate());
    }

    @Override
    public boolean isInLocalAbsence() {
        // When the state is ON, exactly one of isInAbsence and isInLocalAbsence is true. Example:
        // a start date in 1970 gives year 1970 < 2000, so this returns true and isInAbsence
        // returns false.
        return getAbsenceModeState() == EPOSDevicesStates.AbsenceModeState.ON && isUnknownDate(getAbsenceStartDate());
    }

    /**
     * Returns true only for a non-null date whose year is below 2000. The year is read through
     * Calendar in the default time zone, so a date on a year boundary can fall on either side.
     */
    private boolean isUnknownDate(Date date) {

        if (date == null) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(date);
        return calendar.get(Calendar.YEAR) < 2000;
    }

    @Override
    public List<DeviceMode> getDeviceModes() {
        List<DeviceMode> deviceModes = new ArrayList<>();

        // The label is set on the DeviceMode.AUTO object itself, not on a copy, so it keeps
        // whichever resource the latest call chose.
        DeviceMode autoMode = DeviceMode.AUTO;
        if (isCEWifi()) {
            autoMode.setStringResource(R.string.mode_eco_plus);
        } else {
            autoMode.setStringResource(R.string.mode_auto);
        }

        // The order is fixed: MANUAL first, then AUTO.
        deviceModes.add(DeviceMode.MANUAL);
        deviceModes.add(autoMode);

        return deviceModes;
    }

    @Override
    public ActionGroupWrapper setDeviceMode(DeviceMode newMode, boolean manualRequest) {

        // Starts from the parent's command group and appends a programming-availability refresh
        // for every mode, placed after the parent's commands.
        ActionGroupWrapper actionGroupWrapper = super.setDeviceMode(newMode, manualRequest)
                .addCommand(DeviceCommandUtils.getCommandForRefreshProgrammingAvailable());

        // Only a switch to AUTO also appends the shower-count control refresh.
        if(newMode == DeviceMode.AUTO){
          actionGroupWrapper.addCommand(DeviceCommandUtils.getCommandForRefreshNumberControlShowerRequest());
        }

        return actionGroupWrapper;
    }

    @Override
    public DeviceSteeringView getDeviceSteeringView(Context context, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        WaterDropSteeringView view = (WaterDropSteeringView) inflater.inflate(R.layout.view_steering_water_drop, parent, false);
        view.setDevice(this);
        return view;
    }

    @Override
    public ActionGroupWrapper setTotalShowers(int numberOfExpectedShower) {
        List<Command> commands = new ArrayList<>();
        commands.add(DeviceCommandUtils.getCommandForSetExpectedNumberOfShower(numberOfExpectedShower));
        commands.add(DeviceCommandUtils.getCommandForRefreshHeatingStatus());
        commands.add(DeviceCommandUtils.getCommandForRefreshNumberOfShowerRemaining());
        // The label includes the requested count; for example, 3 gives "Set expected number of
        // shower to 3".
        return new ActionGroupWrapper("Set expected number of shower to " + numberOfExpectedShower, getDeviceUrl(), commands);
    }

    @Override
    public List<Command> getCommandsForAwayMode(Date startDate, Date endDate, boolean isScheduled) {
        // The clock is set only outside a scheduled creation, and the scheduled commands never set it.
        return getAbsenceCommands(!isScheduled, EPOSDevicesStates.AbsenceModeState.ON, startDate, endDate);
    }

    /**
     * Gives the same result as getCommandsForAwayMode(startDate, endDate, true): both pass false
     * for the clock flag and ON as the state.
     */
    @Override
    public List<Command> getScheduledCommandsToExecute(Date startDate, Date endDate) {
        return getAbsenceCommands(false, EPOSDevicesStates.AbsenceModeState.ON, startDate, endDate);
    }

    public ActionGroupWrapper getActionForBoostOffOn() {
        List<Command> commands = new ArrayList<>();
        // Command order within the one group: set the device clock to the current local time,
        // refresh both boost dates, then set boost OFF followed by ON.
        commands.add(DeviceCommandUtils.getCommandForSetDateTime(Calendar.getInstance().getTime()));
        commands.add(DeviceCommandUtils.getCommandForRefreshBoostStartDate());
        commands.add(DeviceCommandUtils.getCommandForRefreshBoostEndDate());
        commands.add(DeviceCommandUtils.getCommandForSetDHWBoostMode(EPOSDevicesStates.DHWBoostModeState.OFF));
        commands.add(DeviceCommandUtils.getCommandForSetDHWBoostMode(EPOSDevicesStates.DHWBoostModeState.ON));
        return new ActionGroupWrapper("Set boost", getDeviceUrl(), commands);
    }


    public ActionGroupWrapper setAbsenceMode(EPOSDevicesStates.AbsenceModeState absenceState) {
        // Builds a single-command group; absenceState is passed through unchanged, and the label
        // uses its string form.
        return new ActionGroupWrapper("Set Absence mode of device to " + absenceState, getDeviceUrl(), DeviceCommandUtils.getCommandForSetAbsenceMode(absenceState));
    }

    @Override
    public ProtocolType getProtocolType() {
        return ProtocolType.WIFI;
    }

    public boolean isInError() {
        // Only error types 0 and 1 count. A null error state or any other type means the device is
        // not in error. getErrorState is called again for each check.
        return getErrorState() != null && (getErrorState().getType() == 0 || getErrorState().getType() == 1);
    }

    private void startGetRemainingHotWater() {
        // Runs the fetch on the io scheduler and routes every outcome into
        // remainingHotWaterSubject.
        getRemainingHotWater()
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<GetRemainingHotWater>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(GetRemainingHotWater getRemainingHotWater) {
                        remainingHotWaterSubject.onNext(getRemainingHotWater);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reached when the account manager has no account or the create block
                        // throws. It publishes the same (false, -1) fallback used for SOAP
                        // failures, so subscribers see one shape for every failure.
                        remainingHotWaterSubject.onNext(new GetRemainingHotWater(false, -1));
                    }
                });
    }

    private Single<GetRemainingHotWater> getRemainingHotWater() {
        // The account is looked up when the Single is subscribed, on the io thread, not when it is
        // built.
        return Single.create(emitter -> {
            AtlanticAccount account = ATAccountManager.INSTANCE.getAccount();
            if (account == null) {
                // Each isDisposed check stops the emitter from signalling after the subscriber has
                // gone.
                if (!emitter.isDisposed()) {
                    emitter.onError(new Throwable());
                }
            } else {
                DHWSoapManager.getInstance().startGetRemainingHotWater(account.getEmail(), getDeviceUrl(), new SoapCallback<GetRemainingHotWater>() {
                    @Override
                    public void onSuccess(GetRemainingHotWater getRemainingHotWater) {
                        if (!emitter.isDisposed()) {
                            // A null payload from the SOAP layer is turned into the (false, -1)
                            // fallback.
                            if (getRemainingHotWater != null) {
                                emitter.onSuccess(getRemainingHotWater);
                            } else {
                                emitter.onSuccess(new GetRemainingHotWater(false, -1));
                            }
                        }
                    }

                    @Override
                    public void onError(MiddlewareError error) {
                        if (!emitter.isDisposed()) {
                            // SOAP errors complete as a success carrying the fallback, not as an
                            // error. As a result, the observer's onError above sees only the
                            // missing-account case or a thrown exception.
                            emitter.onSuccess(new GetRemainingHotWater(false, -1));
                        }
                    }
                });
            }

        });
    }

    /**
     * Returns the live subject, not a copy.
     */
    public BehaviorSubject<GetRemainingHotWater> getRemainingHotWaterSubject() {
        return remainingHotWaterSubject;
    }

    /**
     * Requests a refresh of the remaining hot water when the states of this device change.
     */
    @Override
    public void onDeviceStateChanged(String toUrl, List<DeviceState> deviceStates) {
        // toUrl must be non-null, because equals is called on it; states for other device URLs are
        // ignored.
        if (toUrl.equals(getDeviceUrl())) {
            eventSubject.onNext(GET_REMAINING_HOT_WATER);
        }
    }
}
