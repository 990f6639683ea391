/*
 * Lets the user set or change an absence (away mode) period through start and end date and hour
 * fields, which open pickers instead of the keyboard. The arguments choose the mode. A new or
 * scheduled absence shows the start fields and a Now checkbox; updating a running absence hides
 * them and fills the rest from AwayModeManager. The pickers write into mStartCalendar or
 * mEndCalendar, chosen by the shared isStartDate flag, which onClick sets first. Validate runs
 * hasErrors and then asks AwayModeManager to start the mode behind a loading dialog; the listener
 * callbacks either close the host activity or show an error snackbar.
 */
package com.drarefen.atlantic.fragments.absence;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.google.android.material.textfield.TextInputLayout;
import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.fragments.DefaultFragment;
import com.drarefen.atlantic.helpers.DeviceHelper;
import com.drarefen.atlantic.helpers.SnackBarHelper;
import com.drarefen.atlantic.listeners.AwayModeManagerListener;
import com.drarefen.atlantic.managers.AnalyticsManager;
import com.drarefen.atlantic.managers.AwayModeManager;
import com.drarefen.atlantic.models.AnalyticsEvent;
import com.drarefen.epos.models.EPError;

import fr.drarefen.core.LocalDataManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EditAbsenceFragment extends DefaultFragment implements View.OnClickListener, AwayModeManagerListener {

    public static final String TAG = "EditAbsenceFragment";

    private TextInputLayout mStartDateInput, mStartHourInput;
    private TextInputLayout mEndDateInput, mEndHourInput;

    private EditText mStartDateEditTxt, mStartHourEditTxt, mEndDateEditTxt, mEndHourEditTxt;

    private Button mValidateBtn;

    private Dialog mProgressScreen;

    /**
     * Date fields show a zero-padded day/month/year; hour fields show the hour without a leading
     * zero, so 9:05 rather than 09:05.
     */
    private SimpleDateFormat mDateFormat, mHourFormat;
    /**
     * These calendars hold the values actually sent to AwayModeManager; the text fields only
     * display them. Both start at the current time.
     */
    private Calendar mStartCalendar, mEndCalendar;
    /**
     * Both picker listeners read this to choose which calendar and which fields they write, so
     * onClick must set it before it opens a picker.
     */
    private boolean isStartDate = true;
    /**
     * Taken from the "isUpdate" and "isScheduledAbsence" arguments; both stay false when there are
     * no arguments.
     */
    private boolean isUpdate = false, isScheduledAbsenceEdit = false;
    /**
     * Set once a date pick has opened the time picker, and cleared when that picker is dismissed.
     * While it is true, showTimePickerDialog builds a dialog but does not show it.
     */
    private boolean isTimePickerShowing = false;

    private CheckBox mNowCheckBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_edit_absence, container, false);
        mStartDateInput = rootView.findViewById(R.id.absence_input_start);
        mStartHourInput = rootView.findViewById(R.id.absence_input_start_hours);
        mEndDateInput = rootView.findViewById(R.id.absence_end_date_input);
        mEndHourInput = rootView.findViewById(R.id.absence_end_hours_input);
        mStartDateEditTxt = rootView.findViewById(R.id.absence_start_date_editText);
        mStartHourEditTxt = rootView.findViewById(R.id.absence_start_date_hours_editText);
        mNowCheckBox = rootView.findViewById(R.id.fragment_absence_now_checkBox);
        mEndDateEditTxt = rootView.findViewById(R.id.absence_end_date_editText);
        mEndHourEditTxt = rootView.findViewById(R.id.absence_end_date_hours_editText);
        mValidateBtn = rootView.findViewById(R.id.fragment_absence_validate_button);

        // Only the start fields are watched: replacing non-empty start text unchecks the Now box.
        mStartDateEditTxt.addTextChangedListener(onTextChangeListener);
        mStartHourEditTxt.addTextChangedListener(onTextChangeListener);

        //Disable editing for the EditText fields
        mStartDateEditTxt.setFocusableInTouchMode(false);
        // With focus in touch mode turned off, the first tap on each field fires the click
        // listener instead of taking focus and raising a keyboard.
        mStartHourEditTxt.setFocusableInTouchMode(false);
        mEndDateEditTxt.setFocusableInTouchMode(false);
        mEndHourEditTxt.setFocusableInTouchMode(false);

        //Listen to user click to show UI to let the user edit the date if needed
        mStartDateEditTxt.setOnClickListener(this);
        mStartHourEditTxt.setOnClickListener(this);
        mEndDateEditTxt.setOnClickListener(this);
        mEndHourEditTxt.setOnClickListener(this);

        mValidateBtn.setOnClickListener(this);

        return rootView;
    }

    @Override
    public String getFragmentTitle() {
        return Atlantic.APP_RESOURCES.getString(R.string.program_absence);
    }

    @Override
    public boolean isClosable() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getArguments() != null) {
            isUpdate = getArguments().getBoolean("isUpdate", false);
            isScheduledAbsenceEdit = getArguments().getBoolean("isScheduledAbsence", false);
        }

        mDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        mHourFormat = new SimpleDateFormat("H:mm", Locale.getDefault());
        //Initialize start and end date to now
        mStartCalendar = Calendar.getInstance();
        mEndCalendar = Calendar.getInstance();
        //If Now checkbox is checked, it means that absence mode is going to start now so we set start
        //date and hour to now and also set mStartCalendar date to now
        mNowCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The watchers are removed while the text is set. Otherwise beforeTextChanged
                // would see non-empty old text, uncheck the box, run this listener again with
                // false and empty the fields. Unchecking empties both start fields, and in both
                // cases mStartCalendar moves to the current time.
                Date now = new Date();
                mStartDateEditTxt.removeTextChangedListener(onTextChangeListener);
                mStartHourEditTxt.removeTextChangedListener(onTextChangeListener);
                mStartDateEditTxt.setText(isChecked ? mDateFormat.format(now) : "");
                mStartHourEditTxt.setText(isChecked ? mHourFormat.format(now) : "");
                mStartDateEditTxt.addTextChangedListener(onTextChangeListener);
                mStartHourEditTxt.addTextChangedListener(onTextChangeListener);
                mStartCalendar.setTime(now);
            }
        });

        //When updating an absence that is not a scheduled one,
        // we hide some UI elements because they are not supposed to be edited
        if (isUpdate && !isScheduledAbsenceEdit) {
            mStartDateInput.setVisibility(View.GONE);
            mStartHourInput.setVisibility(View.GONE);
            mNowCheckBox.setVisibility(View.GONE);
        } else {
            mStartDateInput.setVisibility(View.VISIBLE);
            mStartHourInput.setVisibility(View.VISIBLE);
            mNowCheckBox.setVisibility(View.VISIBLE);
        }

        //When updating an absence, we set the edit text
        //with existing data
        if (isUpdate) {
            // A null date leaves its calendar at the current time and its fields empty; for a null
            // end, hasErrors will then flag the empty end fields.
            Date startDate = AwayModeManager.getInstance().getStartDate();
            Date endDate = AwayModeManager.getInstance().getEndDate();
            if (startDate != null) {
                mStartCalendar = Calendar.getInstance();
                mStartCalendar.setTime(startDate);
                mStartDateEditTxt.setText(mDateFormat.format(startDate));
                mStartHourEditTxt.setText(mHourFormat.format(startDate));
            }
            if (endDate != null) {
                mEndCalendar = Calendar.getInstance();
                mEndCalendar.setTime(endDate);
                mEndDateEditTxt.setText(mDateFormat.format(endDate));
                mEndHourEditTxt.setText(mHourFormat.format(endDate));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AwayModeManager.getInstance().registerListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mProgressScreen != null) {
            mProgressScreen.dismiss();
        }
        AwayModeManager.getInstance().unregisterListener(this);
    }

    /**
     * beforeTextChanged still sees the old text. Filling an empty start field therefore leaves the
     * Now box alone, while replacing a filled one unchecks it. The other two callbacks do nothing.
     */
    private TextWatcher onTextChangeListener = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if (s.length() != 0)
                        mNowCheckBox.setChecked(false);
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };

    /**
     * Nothing is sent while hasErrors finds a problem, and the error texts it set stay on screen.
     * The analytics event is logged only for a new absence. The listener is registered again
     * before the request so that the result callbacks, which dismiss mProgressScreen, reach this
     * fragment.
     */
    private void startAwayMode() {
        if (!hasErrors()) {
            if (!isUpdate) {
                AnalyticsManager.Companion.getInstance().logEvent(AnalyticsEvent.AWAY_MODE_TEMP);
            }
            mProgressScreen = Atlantic.getLoadingScreen(getActivity(), Atlantic.APP_RESOURCES.getString(R.string.home_away_start_process));
            mProgressScreen.show();
            AwayModeManager.getInstance().registerListener(this);
            AwayModeManager.getInstance().startAwayMode(mStartCalendar.getTime(), mEndCalendar.getTime(),
                                                        mNowCheckBox.isChecked(), isUpdate);
        }
    }

    //Method to check if there is any error during absence mode edit
    private boolean hasErrors() {
        // Every check runs even after one fails, so all problems are marked in one pass. The start
        // fields are required only when they are shown, which is for a new or a scheduled absence.
        boolean hasError = false;

        if (!isUpdate || isScheduledAbsenceEdit) {
            if (TextUtils.isEmpty(mStartDateEditTxt.getText())) {
                mStartDateInput.setError(getString(R.string.all_fields_required));
                hasError = true;
            }

            if (TextUtils.isEmpty(mStartHourEditTxt.getText())) {
                mStartHourInput.setError(getString(R.string.all_fields_required));
                hasError = true;
            }
        }

        if (TextUtils.isEmpty(mEndDateEditTxt.getText())) {
            mEndDateInput.setError(getString(R.string.all_fields_required));
            hasError = true;
        }

        if (TextUtils.isEmpty(mEndHourEditTxt.getText())) {
            mEndHourInput.setError(getString(R.string.all_fields_required));
            hasError = true;
        }

        //Check if start date is after end date
        if (mStartCalendar.getTime().after(mEndCalendar.getTime())) {
            // The comparison uses the calendars, not the text, and is strict, so equal start and
            // end times pass. For example, a start at 14:00 and an end at 13:00 on the same day
            // mark both date inputs. In a running-absence update the hidden start still takes
            // part.
            mStartDateInput.setError(getString(R.string.absence_error_start_after_end));
            mEndDateInput.setError(getString(R.string.absence_error_start_after_end));
            hasError = true;
        } else {
            // When the order is fine, a date input's error is switched off only if its field has
            // text, so a required-field error set above stays visible.
            if (!TextUtils.isEmpty(mStartDateEditTxt.getText()))
                mStartDateInput.setErrorEnabled(false);
            if (!TextUtils.isEmpty(mEndDateEditTxt.getText()))
                mEndDateInput.setErrorEnabled(false);
        }
        return hasError;
    }

    //Show Absence mode datePicker dialog
    private void showDatePickerDialog(boolean isStartDate) {
        // The picker opens on the date already held by the chosen calendar. A start date may be
        // any day from today on, with no upper limit; an end date gets both bounds.
        Calendar currentCalendar = isStartDate ? mStartCalendar : mEndCalendar;
        //DatePicker to let user select date
        DatePickerDialog dpd = new DatePickerDialog(getActivity(),
                                                    datePickerListener,
                                                    currentCalendar.get(Calendar.YEAR),
                                                    currentCalendar.get(Calendar.MONTH),
                                                    currentCalendar.get(Calendar.DAY_OF_MONTH));
        Calendar minCurrentCalendar = Calendar.getInstance();
        Calendar maxCurrentCalendar = Calendar.getInstance();

        if (!isStartDate) {
            //We set the minimal date of the datePicker to the start date to prevent
            //the user to select end date that is before the start date
            if (mStartCalendar != null) {
                // The end date's lower bound starts from the start date, which is then moved
                // forward by the stored day count.
                minCurrentCalendar.setTime(mStartCalendar.getTime());
            }
            //The end date must be at least this stored number of days after the start date
            //(no offset when only heaters are present)
            String maximalDay = LocalDataManager.Companion.getInstance().getCrypte("keyAbsenceDateLimit");
            // An empty or non-numeric stored value gives 2 days. With that default, a start of 10
            // March makes 12 March the earliest end, unless only heaters are present.
            int maximalDayValue;
            try {
                maximalDayValue = Integer.parseInt(maximalDay);
            } catch (NumberFormatException e) {
                maximalDayValue = 2;
            }
            minCurrentCalendar.add(Calendar.DATE, DeviceHelper.INSTANCE.containsOnlyHeaters() ? 0 : maximalDayValue);
            // The upper bound is counted from today, not from the start date: eight months ahead
            // when a PAC hybrid device is present, and one year ahead otherwise.
            if (DeviceHelper.INSTANCE.containsPACHybrid()) {
                maxCurrentCalendar.add(Calendar.MONTH, 8);
            } else {
                maxCurrentCalendar.add(Calendar.YEAR, 1);
            }

        }

        // Moving the lower bound to 00:00 makes that whole day selectable; its seconds and
        // milliseconds keep their current values.
        minCurrentCalendar.set(Calendar.HOUR_OF_DAY, 0);
        minCurrentCalendar.set(Calendar.MINUTE, 0);
        if (!isStartDate) {
            dpd.getDatePicker().setMaxDate(maxCurrentCalendar.getTimeInMillis());
        }
        dpd.getDatePicker().setMinDate(minCurrentCalendar.getTimeInMillis());
        dpd.show();
    }

    /**
     * DatePicker months are zero-based like Calendar's, so they pass straight through. Only the
     * year, month and day change, and the stored hour and minute are kept. The flag is set after
     * showTimePickerDialog returns, so that call still shows the dialog.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            if (isStartDate) {
                mStartCalendar.set(year, month, day);
                mStartDateEditTxt.setText(mDateFormat.format(mStartCalendar.getTime()));
            } else {
                mEndCalendar.set(year, month, day);
                mEndDateEditTxt.setText(mDateFormat.format(mEndCalendar.getTime()));
            }
            showTimePickerDialog();
            isTimePickerShowing = true;
        }
    };

    //Method to show timePickerDialog to user
    private void showTimePickerDialog() {
        // The dialog opens on the current clock time in 24-hour mode, not on the time stored in
        // the calendar being edited.
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        if (getActivity() == null)
            return;
        TimePickerDialog tpd =
                new TimePickerDialog(getActivity(), timeSetListener, c.get(Calendar.HOUR_OF_DAY),
                                     c.get(Calendar.MINUTE), true);
        tpd.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                isTimePickerShowing = false;
            }
        });
        // Calls from the hour fields never set the flag, so they show the dialog unless a time
        // picker opened by a date pick is still open.
        if (!isTimePickerShowing) {
            tpd.show();
        }
    }

    /**
     * Only the hour and minute change; the date and the seconds stay as they were.
     */
    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
            if (isStartDate) {
                mStartCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                mStartCalendar.set(Calendar.MINUTE, minute);
                mStartHourEditTxt.setText(mHourFormat.format(mStartCalendar.getTime()));
            } else {
                mEndCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                mEndCalendar.set(Calendar.MINUTE, minute);
                mEndHourEditTxt.setText(mHourFormat.format(mEndCalendar.getTime()));
            }
        }
    };


    @Override
    public void onClick(View view) {
        // Each field case sets isStartDate before opening a picker, because the picker listeners
        // read it only when the user confirms.
        switch (view.getId()) {
            case R.id.absence_start_date_editText:
                //Set isStartDate to true to notify that we're going to edit start calendar
                isStartDate = true;
                showDatePickerDialog(true);
                break;
            case R.id.absence_start_date_hours_editText:
                //Set isStartDate to true to notify that we're going to edit start calendar
                isStartDate = true;
                showTimePickerDialog();
                break;
            case R.id.absence_end_date_editText:
                //Set isStartDate to false to notify that we're going to edit end calendar
                isStartDate = false;
                showDatePickerDialog(false);
                break;
            case R.id.absence_end_date_hours_editText:
                //Set isStartDate to false to notify that we're going to edit end calendar
                isStartDate = false;
                showTimePickerDialog();
                break;
            case R.id.fragment_absence_validate_button:
                startAwayMode();
                break;
            default:

                break;
        }
    }

    /**
     * Used by the success path, the start path and the delayed stop path. It unregisters and
     * dismisses the loading dialog first, then finishes the host, which must be a DefaultActivity.
     * When the fragment is detached, it stops after the dismiss.
     */
    private void finishEdit() {
        AwayModeManager.getInstance().unregisterListener(this);
        if (mProgressScreen != null) {
            mProgressScreen.dismiss();
        }
        if (getActivity() == null) {
            return;
        }
        ((DefaultActivity) getActivity()).finish(false);
    }

    @Override
    public void onAwayModeSuccess() {
        finishEdit();
    }

    @Override
    public void onAwayModeStart(Date date) {
        finishEdit();
    }

    @Override
    public void onAwayModeStopped() {
        // The validate button is hidden so that no new request can be sent during the three-second
        // wait before finishEdit closes the screen.
        AwayModeManager.getInstance().unregisterListener(this);
        mValidateBtn.setVisibility(View.INVISIBLE);
        if (mProgressScreen != null) {
            mProgressScreen.dismiss();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finishEdit();
            }
        }, 3000);
    }

    @Override
    public void onAwayModeError(EPError error) {
        // The listener stays registered and the button stays visible, so the user can press
        // validate again after the snackbar.
        if (mProgressScreen != null) {
            mProgressScreen.dismiss();
        }
        SnackBarHelper.getSimpleSnackBar(Atlantic.APP_RESOURCES.getString(R.string.error)).setView(mValidateBtn).show();
    }

}
