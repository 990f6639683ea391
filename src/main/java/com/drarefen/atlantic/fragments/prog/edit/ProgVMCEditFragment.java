/*
 * Shows the ventilation program chosen for one day of the week as a set of radio buttons and sends
 * a change for that day to the device. On creation the radio for today's program is checked, and
 * tapping a day in the week view stores that day in mActualDay and reloads the selection for it.
 * Checking a different radio reveals the confirm button. Confirming maps the radio's position in
 * mRadioButtons to a program, sends it for mActualDay and listens for the execution result:
 * success hides the progress bar, and failure brings the confirm button back with an error
 * snackbar. A second row of buttons opens the detail pager on the matching program.
 */
package com.drarefen.atlantic.fragments.prog.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.devices.AtlanticAtlanticHeatRecoveryVentilation;
import com.drarefen.atlantic.fragments.prog.ProgDetailPagerFragment;
import com.drarefen.atlantic.helpers.SnackBarHelper;
import com.drarefen.atlantic.views.prog.WeekView;
import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.overkiz.AtlanticHeatRecoveryVentilation;
import com.drarefen.epos.enums.EPExecutionState;
import com.drarefen.epos.listeners.ExecutionManagerListener;
import com.drarefen.epos.manager.ExecutionManager;
import com.drarefen.epos.models.EPError;
import com.drarefen.epos.models.FailedCommand;
import com.drarefen.epos.parsers.JSONTimeProgramForVentilationParser;
import com.drarefen.epos.utils.DateHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Of the callbacks from ExecutionManagerListener and WeekView.OnDayClickListener, only
 * onExecutionCompleted, onExecutionFailed and onDayClick change anything.
 */
public class ProgVMCEditFragment extends ProgDefaultEditFragment implements ExecutionManagerListener, WeekView.OnDayClickListener {

    private RadioButton mPresenceRadiobutton;
    private RadioButton mPresencePlusRadiobutton;
    private RadioButton mAbsenceMorningRadiobutton;
    private RadioButton mAbsenceAfternoonRadiobutton;
    private RadioButton mAbsenceDayRadiobutton;
    private RadioButton mAbsencePersonalized1Radiobutton;
    private RadioButton mAbsencePersonalized2Radiobutton;

    private Button mPresenceButton;
    private Button mPresencePlusButton;
    private Button mAbsenceMorningButton;
    private Button mAbsenceAfternoonButton;
    private Button mAbsenceDayButton;
    private Button mPersonalized1Button;
    private Button mPersonalized2Button;

    private ProgressBar mProgressBar;
    private Button mVmcConfirmButton;

    private WeekView mWeekview;

    /**
     * Holds the seven radios in a fixed order. A radio's position is the index compared with
     * VentilProgram.getIndex() and passed to getModeFromIndex, so the order of the adds decides
     * which program each radio stands for.
     */
    private List<RadioButton> mRadioButtons = new ArrayList<>();

    //Actual checked radio
    private CompoundButton mCheckedRadio = null;

    //Action radio button checked
    private CompoundButton.OnCheckedChangeListener mCompoundButtonListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Unchecks every other radio so that only the one just checked stays on.
            clearRadioButtons(buttonView);

            //Show the confirm button
            if(mCheckedRadio != null) {
                // While mCheckedRadio is still null, as when initRadioButtons found no matching
                // index, the confirm button is left as it is. Otherwise it appears only when the
                // check moves to a different radio.
                if (buttonView.getId() != mCheckedRadio.getId()) {
                    mVmcConfirmButton.setVisibility(View.VISIBLE);
                }
            }

            mCheckedRadio = buttonView;
        }
    };

    //Confirm button clicked
    private View.OnClickListener mConfirmButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            //Show the progress bar
            mProgressBar.setVisibility(View.VISIBLE);
            // Hidden so it cannot be tapped again while the execution is pending.
            mVmcConfirmButton.setVisibility(View.GONE);

            //Change the ventil program and send information to api
            for(int i = 0; i < mRadioButtons.size(); i++) {
                // Finds the checked radio's position by comparing ids and sends that position as
                // the mode index.
                if(mRadioButtons.get(i).getId() == mCheckedRadio.getId()) {
                    changeProgMode(i);
                    break;
                }
            }
        }
    };

    //Button clicked on
    private View.OnClickListener mShowProgDetailListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each tap opens a new pager for this device at page 0, and the clicked view's id
            // picks the program it shows.
            ProgDetailPagerFragment f = ProgDetailPagerFragment.newInstance(((Device) mDevice).getDeviceUrl(), 0);

            if(v.getId() == mPresenceButton.getId())
                f.setModeToSee(JSONTimeProgramForVentilationParser.VentilProgram.DAY_PRESENCE);

            if(v.getId() == mPresencePlusButton.getId())
                f.setModeToSee(JSONTimeProgramForVentilationParser.VentilProgram.DAY_PRESENCE_PLUS);

            if(v.getId() == mAbsenceMorningButton.getId())
                f.setModeToSee(JSONTimeProgramForVentilationParser.VentilProgram.MORNING_AWAY);

            if(v.getId() == mAbsenceAfternoonButton.getId())
                f.setModeToSee(JSONTimeProgramForVentilationParser.VentilProgram.AFTERNOON_AWAY);

            if(v.getId() == mAbsenceDayButton.getId())
                f.setModeToSee(JSONTimeProgramForVentilationParser.VentilProgram.DAY_AWAY);

            if(v.getId() == mPersonalized1Button.getId())
                f.setModeToSee(JSONTimeProgramForVentilationParser.VentilProgram.PROG_1);

            if(v.getId() == mPersonalized2Button.getId())
                f.setModeToSee(JSONTimeProgramForVentilationParser.VentilProgram.PROG_2);

            // The two personalized buttons also pass the program name as a string, while the five
            // fixed programs set only the mode.
            if(v.getId() == mPersonalized1Button.getId())
                f.setVentilProgram("PROG_1");
            else if(v.getId() == mPersonalized2Button.getId())
                f.setVentilProgram("PROG_2");

            ((DefaultActivity) getActivity()).forceAddFragment(f, ProgVMCEditFragment.class.getSimpleName());
        }
    };

    //Day of week which going to change
    private int mActualDay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_programmation_edit_vmc, container, false);

        mPresenceRadiobutton = (RadioButton) view.findViewById(R.id.fragment_programmation_edit_vmc_presence_radiobutton);
        mPresencePlusRadiobutton = (RadioButton) view.findViewById(R.id.fragment_programmation_edit_vmc_presence_plus_radiobutton);
        mAbsenceMorningRadiobutton = (RadioButton) view.findViewById(R.id.fragment_programmation_edit_vmc_absence_morning_radiobutton);
        mAbsenceAfternoonRadiobutton = (RadioButton) view.findViewById(R.id.fragment_programmation_edit_vmc_absence_afternoon_radiobutton);
        mAbsenceDayRadiobutton = (RadioButton) view.findViewById(R.id.fragment_programmation_edit_vmc_absence_day_radiobutton);
        mAbsencePersonalized1Radiobutton = (RadioButton) view.findViewById(R.id.fragment_programmation_edit_vmc_absence_personalized_1_radiobutton);
        mAbsencePersonalized2Radiobutton = (RadioButton) view.findViewById(R.id.fragment_programmation_edit_vmc_absence_personalized_2_radiobutton);

        mPresenceButton = (Button) view.findViewById(R.id.fragment_programmation_edit_vmc_presence_button);
        mPresencePlusButton = (Button) view.findViewById(R.id.fragment_programmation_edit_vmc_presence_plus_button);
        mAbsenceMorningButton = (Button) view.findViewById(R.id.fragment_programmation_edit_vmc_absence_morning_button);
        mAbsenceAfternoonButton = (Button) view.findViewById(R.id.fragment_programmation_edit_vmc_absence_afternoon_button);
        mAbsenceDayButton = (Button) view.findViewById(R.id.fragment_programmation_edit_vmc_absence_day_button);
        mPersonalized1Button = (Button) view.findViewById(R.id.fragment_programmation_edit_vmc_personalized_1_button);
        mPersonalized2Button = (Button) view.findViewById(R.id.fragment_programmation_edit_vmc_personalized_2_button);

        mProgressBar = (ProgressBar) view.findViewById(R.id.fragment_prog_vmc_progress_bar);
        mVmcConfirmButton = (Button) view.findViewById(R.id.fragment_prog_vmc_confirm_button);
        mWeekview = (WeekView) view.findViewById(R.id.fragment_programmation_edit_vmc_weekview);

        // Only the confirm button is wired here; the radios and detail buttons get their listeners
        // in initRadioButtons and initButtons.
        mVmcConfirmButton.setOnClickListener(mConfirmButtonListener);

        // Must run after every findViewById above, because it puts the radio fields into
        // mRadioButtons and checks one of them.
        initRadioButtons();
        initButtons();

        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday) and is read here in the device
        // time zone. It is set after initRadioButtons, which takes its day from
        // DateHelper instead.
        mActualDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Runs after the radio listeners are attached, so setChecked goes through
        // mCompoundButtonListener. That call clears the other radios, updates mCheckedRadio and
        // shows the confirm button if this radio differs from the one checked before.
        selectActualProgrammation();

        mWeekview.setOnDayClickListener(this);

        return view;
    }

    private void selectActualProgrammation() {

        // The mode stored for mActualDay decides which radio gets checked.
        JSONTimeProgramForVentilationParser.VentilProgram ventilProgram = ((AtlanticHeatRecoveryVentilation)mDevice).getModeForDay(mActualDay);

        // A program outside these seven cases leaves the radios as they are.
        switch (ventilProgram) {
            case DAY_PRESENCE:
                mPresenceRadiobutton.setChecked(true);
                break;
            case DAY_PRESENCE_PLUS:
                mPresencePlusRadiobutton.setChecked(true);
                break;
            case MORNING_AWAY:
                mAbsenceMorningRadiobutton.setChecked(true);
                break;
            case AFTERNOON_AWAY:
                mAbsenceAfternoonRadiobutton.setChecked(true);
                break;
            case DAY_AWAY:
                mAbsenceDayRadiobutton.setChecked(true);
                break;
            case PROG_1:
                mAbsencePersonalized1Radiobutton.setChecked(true);
                break;
            case PROG_2:
                mAbsencePersonalized2Radiobutton.setChecked(true);
                break;
        }
    }

    //Init buttons
    private void initButtons() {
        mPresenceButton.setOnClickListener(mShowProgDetailListener);
        mPresencePlusButton.setOnClickListener(mShowProgDetailListener);
        mAbsenceMorningButton.setOnClickListener(mShowProgDetailListener);
        mAbsenceAfternoonButton.setOnClickListener(mShowProgDetailListener);
        mAbsenceDayButton.setOnClickListener(mShowProgDetailListener);
        mPersonalized1Button.setOnClickListener(mShowProgDetailListener);
        mPersonalized2Button.setOnClickListener(mShowProgDetailListener);
    }

    //Init radio buttons
    private void initRadioButtons() {
        //Fill the radio button list in order to works with it
        mRadioButtons.add(mPresenceRadiobutton);
        mRadioButtons.add(mPresencePlusRadiobutton);
        mRadioButtons.add(mAbsenceMorningRadiobutton);
        mRadioButtons.add(mAbsenceAfternoonRadiobutton);
        mRadioButtons.add(mAbsenceDayRadiobutton);
        mRadioButtons.add(mAbsencePersonalized1Radiobutton);
        mRadioButtons.add(mAbsencePersonalized2Radiobutton);

        //Verify which one will be checked
        int modeIndex = ((AtlanticHeatRecoveryVentilation)mDevice).getModeForDay(DateHelper.getCurrentDay()).getIndex();

        //Found the index, set the radio button checked
        if(modeIndex != -1) {
            // This runs before the listeners are attached below, so setChecked does not reach
            // mCompoundButtonListener, and mCheckedRadio has to be set here directly.
            mRadioButtons.get(modeIndex).setChecked(true);
            mCheckedRadio = mRadioButtons.get(modeIndex);
        }

        //Add listener to the radiobuttons
        for (RadioButton rb : mRadioButtons) {
            rb.setOnCheckedChangeListener(mCompoundButtonListener);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Keeps this fragment instance across configuration changes, so its fields survive a
        // rotation.
        setRetainInstance(true);
    }

    /**
     * Turns the radio position into a program and asks the device to apply it to mActualDay.
     * setModeForDay returns an execution id, and registering this fragment under that id ties the
     * result callbacks below to this change. This cast is to
     * AtlanticAtlanticHeatRecoveryVentilation, while the reading methods cast to
     * AtlanticHeatRecoveryVentilation, so mDevice must be both.
     */
    private void changeProgMode(int modeIndex) {
        //Get the mode from index and send to api
        JSONTimeProgramForVentilationParser.VentilProgram ventilProgram = JSONTimeProgramForVentilationParser.VentilProgram.getModeFromIndex(modeIndex);

        //Send information to the vmc
        String id = ((AtlanticAtlanticHeatRecoveryVentilation)mDevice).setModeForDay(ventilProgram, mActualDay);

        //Register to the execution manager
        ExecutionManager.getInstance().registerListener(this, id);
    }

    //Clear radio buttons except the one who called
    private void clearRadioButtons(CompoundButton buttonView) {
        for(RadioButton r : mRadioButtons) {
            if(r.getId() != buttonView.getId()) {

                // The listener is detached during setChecked(false). Otherwise each uncheck would
                // re-enter onCheckedChanged, which would uncheck the radio just chosen and set
                // mCheckedRadio to the one being turned off.
                r.setOnCheckedChangeListener(null);
                r.setChecked(false);
                r.setOnCheckedChangeListener(mCompoundButtonListener);
            }
        }
    }

    /**
     * After success the confirm button stays hidden until a different radio is checked.
     */
    @Override
    public void onExecutionCompleted(String uuid, String execId) {
        //Hide progress bar
        mProgressBar.setVisibility(View.GONE);
        mVmcConfirmButton.setVisibility(View.GONE);

        //Request the API to get the timeprogram
        ((AtlanticHeatRecoveryVentilation)mDevice).refreshTimeProgram();
    }

    @Override
    public void onExecutionFailed(String uuid, String execId, String failure, List<FailedCommand> failedCommands, EPError error) {
        // On failure the confirm button is shown again so the same choice can be sent again, and
        // the error snackbar is anchored to it.
        mProgressBar.setVisibility(View.GONE);
        mVmcConfirmButton.setVisibility(View.VISIBLE);
        SnackBarHelper.showErrorSnackBar(mVmcConfirmButton);
    }

    /**
     * Intermediate execution states are ignored; only completion and failure update the screen.
     */
    @Override
    public void onExecutionChangeState(String uuid, String execId, EPExecutionState state) {
    }

    @Override
    public void onDayClick(int day) {
        // The tapped day becomes the target of the next confirm, and the radios are reloaded for
        // it.
        mActualDay = day;
        selectActualProgrammation();

        // Hidden after selectActualProgrammation, because the checked-change listener may have
        // just shown it for a radio that only reflects the stored program.
        mVmcConfirmButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDayCheckChange(int day, boolean isChecked) {

    }
}
