package com.drarefen.atlantic.fragments.prog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.activities.prog.ProgDetailActivity;
import com.drarefen.atlantic.adapters.ProgHomeAdapter;
import com.drarefen.atlantic.devices.IProgrammableDevice;
import com.drarefen.atlantic.helpers.CalendarHelper;
import com.drarefen.atlantic.helpers.DeviceHelper;
import com.drarefen.atlantic.helpers.SnackBarHelper;
import com.drarefen.atlantic.managers.AnalyticsManager;
import com.drarefen.atlantic.managers.AwayModeManager;
import com.drarefen.atlantic.managers.ProgrammationManager;
import com.drarefen.atlantic.models.AnalyticsEvent;
import com.drarefen.atlantic.utils.AnimationUtils;
import com.drarefen.atlantic.views.CustomToolbar;
import com.drarefen.atlantic.views.prog.WeekView;
import com.drarefen.epos.device.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists programmable devices and lets the user copy the selected day's programme to other checked
 * days. On tablets it also keeps one device's detail open.
 */
public class ProgHomeFragment extends Fragment implements ProgHomeAdapter.OnProgrammationDeviceClickListener, WeekView.OnDayClickListener, ProgrammationManager.ProgrammationListener {

    public static final String TAG = "ProgHomeFragment";

    private List<IProgrammableDevice> mProgrammableDevices = new ArrayList<>();

    private CustomToolbar mToolbar;
    private RecyclerView mRecyclerView;
    private ProgHomeAdapter mAdapter;
    private Button mCopyDayBtn;
    private WeekView mWeekView;
    private TextView mUnavailableTextview;
    private boolean isInCopyMode = false;
    private List<Integer> mSelectedDays = new ArrayList<>();
    private Dialog mProgressScreen;
    /**
     * -1 means no device is selected. On tablets this makes onActivityCreated pop the back stack.
     */
    private int mSelectedPosition = -1;

    /**
     * Listener called when the copy button is clicked
     */
    private View.OnClickListener onCopyDayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Start editing mode
            if (!hasSelectedDays()) {
                // With no target day checked, the button toggles copy mode. Cancel is logged when
                // leaving the mode and start when entering it. Once a day is checked, the same
                // button validates the copy.
                AnalyticsManager.getInstance().logEvent(isInCopyMode ? AnalyticsEvent.PROG_COPY_CANCEL : AnalyticsEvent.PROG_COPY_START);
                toggleCopyBtn(!isInCopyMode);
                // Start the copy
            } else {
                startCopyProgrammation();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_programmation_home, container, false);

        mToolbar = rootView.findViewById(R.id.fragment_programmation_home_toolbar);
        mRecyclerView = rootView.findViewById(R.id.fragment_programmation_home_recyclerView);
        mCopyDayBtn = rootView.findViewById(R.id.fragment_programmation_home_copay_day_button);
        mWeekView = rootView.findViewById(R.id.fragment_programmation_home_week_view);
        mUnavailableTextview = rootView.findViewById(R.id.fragment_programmation_home_unavaible);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mToolbar != null) {
            mToolbar.setTitle(getString(R.string.programmation));
        }

        mProgrammableDevices = DeviceHelper.INSTANCE.getProgrammableDevices();
        // With no programmable devices, only the unavailable text is shown. On tablets the detail
        // area is cleared with an empty fragment.
        if (mProgrammableDevices.size() == 0) {
            mUnavailableTextview.setVisibility(View.VISIBLE);
            // If we are on tablet, we need to reset fragment
            if(Atlantic.isTablet() && getActivity() != null) {
                ((DefaultActivity) getActivity()).replaceFragment(new Fragment());
            }
        } else {
            mUnavailableTextview.setVisibility(View.GONE);

            mAdapter = new ProgHomeAdapter(getActivity(), mProgrammableDevices, this);
            // Tablets use a four-column grid.
            mRecyclerView.setLayoutManager(Atlantic.isTablet() ? new GridLayoutManager(getContext(), 4) : new LinearLayoutManager(getActivity()));
            mRecyclerView.setAdapter(mAdapter);
            mWeekView.hideEditMode(false);

            // Set edit mode false, use in case of reset
            isInCopyMode = false;

            // Tablet auto-selection is skipped in away mode, and then the fallback pop below is
            // skipped too.
            mCopyDayBtn.setOnClickListener(onCopyDayClickListener);
            // On tablets, select the device given in fragment params, or open the first editable one, if not in away mode
            if (Atlantic.isTablet() && !AwayModeManager.getInstance().isAway()) {
                boolean pushToDetail = false;
                String deviceUrl = null;

                if (getArguments() != null) {
                    deviceUrl = getArguments().getString("deviceUrl");
                    pushToDetail = getArguments().getBoolean("selectDevice");
                }

                if (pushToDetail) {
                    // position counts list entries, so it matches the adapter index at the break.
                    int position = 0;
                    for (IProgrammableDevice device : mProgrammableDevices) {
                        // Specific case if detail to display is in parameters
                        if (deviceUrl != null && ((Device) device).getDeviceUrl().equals(deviceUrl)) {
                            if (mAdapter != null) {
                                mAdapter.setSelectedPosition(position);
                            }
                            // Set selected position
                            mSelectedPosition = position;
                            break;
                        }
                        // Just redirect to first elem if no deviceUrl provided and if an elem can be edited
                        else if (deviceUrl == null && device.canEditProg()) {
                            // Launch prog detail
                            goToDetailActivity(((Device) device).getDeviceUrl());
                            if (mAdapter != null) {
                                mAdapter.setSelectedPosition(position);
                            }
                            // Set selected position
                            mSelectedPosition = position;
                            break;
                        }
                        // Incremented only for entries that were not picked.
                        position++;
                    }
                }

                // Fallback to main screen if no selected position
                if (mSelectedPosition == -1 && getActivity() != null) {
                    ((DefaultActivity) getActivity()).popBackStack();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked days are reset on every resume.
        mSelectedDays = new ArrayList<>();
        mWeekView.clearSelectedDays();
    }

    /**
     * Launch the copy of actual day
     */
    private void startCopyProgrammation() {
        // The loading screen is dismissed in showSnackBar, on both success and failure.
        mProgressScreen = Atlantic.getLoadingScreen(requireContext(), "");
        mProgressScreen.show();
        // Get actual day
        int actualDay = CalendarHelper.getDayFromPosition(mWeekView.getSelectedDay());
        // Register listener to be notified when it is over
        ProgrammationManager.getInstance().registerListener(this);
        // Start copy
        ProgrammationManager.getInstance().startCopy(actualDay, mSelectedDays);
    }

    private boolean hasSelectedDays() {
        return mSelectedDays.size() > 0;
    }

    /**
     * Toggle the text/color of copy button, and the mode to edit/display
     */
    private void toggleCopyBtn(boolean editMode) {
        // Fragment can be not attached when the copy result arrives
        if (!isAdded()) {
            // Leaves mode, listener and button untouched when detached.
            return;
        }

        isInCopyMode = editMode;
        // Day clicks are only listened to in copy mode.
        mWeekView.setOnDayClickListener(editMode ? this : null);

        // If not in edit mode, we put the day to today day
        if (!isInCopyMode) {
            // Leaving copy mode puts the week view back on today.
            mWeekView.setSelectedDay(CalendarHelper.getCurrentDayPosition());
        }
        // In copy mode the text is cancel with no days checked and validate otherwise. Outside
        // copy mode it is the copy-day label.
        mCopyDayBtn.setText(Atlantic.APP_RESOURCES.getString(editMode ? (!hasSelectedDays() ? R.string.cancel : R.string.validate) : R.string.copy_day));
        mCopyDayBtn.setBackgroundResource(editMode ? R.drawable.background_rounded_button_primary : R.drawable.background_rounded_button_white);
        mCopyDayBtn.setTextColor(ContextCompat.getColor(getActivity(), editMode ? R.color.white : R.color.colorPrimaryDark));
        if (editMode && !hasSelectedDays()) {
            AnimationUtils.startDisplayTechnique(mCopyDayBtn, Techniques.FadeInDown, 200);
        }
        mWeekView.enableEditMode(editMode);
    }

    /**
     * Display a snackbar with success message or error message
     *
     * @param success Progs are copied ?
     */
    private void showSnackBar(boolean success) {
        // Dismissed even when the view is gone, so the spinner cannot stay up.
        if (mProgressScreen != null)
            mProgressScreen.dismiss();
        if (getView() != null) {
            SnackBarHelper.getSimpleSnackBar(getString(success ? R.string.prog_copy_success : R.string.prog_copy_failure))
                    .setView(getView().findViewById(R.id.root_layout))
                    .show();
        }

        // The checked days are cleared after the toggle and regardless of whether it returned
        // early.
        toggleCopyBtn(false);
        mSelectedDays.clear();
        mWeekView.clearSelectedDays();
    }

    @Override
    public void onDayClick(int dayPosition) {
        // Picking another source day discards the checked target days.
        mSelectedDays.clear();
        mWeekView.clearSelectedDays();
    }

    @Override
    public void onDayCheckChange(int position, boolean checked) {
        // mSelectedDays holds calendar days, not week-view positions, and never holds a duplicate.
        int dayToCopy = CalendarHelper.getDayFromPosition(position);

        // If we check, and position isn't checked yet
        if (checked && !mSelectedDays.contains(dayToCopy)) {
            mSelectedDays.add(dayToCopy);
            // If we uncheck an element
        } else if (!checked && (getPositionForDay(dayToCopy) != -1)) {
            // getPositionForDay gives an index, so List.remove(int) removes by position. Passing
            // dayToCopy directly would also remove by index.
            mSelectedDays.remove(getPositionForDay(dayToCopy));
        }

        mCopyDayBtn.setText(getString(!hasSelectedDays() ? R.string.cancel : R.string.validate));
    }

    /**
     * Get the index of a day in selected days
     *
     * @param dayToFind day to find
     * @return index of the day, or -1 if not selected
     */
    private int getPositionForDay(int dayToFind) {
        for (int i = 0; i < mSelectedDays.size(); i++) {
            // The Integer is unboxed here, so this compares values, not references.
            if (mSelectedDays.get(i) == dayToFind) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Launch ProgDetailActivity
     *
     * @param deviceUrl device to process
     */
    private void goToDetailActivity(String deviceUrl) {
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), ProgDetailActivity.class);
        intent.putExtra("deviceUrl", deviceUrl);

        ((DefaultActivity) getActivity()).startActivity(intent);
    }

    @Override
    public void onProgrammationDeviceClicked(IProgrammableDevice device, int position) {
        // On tablets, tapping the already selected device does nothing. Tapping another pops the
        // current detail before opening the new one.
        if (Atlantic.isTablet()) {
            // If we click on currently selected programmation
            if (mSelectedPosition == position)
                return;
            else {            // Else remove detail fragment (if exists)
                if (getActivity() != null)
                    ((DefaultActivity) getActivity()).popBackStack();
            }
        }

        goToDetailActivity(((Device) device).getDeviceUrl());
        mSelectedPosition = position;
    }

    @Override
    public void onProgCopySuccess(boolean withErrors) {
        AnalyticsManager.getInstance().logEvent(AnalyticsEvent.PROG_COPY_SUCCESS);

        showSnackBar(true);
    }

    @Override
    public void onProgCopyFail() {
        showSnackBar(false);
    }

    /**
     * Save results are not used on this screen.
     */
    @Override
    public void onProgSaveSuccess() {
        // Do nothing
    }

    @Override
    public void onProgSaveFail() {
        // Do nothing
    }
}
