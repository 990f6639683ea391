/*
 * Shows when an active absence (away mode) ends and lets the user end it early or open the absence
 * editor to change it. updateDisplay reads the away flag and end date from the AwayModeManager
 * singleton and writes them into the return-date text. It reruns on resume, on every calendar-rule
 * event, on the away-start callback and when the back stack reaches one entry. The return button
 * registers this fragment with AwayModeManager before asking it to stop. Each of the four
 * away-mode callbacks unregisters it again, so it listens only while a request is pending.
 */
package com.drarefen.atlantic.fragments.absence;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.Snackbar;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.activities.absence.EditAbsenceActivity;
import com.drarefen.atlantic.extensions.StringExtensionsKt;
import com.drarefen.atlantic.listeners.AwayModeManagerListener;
import com.drarefen.atlantic.managers.AwayModeManager;
import com.drarefen.atlantic.utils.StringUtils;
import com.drarefen.epos.listeners.CalendarRuleManagerListener;
import com.drarefen.epos.manager.CalendarRuleManager;
import com.drarefen.epos.models.EPError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HomeAbsenceFragment extends Fragment implements AwayModeManagerListener, CalendarRuleManagerListener {
    public static final String TAG = HomeAbsenceFragment.class.getSimpleName();

    private TextView mReturnDateTxt;
    private Button mReturnBtn;
    private ProgressBar mProgressBar;
    private Button mUpdateBtn;
    /**
     * Kept so onDestroyView can remove this exact instance from the activity's fragment manager;
     * it stays null when no activity was attached during setup.
     */
    private FragmentManager.OnBackStackChangedListener mBackStackListener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_absence, container, false);
        mReturnDateTxt = view.findViewById(R.id.fragment_home_absence_return_date_textView);
        mReturnBtn = view.findViewById(R.id.fragment_home_absence_return_button);
        mProgressBar = view.findViewById(R.id.fragment_home_absence_progressBar);
        mUpdateBtn = view.findViewById(R.id.home_absence_update_button);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fills the text at once, before any listener is wired, so the screen reflects the current
        // state on first display.
        updateDisplay();
        mReturnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration must come before the stop request so that its result, delivered
                // through AwayModeManagerListener, reaches this fragment.
                AwayModeManager.getInstance().registerListener(HomeAbsenceFragment.this);
                // Swapping the button for the spinner prevents a second press while the request
                // runs; onAwayModeError swaps them back.
                mProgressBar.setVisibility(View.VISIBLE);
                mReturnBtn.setVisibility(View.GONE);
                AwayModeManager.getInstance().forceStopAwayMode();
            }
        });

        mUpdateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), EditAbsenceActivity.class);
                intent.putExtra("isUpdate", true);
                if (getActivity() == null) {
                    return;
                }
                getActivity().startActivity(intent);
            }
        });

        // Without an activity there is no fragment manager, so the back-stack listener is never
        // created and mBackStackListener stays null, which onDestroyView checks.
        if (getActivity() == null) {
            return;
        }

        mBackStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {

                if (getActivity() == null) {
                    return;
                }
                int stackRetour = getActivity().getSupportFragmentManager().getBackStackEntryCount();
                // Refreshes only when the entry count is exactly 1 after the change, whether it
                // rose from 0 or fell from 2; every other count is ignored.
                if (stackRetour == 1) {
                    updateDisplay();
                }
            }
        };
        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(mBackStackListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the listener here stops the activity's manager from calling into a fragment
        // whose views are gone.
        if (getActivity() != null && mBackStackListener != null) {
            getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(mBackStackListener);
        }
        mBackStackListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration happens on every resume, while the only unregistration is in onDestroy, so
        // calendar events keep refreshing the text while paused.
        CalendarRuleManager.getInstance().registerListener(this);
        updateDisplay();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping both subscriptions covers a stop request that is still pending when the
        // fragment is destroyed.
        AwayModeManager.getInstance().unregisterListener(this);
        CalendarRuleManager.getInstance().unregisterListener(this);

    }

    /**
     * Leaves the previous text untouched when not away or when no end date is set; otherwise the
     * date is formatted as a two-digit day, full month name and four-digit year, and the time as
     * 24-hour hours and minutes, both in the default locale.
     */
    private void updateDisplay() {



        AwayModeManager awayModeManager = AwayModeManager.getInstance();

        if (!awayModeManager.isAway()) {
            return;
        }


        Date endDate = AwayModeManager.getInstance().getEndDate();

        if (endDate == null) {
            return;
        }


        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

        try {
            List<Pair<String, String>> params = new ArrayList<>();
            params.add(new Pair<>("date", dateFormat.format(endDate)));
            params.add(new Pair<>("time", timeFormat.format(endDate)));
            // The formatted parts are passed as the named parameters "date" and "time" for the
            // absence_return_date string.
            String returnString = StringUtils.formatString(R.string.absence_return_date, params);
            mReturnDateTxt.setText(returnString);
        } catch (Exception e) {
            mReturnDateTxt.setText("");
        }
    }

    @Override
    public void onAwayModeSuccess() {
        // The host is cast to DefaultActivity, so this fragment must be hosted by one.
        if (getActivity() != null) {
            ((DefaultActivity) getActivity()).popLastFragment();
        }
        AwayModeManager.getInstance().unregisterListener(this);
    }

    @Override
    public void onAwayModeStart(Date returnDate) {
        // Rebuilds the text from the manager's stored end date.
        updateDisplay();
        AwayModeManager.getInstance().unregisterListener(this);
    }

    @Override
    public void onAwayModeStopped() {
        if (getActivity() != null) {
            ((DefaultActivity) getActivity()).popLastFragment();
        }
        AwayModeManager.getInstance().unregisterListener(this);
    }

    @Override
    public void onAwayModeError(EPError error) {
        // Restores the button so the user can retry.
        mProgressBar.setVisibility(View.GONE);
        mReturnBtn.setVisibility(View.VISIBLE);
        // The error text goes through removeDuplicates before being shown in a long snackbar.
        Snackbar.make(mReturnBtn, StringExtensionsKt.removeDuplicates(error.getErrorString()), Snackbar.LENGTH_LONG).show();
        AwayModeManager.getInstance().unregisterListener(this);
    }

    @Override
    public void onCalendarRuleCreatedEvent(String url) {
        // Every calendar-rule change, whatever its url, triggers a full refresh.
        updateDisplay();
    }

    @Override
    public void onCalendarRuleDeletedEvent(String url) {
        updateDisplay();
    }

    @Override
    public void onCalendarRuleUpdatedEvent(String url) {
        updateDisplay();
    }

    @Override
    public void onCalendarRuleEvent() {
        updateDisplay();
    }
}
