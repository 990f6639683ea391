/*
 * Lets the user pick which of four heating time programs is active on a zone device, and open any
 * of them for editing. onCreateView binds the views. onActivityCreated then reads the device's
 * active program, checks its radio button and wires the listeners. Picking a radio button updates
 * mSelectedIndex and fades the confirm button in or out, depending on whether the pick differs
 * from mCurrentIndex. Confirming sends one set-active-program command through ExecutionManager
 * while a loading dialog shows, and the listener's failure or completion callback dismisses the
 * dialog with a snackbar.
 */
package com.drarefen.atlantic.fragments.prog.edit;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.daimajia.androidanimations.library.Techniques;
import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.devices.AtlanticPassAPCZone;
import com.drarefen.atlantic.fragments.prog.ProgDetailPagerFragment;
import com.drarefen.atlantic.helpers.SnackBarHelper;
import com.drarefen.atlantic.utils.AnimationUtils;
import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.enums.EPExecutionState;
import com.drarefen.epos.listeners.ExecutionManagerListener;
import com.drarefen.epos.manager.ExecutionManager;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.models.EPError;
import com.drarefen.epos.models.FailedCommand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProgZoneControlFragment extends ProgDefaultEditFragment {

    private RadioGroup mRadioGroup;
    private Button mConfirmBtn;
    /**
     * One edit button per program slot; index 0 to 3 stands for program 1 to 4.
     */
    private Button[] mEditProgBtns = new Button[4];
    /**
     * Radio buttons in the same slot order as mEditProgBtns, so the same index refers to the same
     * program in both arrays.
     */
    private RadioButton[] mRadioBtns = new RadioButton[4];
    /**
     * Zero-based program the user has picked; it is sent as mSelectedIndex + 1 when saving.
     */
    private int mSelectedIndex;
    /**
     * Zero-based program active on the device when the screen was set up; it stays 0 if the device
     * is not an AtlanticPassAPCZone.
     */
    private int mCurrentIndex;
    /**
     * Loading dialog created in saveProg and dismissed by showSnackBar.
     */
    private Dialog mProgressScreen;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_programmation_zone_control, container, false);
        mRadioGroup = rootView.findViewById(R.id.zone_control_prog_radiogroup);
        mConfirmBtn = rootView.findViewById(R.id.zone_control_prog_confirm_button);

        mEditProgBtns[0] = rootView.findViewById(R.id.zone_control_prog1_edit_button);
        mEditProgBtns[1] = rootView.findViewById(R.id.zone_control_prog2_edit_button);
        mEditProgBtns[2] = rootView.findViewById(R.id.zone_control_prog3_edit_button);
        mEditProgBtns[3] = rootView.findViewById(R.id.zone_control_prog4_edit_button);

        mRadioBtns[0] = rootView.findViewById(R.id.zone_control_prog1_radio_button);
        mRadioBtns[1] = rootView.findViewById(R.id.zone_control_prog2_radio_button);
        mRadioBtns[2] = rootView.findViewById(R.id.zone_control_prog3_radio_button);
        mRadioBtns[3] = rootView.findViewById(R.id.zone_control_prog4_radio_button);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mDevice instanceof AtlanticPassAPCZone) {
            // The device reports a one-based program number, so an active program of 3 becomes
            // index 2 here.
            mCurrentIndex = ((AtlanticPassAPCZone) mDevice).getActiveProgramIndex() - 1;
            mSelectedIndex = mCurrentIndex;
        }
        for (int i = 0; i < mEditProgBtns.length; i++) {
            final int index = i;

            mEditProgBtns[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToDetailFragment(index);
                }
            });

            // This runs before radio i gets its listener, and radios after i have none yet, so
            // checking the current program fires no selection callback. The radios before i only
            // receive setChecked(false), which their listeners ignore, so the confirm button stays
            // hidden at start.
            if (mCurrentIndex == i) updateRadioButtons();

            final int radioIndex = i;
            mRadioBtns[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unchecking also fires this callback; only the newly checked button acts, so
                    // each user pick runs the update once.
                    if (isChecked) {
                        mSelectedIndex = radioIndex;
                        // Unchecks the other radios by hand, because the buttons are kept
                        // exclusive here rather than relying on the RadioGroup.
                        updateRadioButtons();
                        updateConfirmBtn();
                    }
                }
            });


        }
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProg();
            }
        });
    }

    /**
     * Checks only the radio at mSelectedIndex and unchecks the other three.
     */
    private void updateRadioButtons() {
        for (int j = 0; j < mRadioBtns.length; j++) {
            mRadioBtns[j].setChecked(mSelectedIndex == j);
        }
    }

    /**
     * Fades the confirm button out when the pick returns to the active program, and fades it in
     * for any other pick if it is not already visible; a visible button with a different pick is
     * left as is.
     */
    private void updateConfirmBtn() {
        if (mSelectedIndex == mCurrentIndex && mConfirmBtn.getVisibility() == View.VISIBLE) {
            AnimationUtils.startHideTechnique(mConfirmBtn, Techniques.FadeOut, 200);
        } else if (mConfirmBtn.getVisibility() != View.VISIBLE) {
            AnimationUtils.startDisplayTechnique(mConfirmBtn, Techniques.FadeIn, 200);
        }
    }

    private void showSnackBar(boolean success) {
        if (mProgressScreen != null) {
            mProgressScreen.dismiss();
        }
        // The result can arrive after the view is gone, in which case only the dialog is
        // dismissed.
        if (getView() != null) {
            SnackBarHelper.getSimpleSnackBar(
                    getString(success ? R.string.prog_copy_success : R.string.prog_copy_failure)
            )
                    .setView(getView().findViewById(R.id.root_layout))
                    .show();
        }
    }

    /**
     * Opens the program detail pager for the tapped slot, passing the one-based program number
     * (slot 0 becomes program 1) and this class's simple name to forceAddFragment.
     */
    private void goToDetailFragment(int index) {
        ProgDetailPagerFragment pagerFragment = ProgDetailPagerFragment.newInstance((((Device) mDevice).getDeviceUrl()), 0);
        pagerFragment.setPACEditIndex(index + 1);
        ((DefaultActivity) getActivity()).forceAddFragment(pagerFragment, ProgZoneControlFragment.class.getSimpleName());
    }

    private void saveProg() {
        mProgressScreen = Atlantic.getLoadingScreen(requireContext(), "");
        mProgressScreen.show();
        List<Action> actionList = new ArrayList<>();

        // Converts the zero-based pick back to the device's one-based numbering, so selecting the
        // second radio sends program 2.
        List<Command> commands = Collections.singletonList(DeviceCommandUtils.getCommandForSetZoneActiveHeatingTimeProgram(mSelectedIndex + 1));

        Action action = new Action(((Device) mDevice).getDeviceUrl());
        action.setCommands(commands);
        actionList.add(action);
        String actionId = ExecutionManager.getInstance().apply(actionList, "Zone control set active time program", false);
        // The listener is registered under the id returned by apply, so only this execution's
        // failure or completion reaches showSnackBar.
        ExecutionManager.getInstance().registerListener(new ExecutionManagerListener() {
            @Override
            public void onExecutionChangeState(String uuid, String execId, EPExecutionState state) {

            }

            @Override
            public void onExecutionFailed(String uuid, String execId, String failure, List<FailedCommand> failedCommands, EPError error) {
                showSnackBar(false);
            }

            @Override
            public void onExecutionCompleted(String uuid, String execId) {
                showSnackBar(true);
            }
        }, actionId);
    }
}
