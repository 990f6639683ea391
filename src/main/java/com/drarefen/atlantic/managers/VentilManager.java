/*
 * Runs a once-per-second countdown to the next scheduled run of the overventilation or cooling
 * action group and reports the remaining time as HH:MM:SS to one listener. The three countdowns
 * share one remaining-time field, so each run method first cancels all three and only one counts
 * at a time. The remaining time is the scheduled group's UTC time minus the current time. When no
 * schedule exists, the run method hides the timer and creates the action group on its first
 * attempt. The class also starts, cancels and updates those scheduled action groups through
 * ScenarioHelper and ActionGroupManager.
 */
package com.drarefen.atlantic.managers;

import android.os.Handler;
import android.os.Looper;

import com.drarefen.atlantic.devices.AtlanticAtlanticHeatRecoveryVentilation;
import com.drarefen.atlantic.helpers.ScenarioHelper;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.manager.ActionGroupManager;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.ActionGroup;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.models.ScheduledActionGroup;
import com.drarefen.epos.models.VentilationMode;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class VentilManager {

    // CONSTANTS
    public static long INTERVAL = 1000;
    public static int HOME_OVERVENTIL_DURATION = 60 * 60 * 1000;     // 60 min expressed in milli seconds
    public static int KITCHEN_OVERVENTIL_DURATION = 30 * 60 * 1000;  // 30 min expressed in milli seconds
    public static int COOLING_DURATION = 120 * 60 * 1000;            // 120 min expressed in milli seconds

    public interface VentilManagerListener {
        void onHomeTempoHasChanged(String tempoValue);
        void onHomeOverventilHasFinished();
        void onKitchenTempoHasChanged(String tempoValue);
        void onKitchenOverventilHasFinished();
        void onCoolingTempoHasChanged(String tempoValue);
        void onCoolingHasFinished();

        void hideHomeOverventilTimer();
        void hideKitchenOverventilTimer();
        void hideCoolingTimer();
    }

    private static VentilManager sInstance = null;
    /**
     * There is one listener slot; register and each run method overwrite it.
     */
    private VentilManagerListener mListener = null;

    /**
     * Remaining milliseconds of whichever countdown is active. It is shared by all three tasks,
     * and any cancel method resets it to 0.
     */
    private long mTimer = 0;

    /**
     * Posts every tick after the first one.
     */
    private Handler mHandler;
    private Runnable mHandlerHomeOverventilTask;
    private Runnable mHandlerKitchenOverventilTask;
    private Runnable mHandlerCoolingTask;

    /**
     * These flags keep each run method from creating its action group more than once. No code in
     * this class sets them back to false.
     */
    private boolean mHomeVentilActionGroupCreated;
    private boolean mKitchenVentilActionGroupCreated;
    private boolean mCoolingVentilActionGroupCreated = false;


    public static VentilManager getInstance() {
        if (sInstance == null) {
            sInstance = new VentilManager();
        }
        return sInstance;
    }


    public VentilManager() {
        // Bound to the main looper, so every tick after the first, and its listener callbacks,
        // runs on the main thread.
        mHandler = new Handler(Looper.getMainLooper());
        mHandlerHomeOverventilTask = new Runnable() {
            @Override
            public void run() {
                // Each tick reports the time, subtracts one INTERVAL and reposts itself. For
                // example, starting at 2500 ms it reports 00:00:02, then 00:00:01, then 00:00:00,
                // then reaches -500 and finishes.
                if(mTimer > 0) {
                    if (mListener != null)
                        mListener.onHomeTempoHasChanged(getStringFormat(mTimer));

                    mTimer -= INTERVAL;

                    mHandler.postDelayed(mHandlerHomeOverventilTask, INTERVAL);
                }
                else {
                    // Cancelling removes any pending tick and zeroes the timer before the finished
                    // callback, so the countdown does not resume.
                    cancelHomeOverventilationTempo();
                    if (mListener != null)
                        mListener.onHomeOverventilHasFinished();
                }
            };
        };
        mHandlerKitchenOverventilTask = new Runnable() {
            @Override
            public void run() {
                // This follows the same tick logic as the home task, but with the kitchen
                // callbacks.
                if(mTimer > 0) {
                    if (mListener != null)
                        mListener.onKitchenTempoHasChanged(getStringFormat(mTimer));

                    mTimer -= INTERVAL;

                    mHandler.postDelayed(mHandlerKitchenOverventilTask, INTERVAL);
                }
                else {
                    cancelKitchenOverventilationTempo();
                    if (mListener != null)
                        mListener.onKitchenOverventilHasFinished();
                }
            };
        };
        mHandlerCoolingTask = new Runnable() {
            @Override
            public void run() {
                // This follows the same tick logic as the home task, but with the cooling
                // callbacks.
                if(mTimer > 0) {
                    if (mListener != null)
                        mListener.onCoolingTempoHasChanged(getStringFormat(mTimer));

                    mTimer -= INTERVAL;

                    mHandler.postDelayed(mHandlerCoolingTask, INTERVAL);
                }
                else {
                    cancelCoolingTempo();
                    if (mListener != null)
                        mListener.onCoolingHasFinished();
                }
            };
        };
    }

    public void register(VentilManagerListener listener) {
        mListener = listener;
    }

    public void unregister(VentilManagerListener listener) {
        // Zeroing the timer makes the next pending tick take the finish branch. With the listener
        // now null, the countdown stops quietly, without a finished callback.
        mTimer = 0;
        mListener = null;
    }

    public void cancelSchedules() {
        // Cancels both schedules, then stops whichever local countdown is running.
        ScenarioHelper.cancelScheduleOverventilation();

        ScenarioHelper.cancelScheduleCooling();

        cancelAllTempos();
    }

    public void updateCoolingActionGroup(String ventilationDeviceUrl, VentilationMode newMode) {
        // The cooling action group stores a "prog" flag in its JSON metadata. The group is
        // rewritten only when the new mode's prog state differs from that flag. Metadata that is
        // not valid JSON ends in the empty catch, and nothing is changed.
        ActionGroup actionGroup = ScenarioHelper.getActionGroupForCooling();

        if (actionGroup != null) {
            try {
                JSONObject metadata = new JSONObject(actionGroup.getMetadata());
                // optString returns "" when the key is missing, so a missing flag counts as off.
                String prog = metadata.optString("prog");

                if (prog != null) {
                    boolean isProg = prog.equalsIgnoreCase("on");
                    // For example, with a stored "on" and a new mode that is not prog, the flag
                    // becomes "off" and the group is updated. With a stored "on" and a prog mode,
                    // nothing happens.
                    if (newMode.isProg() != isProg) {
                        ActionGroup.Builder builder = new ActionGroup.Builder(actionGroup);
                        if (newMode.isProg()) {
                            metadata.put("prog", "on");
                        }
                        else {
                            metadata.put("prog", "off");
                        }
                        builder.metadata(metadata.toString());

                        // The update also adds an action that sends the new mode's command to the
                        // given ventilation device.
                        Action action = new Action(ventilationDeviceUrl);
                        Command command = DeviceCommandUtils.getCommandForVentilationMode(newMode);
                        action.addCommand(command);

                        builder.addAction(action);
                        ActionGroupManager.getInstance().updateActionGroup(builder.build());
                    }
                }
            } catch (JSONException e) {

            }
        }
    }

    public void startScheduleOverventilation(String ventilationDeviceUrl, int nbMinutes) {
        ActionGroup actionGroup = ScenarioHelper.getActionGroupForOverventilation();
        if (actionGroup != null) {
            // Starts the overventilation group for nbMinutes. Nothing happens if no group exists
            // yet.
            ActionGroupManager.getInstance().startScheduleActionGroup(actionGroup.getActionGroupOID(), nbMinutes);
        }
    }

    public void startScheduleCooling(String ventilationDeviceUrl, int nbMinutes) {
        ActionGroup actionGroup = ScenarioHelper.getActionGroupForCooling();
        if (actionGroup != null) {
            // Same as startScheduleOverventilation, but for the cooling group.
            ActionGroupManager.getInstance().startScheduleActionGroup(actionGroup.getActionGroupOID(), nbMinutes);
        }
    }


    // Home overventilation Tempo

    public void runHomeOverventilTempo(AtlanticAtlanticHeatRecoveryVentilation ventilation, VentilManagerListener listener) {

        // The listener is set before the cancel and the lookup, so the hide and tick callbacks
        // reach the new caller.
        this.mListener = listener;

        // Cancel running tempos
        cancelAllTempos();


        // All tempos were cancelled first because the three tasks share mTimer; leaving another
        // task posted would make it count down the same value.
        ScheduledActionGroup scheduledActionGroup = ScenarioHelper.getScheduledActionGroupForOverventilation();

        if (scheduledActionGroup == null) {
            // Hide timer
            if (mListener != null)
                mListener.hideHomeOverventilTimer();
            // create actionGroup if needed
            if (!mHomeVentilActionGroupCreated) {
                // On the first attempt without a schedule, the group is created and the method
                // calls itself once. The flag is already set by then, so if a schedule still does
                // not exist, the second call only hides the timer and returns.
                String deviceDrl = ventilation.getDeviceUrl();
                ScenarioHelper.createActionGroupForOverventilation(deviceDrl);
                mHomeVentilActionGroupCreated = true;
                runHomeOverventilTempo(ventilation, listener);
            }
            return;
        }

        // Compute remaining time until the scheduled run
        long utcTime = scheduledActionGroup.getUtcTime();

        Calendar calendar = Calendar.getInstance();
        long currentTime = calendar.getTimeInMillis();

        // For example, a scheduled time 30 minutes ahead gives 1,800,000 ms and a first display of
        // 00:30:00. If the time has already passed, the value is at most 0, and the first tick
        // finishes at once.
        mTimer = utcTime - currentTime;

        // The first tick runs synchronously on the caller's thread; the following ticks come from
        // the main-thread handler.
        mHandlerHomeOverventilTask.run();
    }

    public void cancelHomeOverventilationTempo() {
        mHandler.removeCallbacks(mHandlerHomeOverventilTask);
        mTimer = 0;
    }


    // Kitchen overventilation Tempo

    public void runKitchenOverventilTempo(AtlanticAtlanticHeatRecoveryVentilation ventilation, VentilManagerListener listener) {

        this.mListener = listener;

        // Cancel running tempos
        cancelAllTempos();

        // The kitchen countdown reads the same overventilation schedule as the home one. It
        // differs only in its callbacks and its creation flag.
        ScheduledActionGroup scheduledActionGroup = ScenarioHelper.getScheduledActionGroupForOverventilation();

        if (scheduledActionGroup == null) {
            // Hide timer
            if (mListener != null)
                mListener.hideKitchenOverventilTimer();
            // create actionGroup if needed
            if (!mKitchenVentilActionGroupCreated) {
                String deviceDrl = ventilation.getDeviceUrl();
                ScenarioHelper.createActionGroupForOverventilation(deviceDrl);
                mKitchenVentilActionGroupCreated = true;
                runKitchenOverventilTempo(ventilation, listener);
            }
            return;
        }

        // Compute remaining time until the scheduled run
        long utcTime = scheduledActionGroup.getUtcTime();

        Calendar calendar = Calendar.getInstance();
        long currentTime = calendar.getTimeInMillis();

        mTimer = utcTime - currentTime;

        mHandlerKitchenOverventilTask.run();
    }

    public void cancelKitchenOverventilationTempo() {
        mHandler.removeCallbacks(mHandlerKitchenOverventilTask);
        mTimer = 0;
    }


    // Cooling Tempo

    public void runCoolingTempo(AtlanticAtlanticHeatRecoveryVentilation ventilation, VentilManagerListener listener) {

        this.mListener = listener;

        // Cancel running tempos
        cancelAllTempos();


        // Cooling uses its own schedule and its own group creation, with the same hide,
        // create-once and retry steps as the overventilation tempos.
        ScheduledActionGroup scheduledActionGroup = ScenarioHelper.getScheduledActionGroupForCooling();

        if (scheduledActionGroup == null) {
            // Hide timer
            if (mListener != null)
                mListener.hideCoolingTimer();
            // create actionGroup if needed
            if (!mCoolingVentilActionGroupCreated) {
                String deviceDrl = ventilation.getDeviceUrl();
                ScenarioHelper.createActionGroupForCooling(deviceDrl);
                mCoolingVentilActionGroupCreated = true;
                runCoolingTempo(ventilation, listener);
            }
            return;
        }

        // Compute remaining time until the scheduled run
        long utcTime = scheduledActionGroup.getUtcTime();

        Calendar calendar = Calendar.getInstance();
        long currentTime = calendar.getTimeInMillis();

        mTimer = utcTime - currentTime;

        mHandlerCoolingTask.run();
    }

    public void cancelCoolingTempo() {
        mHandler.removeCallbacks(mHandlerCoolingTask);
        mTimer = 0;
    }


    private void cancelAllTempos() {
        // Each cancel zeroes the shared mTimer and removes only its own task's pending tick.
        cancelHomeOverventilationTempo();
        cancelKitchenOverventilationTempo();
        cancelCoolingTempo();
    }


    private String getStringFormat(long millis) {
        // Hours are not wrapped at 24, and minutes and seconds are the remainders after whole
        // hours and minutes. For example, 3,723,000 ms gives "01:02:03".
        return String.format(Locale.getDefault(), "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

}
