/*
 * Screen for creating or editing one time slot of a device's daily programme, then sending the
 * whole day's slot list to the device. onCreateView binds the widgets, and onActivityCreated fills
 * them from mTimeSlot (an existing slot) or from a placeholder when mTimeSlot is null, then loads
 * the day's slots into mSlots according to the device type. Taps on the time fields open a picker;
 * the confirm button validates, builds the new list (mergeSlots, or mergeSlotsVMC for ventilation)
 * and hands it to ProgrammationManager with this fragment as listener. Deleting removes the slot
 * from mSlots after a confirmation dialog. The save callbacks either close the activity or restore
 * the deleted slot and the buttons. Ventilation devices take only a start time and a mode, and
 * their slot always runs to 24:00.
 */
package com.drarefen.atlantic.fragments.prog.edit;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.devices.AtlanticAtlanticElectricalTowelDryer;
import com.drarefen.atlantic.devices.AtlanticAtlanticHeatRecoveryVentilation;
import com.drarefen.atlantic.devices.AtlanticPassAPCZone;
import com.drarefen.atlantic.helpers.DeviceHelper;
import com.drarefen.atlantic.helpers.SnackBarHelper;
import com.drarefen.atlantic.helpers.TimeSlotHelper;
import com.drarefen.atlantic.managers.ProgrammationManager;
import com.drarefen.atlantic.models.AtlanticTimeSlot;
import com.drarefen.atlantic.utils.AnimationUtils;
import com.drarefen.atlantic.utils.DateUtils;
import com.drarefen.atlantic.utils.ProgCalendarViewUtils;
import com.drarefen.atlantic.utils.StringUtils;
import com.drarefen.atlantic.views.dialogs.CustomTimePickerDialog;
import com.drarefen.atlantic.views.prog.PlanningView;
import com.drarefen.atlantic.views.prog.TimeLineView;
import com.drarefen.atlantic.views.prog.TimeSlotView;
import com.drarefen.epos.device.overkiz.AtlanticHeatRecoveryVentilation;
import com.drarefen.epos.parsers.JSONTimeProgramForVentilationParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Fragment pour l'edition d'un créneau horaire
 *
 */
public class ProgEditFragment extends ProgDefaultEditFragment implements View.OnClickListener, ProgrammationManager.ProgrammationListener {

    public static final String TAG = ProgEditFragment.class.getSimpleName();

    /**
     * Hidden while a save is in flight and shown again only by onProgSaveFail.
     */
    protected Button mValidateBtn;
    protected TextView mDeleteTxt;
    /**
     * Kept as a field so the confirm callback can dismiss the same dialog instance it belongs to.
     */
    private CustomTimePickerDialog mCustomTimePickerDialog;

    // Input TimePicker
    protected TextInputLayout mStartInputLayout;
    protected TextInputLayout mEndInputLayout;
    private TextInputEditText mStartEditTxt;
    private TextInputEditText mEndEditTxt;
    private Spinner mModeSpinner;
    private TimeLineView mEditTimeLineView;
    private PlanningView mPlanningView;
    private LinearLayout mDayView;
    private LinearLayout mHoursLinesLayout;

    /**
     * Null until the user picks a time or an existing slot is loaded; canSave rejects saving while
     * either is null. Only hour and minute are meaningful; the date part is whatever the current
     * date was.
     */
    protected Calendar mStartTime = null; // Start slot time
    protected Calendar mEndTime = null; // Stop slot time

    private TimeSlotView mTimeSlotView;

    // Liste des créneaux horaires
    private List<AtlanticTimeSlot> mSlots = new ArrayList<>();

    /**
     * 24-hour format used both for display and for every text shown in the start and end fields.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    protected ProgressBar mProgressBar;
    /**
     * Set only by deleteTimeSlot so the save callbacks can tell a deletion from an insert or edit.
     */
    private boolean isDeleteAction = false;
    /**
     * Removed slot and its index, kept so onProgSaveFail can put it back at the same place in
     * mSlots.
     */
    private AtlanticTimeSlot mDeletedSlot = null;
    private int mDeletedPosition = -1;
    /**
     * Visibility applied to the delete link when an existing slot is shown; protected so a
     * subclass can change it before onActivityCreated runs.
     */
    protected int deleteVisibility = View.VISIBLE;

    /**
     * Ventilation programme passed along when reading and saving ventilation slots; set from
     * outside through setVentilProgram.
     */
    private JSONTimeProgramForVentilationParser.VentilProgram mVentilProgram;

    /**
     * -1 means no zone-control index was given; the indexed read and save paths are taken only
     * when it holds another value.
     */
    private int mZoneControlEditIndex = -1;

    /**
     * Ventilation mode of operation
     */
    private enum VentilMode {
        /**
         * Declaration order matters: it is the spinner order, so positions 0, 1 and 2 are matched
         * by the selection listener, by the description lookup and by mergeSlotsVMC.
         */
        PRESENCE(R.string.presence),
        PRESENCE_PLUS(R.string.presence_plus),
        AWAY(R.string.absence);

        private int stringResource;

        VentilMode(int stringResource) {
            this.stringResource = stringResource;
        }

        public int getStringResource() {
            return stringResource;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_programmation_edit, container, false);

        // Init View on create
        mTimeSlotView = view.findViewById(R.id.fragment_programmation_edit_time_slot_view);
        mValidateBtn = view.findViewById(R.id.fragment_prog_edit_confirm_button);
        mDeleteTxt = view.findViewById(R.id.fragment_prog_edit_delete_textView);
        mProgressBar = view.findViewById(R.id.prog_edit_progressBar);

        mStartInputLayout = view.findViewById(R.id.fragment_prog_input_start);
        mEndInputLayout = view.findViewById(R.id.fragment_prog_input_end);
        mStartEditTxt = view.findViewById(R.id.fragment_prog_start_editText);
        mEndEditTxt = view.findViewById(R.id.fragment_prog_end_editText);

        mModeSpinner = view.findViewById(R.id.fragment_prog_mode_spinner);

        mEditTimeLineView = view.findViewById(R.id.fragment_programmation_edit_time_line_view);
        mPlanningView = view.findViewById(R.id.fragment_programmation_planning_view);
        mDayView = view.findViewById(R.id.fragment_programmation_edit_day_view);
        mHoursLinesLayout = view.findViewById(R.id.fragment_programmation_hours_lines);

        // Sets DAY_OF_WEEK of the current week to mDay and formats it as the full localised
        // weekday name for the header.
        SimpleDateFormat format = new SimpleDateFormat("EEEE", Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_WEEK, mDay);
        String dayName = format.format(cal.getTime());

        initHeader(view, StringUtils.capitalizeString(dayName));

        // The timeline and planning preview are only built on tablets.
        if (Atlantic.isTablet()) {
            initTimeLineView();
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Keeps the fragment instance, and so mSlots, the picked times and the pending delete
        // state, across configuration changes.
        setRetainInstance(true);

        // Ventilation slots have no end time, so the end field is replaced by a mode spinner
        // holding the three modes in enum order.
        if (mDevice instanceof AtlanticAtlanticHeatRecoveryVentilation) {
            mEndInputLayout.setVisibility(View.GONE);
            mModeSpinner.setVisibility(View.VISIBLE);

            String[] modes = {getResources().getString(VentilMode.PRESENCE.getStringResource()),
                    getResources().getString(VentilMode.PRESENCE_PLUS.getStringResource()),
                    getResources().getString(VentilMode.AWAY.getStringResource())};

            ArrayAdapter<String> operatingModeAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, modes);
            operatingModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mModeSpinner.setAdapter(operatingModeAdapter);
        }

        // Editing an existing slot: both Calendars are built from today's date with the slot's
        // hour and minute, so only those fields are used later.
        if (mTimeSlot != null) {
            // Time slot
            mTimeSlotView.init(mTimeSlot, mTimeSlot.getDescription(), mTimeSlot.getLabel());

            mStartTime = Calendar.getInstance();
            mStartTime.set(Calendar.HOUR_OF_DAY, mTimeSlot.getStartHour());
            mStartTime.set(Calendar.MINUTE, mTimeSlot.getStartMin());

            mEndTime = Calendar.getInstance();
            mEndTime.set(Calendar.HOUR_OF_DAY, mTimeSlot.getStopHour());
            mEndTime.set(Calendar.MINUTE, mTimeSlot.getStopMin());

            mStartEditTxt.setText(mDateFormat.format(mStartTime.getTime()));
            mEndEditTxt.setText(mDateFormat.format(mEndTime.getTime()));

            if (mTimeSlot.getDescription() != null) {
                // Descriptions may hold either the raw key or the localised label, so both are
                // compared case-insensitively; an unknown description leaves the spinner on its
                // default item.
                if (mTimeSlot.getDescription().equalsIgnoreCase("presence") ||
                        mTimeSlot.getDescription().equalsIgnoreCase(Atlantic.APP_RESOURCES.getString(R.string.presence))) {
                    mModeSpinner.setSelection(0);
                } else if (mTimeSlot.getDescription().equalsIgnoreCase("presence-plus") ||
                        mTimeSlot.getDescription().equalsIgnoreCase(Atlantic.APP_RESOURCES.getString(R.string.presence_plus))) {
                    mModeSpinner.setSelection(1);
                } else if (mTimeSlot.getDescription().equalsIgnoreCase("away") ||
                        mTimeSlot.getDescription().equalsIgnoreCase(Atlantic.APP_RESOURCES.getString(R.string.absence))) {
                    mModeSpinner.setSelection(2);
                }
            }

        } else {
            // Creating a slot: the preview shows a placeholder built from the device's colour and
            // comfort temperature.
            float comfortTemperature = mDevice.getProgComfortTemperature();

            AtlanticTimeSlot newTimeSlot = new AtlanticTimeSlot();
            newTimeSlot.setColor(mDevice.getTimeSlotColor());

            String label = Atlantic.APP_RESOURCES.getString(R.string.prog_comfort);
            // Float.MAX_VALUE is treated as "no comfort temperature", which leaves the value text
            // empty; otherwise it is shown with a degree sign, e.g. 19.5 becomes "19.5°".
            String value = comfortTemperature != Float.MAX_VALUE ? comfortTemperature + "\u00B0" : "";

            if (mDevice instanceof AtlanticAtlanticHeatRecoveryVentilation) {
                label = "presence";
                newTimeSlot.setLabel(label);
                newTimeSlot.setColor(R.color.air_green_background);
            } else if (mDevice instanceof AtlanticAtlanticElectricalTowelDryer) {
                // For the towel dryer a comfort temperature of exactly 0 is shown as the summer
                // label instead of "0.0°".
                if (comfortTemperature == 0) {
                    value = getString(R.string.summer);
                }
            }

            mTimeSlotView.init(newTimeSlot, label, value);
        }

        // The delete link is meaningless for a slot that does not exist yet; the final visibility
        // is set again at the end of this method.
        mDeleteTxt.setVisibility(mTimeSlot == null ? View.INVISIBLE : View.VISIBLE);

        mModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (position == 0) {
                    // The cast assumes a ventilation device; only ventilation devices get an
                    // adapter on this spinner. The preview colour and label follow the chosen
                    // mode.
                    mTimeSlotView.setTimeSlotColor(((AtlanticAtlanticHeatRecoveryVentilation) mDevice)
                            .getTimeSlotColorForMode(JSONTimeProgramForVentilationParser.VentilProgramMode.PRESENCE));
                    mTimeSlotView.setLabel(Atlantic.APP_RESOURCES.getString(R.string.presence));
                } else if (position == 1) {
                    mTimeSlotView.setTimeSlotColor(((AtlanticAtlanticHeatRecoveryVentilation) mDevice)
                            .getTimeSlotColorForMode(JSONTimeProgramForVentilationParser.VentilProgramMode.PRESENCE_PLUS));
                    mTimeSlotView.setLabel(Atlantic.APP_RESOURCES.getString(R.string.presence_plus));
                } else if (position == 2) {
                    mTimeSlotView.setTimeSlotColor(((AtlanticAtlanticHeatRecoveryVentilation) mDevice)
                            .getTimeSlotColorForMode(JSONTimeProgramForVentilationParser.VentilProgramMode.AWAY));
                    mTimeSlotView.setLabel(Atlantic.APP_RESOURCES.getString(R.string.absence));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Slot source depends on the device: an indexed zone-control programme when an index was
        // given, the ventilation programme for ventilation devices, and the plain daily list
        // otherwise.
        if (mDevice instanceof AtlanticPassAPCZone && mZoneControlEditIndex != -1) {
            mSlots = ((AtlanticPassAPCZone)mDevice).getTimeSlots(mDay, mZoneControlEditIndex);
        } else if (mDevice instanceof AtlanticAtlanticHeatRecoveryVentilation) {
            mSlots = ((AtlanticAtlanticHeatRecoveryVentilation) mDevice).getTimeSlots(mDay, mVentilProgram);
        } else {
            // Récupération des créneaux horaires de la journée
            mSlots = mDevice.getTimeSlots(mDay);
        }

        // Disable hint animation
        mStartInputLayout.setHintAnimationEnabled(false);
        mEndInputLayout.setHintAnimationEnabled(false);

        // Times are picked through a dialog, not typed
        mStartEditTxt.setFocusableInTouchMode(false);
        mEndEditTxt.setFocusableInTouchMode(false);

        mStartEditTxt.setOnClickListener(this);
        mEndEditTxt.setOnClickListener(this);
        mValidateBtn.setOnClickListener(this);
        mDeleteTxt.setOnClickListener(this);

        // Overrides the earlier visibility with deleteVisibility for an existing slot, so a
        // subclass value takes effect.
        mDeleteTxt.setVisibility(mTimeSlot != null ? deleteVisibility : View.INVISIBLE);
    }

    /**
     * Validates the picked start and end and shows or clears the error on both fields; returns
     * false while either time is still null. Cases in order: both hours at 0 is accepted (e.g.
     * 00:00–00:00); an end of exactly 00:00 after a later start is accepted as the end of the day
     * (e.g. 22:00–00:00); an end before the start or equal to it is rejected (e.g. 10:00–09:30 or
     * 10:00–10:00); anything else is accepted.
     */
    protected boolean canSave() {

        if (mDevice instanceof AtlanticAtlanticHeatRecoveryVentilation) {
            return canSaveVentil();
        } else {
            boolean canSave = false;

            if (mStartTime != null && mEndTime != null) {
                // Si heure de début minuit et heure de fin minuit
                if (mStartTime.get(Calendar.HOUR_OF_DAY) == 0 && mEndTime.get(Calendar.HOUR_OF_DAY) == 0) {
                    mStartInputLayout.setError(null);
                    mEndInputLayout.setError(null);

                    canSave = true;
                } else if (mStartTime.get(Calendar.HOUR_OF_DAY) > 0 && mEndTime.get(Calendar.HOUR_OF_DAY) == 0 && mEndTime.get(Calendar.MINUTE) == 0) {
                    // Si heure de fin minuit mais supérieur à zero h le reste on set les erreurs à null
                    mStartInputLayout.setError(null);
                    mEndInputLayout.setError(null);

                    canSave = true;

                } else if (mEndTime.getTime().before(mStartTime.getTime()) || (mStartTime.get(Calendar.HOUR_OF_DAY) == mEndTime.get(Calendar.HOUR_OF_DAY)) && mStartTime.get(Calendar.MINUTE) == mEndTime.get(Calendar.MINUTE)) {

                    mStartInputLayout.setError(getString(R.string.prog_error_end_before_start));
                    mEndInputLayout.setError(getString(R.string.prog_error_end_before_start));

                    canSave = false;

                } else {
                    mStartInputLayout.setError(null);
                    mEndInputLayout.setError(null);

                    canSave = true;
                }
            }

            return canSave;
        }
    }

    /**
     * Ventilation slots only need a start time: every branch clears both errors and accepts, so
     * the result is true whenever mStartTime is set and false otherwise.
     */
    private boolean canSaveVentil() {
        boolean canSave = false;

        if (mStartTime != null) {

            if (mStartTime.get(Calendar.HOUR_OF_DAY) == 0) {
                mStartInputLayout.setError(null);
                mEndInputLayout.setError(null);

                canSave = true;
            } else if (mStartTime.get(Calendar.HOUR_OF_DAY) > 0) {
                mStartInputLayout.setError(null);
                mEndInputLayout.setError(null);

                canSave = true;

            } else {
                mStartInputLayout.setError(null);
                mEndInputLayout.setError(null);

                canSave = true;
            }
        }

        return canSave;
    }

    /**
     * Builds the slot from the picked times, merges it into mSlots through TimeSlotHelper and
     * sends the result. Must only run after canSave returned true, since both Calendars are
     * dereferenced without null checks.
     */
    protected void mergeSlots() {
        if (mSlots == null)
            return;

        int startHour = mStartTime.get(Calendar.HOUR_OF_DAY);
        int startMin = mStartTime.get(Calendar.MINUTE);

        int endHour = mEndTime.get(Calendar.HOUR_OF_DAY);
        int endMin = mEndTime.get(Calendar.MINUTE);

        // 00:00 as an end means midnight at the end of the day, so it is stored as 24:00, e.g.
        // 22:00–00:00 becomes 22:00–24:00.
        if (endHour == 0 && endMin == 0) {
            endHour = 24;
            endMin = 0;
        }

        AtlanticTimeSlot slot = new AtlanticTimeSlot(startHour, startMin, endHour, endMin);

        // Merge new slot with existing list
        mSlots = TimeSlotHelper.INSTANCE.mergeSlots(mSlots, getTimeSlotPosition(), slot);

        // Swaps the buttons for the progress bar until one of the save callbacks restores or
        // closes the screen.
        mValidateBtn.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mDeleteTxt.setVisibility(View.INVISIBLE);

        // The indexed save is used only for a zone-control device with an edit index; all other
        // devices use the plain daily save.
        if (mDevice instanceof AtlanticPassAPCZone && ((AtlanticPassAPCZone) mDevice).isZoneControl() && mZoneControlEditIndex != -1) {
            ProgrammationManager.getInstance().startSaveTimeProgramAtIndex(mDevice, mDay, mSlots, mZoneControlEditIndex, this);
        } else {
            // Envoi des créneaux horaires
            ProgrammationManager.getInstance().startSave(mDevice, mDay, mSlots, this);
        }
    }

    /**
     * Builds the ventilation day list: the new or edited slot starts at the picked time and ends
     * at 24:00 with the selected mode as description. Nothing is sent if the result exceeds the
     * state-change limit.
     */
    private void mergeSlotsVMC() {

        if (mSlots == null) {
            return;
        }

        String mode = "";

        // Maps spinner positions to stored mode keys; position 2 is written as "absence".
        if (mModeSpinner.getSelectedItemPosition() == 0) {
            mode = "presence";
        } else if (mModeSpinner.getSelectedItemPosition() == 1) {
            mode = "presence-plus";
        } else if (mModeSpinner.getSelectedItemPosition() == 2) {
            mode = "absence";
        }

        int startHour = mStartTime.get(Calendar.HOUR_OF_DAY);
        int startMin = mStartTime.get(Calendar.MINUTE);

        AtlanticTimeSlot slot = new AtlanticTimeSlot(startHour, startMin, 24, 0);
        slot.setDescription(mode);

        List<AtlanticTimeSlot> tempSlotList = new ArrayList<>();

        // Split slots to allow insertion
        for (int i = 0; i < mSlots.size(); i++) {
            AtlanticTimeSlot currentSlot = mSlots.get(i);

            if (getTimeSlotPosition() == i) { // it's insertion position
                currentSlot.setStartHour(slot.getStartHour());
                currentSlot.setStartMin(slot.getStartMin());
                tempSlotList.add(currentSlot);

            } else if (currentSlot.getStartHour() == slot.getStartHour() && currentSlot.getStartMin() == slot.getStartMin()) {
                mSlots.remove(i);
                i--;

            } else { // Add previous existing slot
                tempSlotList.add(currentSlot);
            }
        }

        // A new slot is appended at the end; an edited slot is already in the list from the loop
        // above.
        if (mTimeSlot == null) {
            tempSlotList.add(slot);
        }

        // With more than 5 state changes the user gets a toast and the buttons stay as they are,
        // so the slot can be changed and saved again.
        int nbMaxStates = DeviceHelper.INSTANCE.getNbStateChangesForProgVMC(tempSlotList);
        if (nbMaxStates > 5) {
            String message = StringUtils.formatString(R.string.prog_ventil_states_limit_warning, Collections.singletonList(new Pair<>("number", String.valueOf(5))));
            Toast.makeText(Atlantic.appContext, message, Toast.LENGTH_LONG).show();
        } else {
            mValidateBtn.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            mDeleteTxt.setVisibility(View.INVISIBLE);

            // Envoi des créneaux horaires
            ProgrammationManager.getInstance().startSaveVentilation(mDevice, mVentilProgram, mDay, tempSlotList, this);
        }
    }

    /**
     * Opens the time picker with a preset time. Presets, in order of priority: the time already
     * picked for that field; for the end field with only a start picked, the start minute plus one
     * interval; the existing slot's time; the current time rounded to the device interval.
     */
    private void showTimePickerDialog(final boolean isStartTime) {

        Calendar c = Calendar.getInstance();

        int h;
        // When rounding the current minute reaches 60, the minute wraps to 0 and the hour moves
        // forward, e.g. 10:58 becomes 11:00.
        int m = DateUtils.getClosestMinutes(mDevice.getProgInterval(), c.get(Calendar.MINUTE));
        if (m == 60) {
            m = 0;
            c.add(Calendar.HOUR_OF_DAY, 1);
        }

        mCustomTimePickerDialog =
                new CustomTimePickerDialog(getContext(), new CustomTimePickerDialog.CustomTimePickerDialogListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog, int hourOfDay, int minute) {

                        Calendar time = Calendar.getInstance();
                        time.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        // The chosen minute is snapped again to the device interval before being
                        // stored and displayed.
                        time.set(Calendar.MINUTE, DateUtils.getClosestMinutes(mDevice.getProgInterval(), minute));

                        if (isStartTime) {
                            mStartTime = time;
                            mStartEditTxt.setText(mDateFormat.format(time.getTime()));
                        } else {
                            mEndTime = time;
                            mEndEditTxt.setText(mDateFormat.format(time.getTime()));
                        }

                        // Called only to refresh the error messages on the fields; its result is
                        // not used here.
                        canSave();

                        mCustomTimePickerDialog.dismiss();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });

        if (mTimeSlot != null) {
            h = isStartTime ? mTimeSlot.getStartHour() : mTimeSlot.getStopHour();
        } else {
            h = c.get(Calendar.HOUR_OF_DAY);
        }

        if (mTimeSlot != null) {
            m = isStartTime ? mTimeSlot.getStartMin() : mTimeSlot.getStopMin();
        }

        if (!isStartTime) {
            if (mStartTime != null && mEndTime == null) { // start time chosen but no end time yet
                // Calendar is lenient, so a minute past 59 carries into the hour; c keeps the
                // current hour, e.g. at 14:xx with start minute 50 and interval 15 the preset
                // becomes 15:05.
                c.set(Calendar.MINUTE, mStartTime.get(Calendar.MINUTE) + mDevice.getProgInterval());
                h = c.get(Calendar.HOUR_OF_DAY);
                m = c.get(Calendar.MINUTE);
            } else if (mEndTime != null) { // end time already set
                h = mEndTime.get(Calendar.HOUR_OF_DAY);
                m = mEndTime.get(Calendar.MINUTE);
            }
        } else if (mStartTime != null) {
            h = mStartTime.get(Calendar.HOUR_OF_DAY);
            m = mStartTime.get(Calendar.MINUTE);
        }

        mCustomTimePickerDialog.setHour(h);
        mCustomTimePickerDialog.setMinute(m);
        mCustomTimePickerDialog.setInterval(mDevice.getProgInterval());

        String title = "";
        // If the title cannot be formatted, the dialog shows an empty title instead of failing.
        try {
            title = StringUtils.formatString(R.string.prog_interval, Collections.singletonList(new Pair<>("minutes", String.valueOf(mDevice.getProgInterval()))));
        } catch (Exception e) {
        }

        mCustomTimePickerDialog.setTitleText(title);

        mCustomTimePickerDialog.show();
    }

    /**
     * Deletion only happens after the user confirms with OK; cancel just closes the dialog.
     */
    private void showConfirmDeleteDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.prog_confirm_delete_slot))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteTimeSlot();

                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        adb.show();
    }

    /**
     * Finds the first slot in mSlots whose start and stop hour and minute all equal mTimeSlot.
     * Returns -1 when creating a slot or when no slot matches.
     */
    private int getTimeSlotPosition() {
        if (mTimeSlot == null)
            return -1;

        int position = -1;
        for (int i = 0; i < mSlots.size(); i++) {
            AtlanticTimeSlot currentSlot = mSlots.get(i);
            if (currentSlot.getStartHour() == mTimeSlot.getStartHour() && currentSlot.getStartMin() == mTimeSlot.getStartMin() && currentSlot.getStopHour() == mTimeSlot.getStopHour() && currentSlot.getStopMin() == mTimeSlot.getStopMin()) {
                position = i;
                break;
            }
        }

        return position;
    }

    /**
     * Removes the edited slot from mSlots and sends the shortened list, remembering the slot and
     * index so a failed save can undo the removal. Does nothing if the slot is not found.
     */
    private void deleteTimeSlot() {
        if (mSlots == null)
            return;

        int position = getTimeSlotPosition();
        if (position == -1)
            return;

        mDeletedSlot = mSlots.remove(position);
        mDeletedPosition = position;

        mValidateBtn.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mDeleteTxt.setVisibility(View.INVISIBLE);

        isDeleteAction = true;

        // The device type chooses the save call, using the same three paths as saving a merged
        // list.
        if (mDevice instanceof AtlanticHeatRecoveryVentilation) {
            // Envoi des créneaux horaires
            ProgrammationManager.getInstance().startSaveVentilation(mDevice, mVentilProgram, mDay, mSlots, this);
        } else if (mDevice instanceof AtlanticPassAPCZone && ((AtlanticPassAPCZone) mDevice).isZoneControl() && mZoneControlEditIndex != -1) {
            ProgrammationManager.getInstance().startSaveTimeProgramAtIndex(mDevice, mDay, mSlots, mZoneControlEditIndex, this);
        } else {
            // Envoi des créneaux horaires
            ProgrammationManager.getInstance().startSave(mDevice, mDay, mSlots, this);
        }
    }

    //-----------------------------------------------------------------------
    // Programmation manager callback
    //-----------------------------------------------------------------------
    @Override
    public void onProgSaveSuccess() {

        // The callback may arrive after the fragment was detached, so nothing touches the UI then.
        if (!isAdded()) {
            return;
        }

        if (isDeleteAction || mTimeSlot != null) {
            AnimationUtils.sStartedWithTransition = false;
        }

        SnackBarHelper.getSimpleSnackBar(Atlantic.APP_RESOURCES.getString(R.string.action_success)
        ).setView(mValidateBtn).show();

        // Closes the hosting activity after 500 ms so the success snackbar is briefly visible.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    ((DefaultActivity) getActivity()).finish();
                }
            }
        }, 500);

    }

    @Override
    public void onProgSaveFail() {

        // Undoes a failed deletion before any UI check, so mSlots is consistent even if the
        // fragment is no longer attached.
        if (isDeleteAction) {
            mSlots.add(mDeletedPosition, mDeletedSlot);
            mDeletedSlot = null;
            mDeletedPosition = -1;
            isDeleteAction = false;
        }

        if (!isAdded() || getView() == null) {
            return;
        }

        SnackBarHelper.getSimpleSnackBar(Atlantic.APP_RESOURCES.getString(R.string.error)
        ).setView(mValidateBtn).show();


        // Brings back the buttons hidden when the save started so the user can retry.
        mValidateBtn.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.INVISIBLE);
        mDeleteTxt.setVisibility(deleteVisibility);
    }

    @Override
    public void onProgCopySuccess(boolean withErrors) {

    }

    @Override
    public void onProgCopyFail() {

    }

    /**
     * Start and end fields open the picker, confirm validates and saves, and the delete link asks
     * for confirmation first.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_prog_start_editText:
                showTimePickerDialog(true);
                break;
            case R.id.fragment_prog_end_editText:
                showTimePickerDialog(false);
                break;
            case R.id.fragment_prog_edit_confirm_button:

                // Ventilation devices use their own validation and merge, since they have no end
                // time.
                if (mDevice instanceof AtlanticAtlanticHeatRecoveryVentilation) {

                    if (canSaveVentil()) {
                        mergeSlotsVMC();
                    }

                } else {

                    if (canSave()) {
                        mergeSlots();
                    }
                }

                break;
            case R.id.fragment_prog_edit_delete_textView:
                showConfirmDeleteDialog();
                break;
        }
    }

    /**
     * Waits for mDayView's first layout so its real height is known, then for the timeline's own
     * layout before building the planning view from the timeline's sizes. Each listener removes
     * itself so this runs only once.
     */
    private void initTimeLineView() {
        // Init TimeLine
        mDayView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mDayView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Force height
                mEditTimeLineView.setContentHeight(mDayView.getHeight());
                mEditTimeLineView.setHoursRange(4);
                mEditTimeLineView.updateDisplay();
                mEditTimeLineView.setHoursNumber(25);
                mEditTimeLineView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        mEditTimeLineView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        initPlanningView(mDay);
                        ProgCalendarViewUtils progCalendarViewUtils = new ProgCalendarViewUtils();
                        progCalendarViewUtils.init(getContext(), mEditTimeLineView, mHoursLinesLayout, mDayView);
                    }
                });
            }
        });
    }

    /**
     * Shows the day's slots, read again from the device, in the tablet planning preview, sized
     * with the timeline's hour and label heights.
     */
    private void initPlanningView(int indexDay) {
        // Set slots for a day
        if (mDevice instanceof AtlanticAtlanticHeatRecoveryVentilation) {
            mPlanningView.setTimeSlots(((AtlanticAtlanticHeatRecoveryVentilation) mDevice).getTimeSlots(indexDay, mVentilProgram));
        } else {
            mPlanningView.setTimeSlots(mDevice.getTimeSlots(indexDay));
        }
        mPlanningView.setDevice(mDevice);
        mPlanningView.setHourHeight(mEditTimeLineView.getHourHeight(25));
        mPlanningView.setTextViewHeight(mEditTimeLineView.getTextViewHeight());
        mPlanningView.updateDisplay();
    }

    /**
     * Must be called before onActivityCreated for ventilation devices, since the slot list is read
     * with this programme there.
     */
    public void setVentilProgram(JSONTimeProgramForVentilationParser.VentilProgram ventilProgram) {
        this.mVentilProgram = ventilProgram;
    }

    /**
     * Must be set before onActivityCreated to make it read and save the indexed zone-control
     * programme.
     */
    public void setZoneControlEditIndex(int editIndex) {
        this.mZoneControlEditIndex = editIndex;
    }
}
