/*
 * Shows one ProgDetailFragment per programmable device in the same room as the device named by the
 * "deviceUrl" argument, in a swipeable ViewPager with a page indicator and a shared floating add
 * button. onActivityCreated looks the device up in DeviceManager, builds all child fragments up
 * front and hands them to ProgAdapter. Because of this, setVentilProgram, setPACEditIndex and
 * setModeToSee must be called before that point for their values to reach the children. Each child
 * reports its selected day through an OnUpdateAddButtonListener, and the pager's scroll callback
 * re-checks the button itself; both routes end in updateVentilationAddBtn or
 * updateAddBtnVisibility. Add clicks go to the current page's fragment.
 */
package com.drarefen.atlantic.fragments.prog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.devices.AtlanticAtlanticHeatRecoveryVentilation;
import com.drarefen.atlantic.devices.AtlanticPassAPCZone;
import com.drarefen.atlantic.devices.IProgTemperatureDevice;
import com.drarefen.atlantic.devices.IProgrammableDevice;
import com.drarefen.atlantic.fragments.DefaultFragment;
import com.drarefen.atlantic.fragments.prog.temperature.ProgTemperatureFragment;
import com.drarefen.atlantic.views.HeaderView;
import com.drarefen.atlantic.views.PagerIndicator;
import com.drarefen.epos.device.Device;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.parsers.JSONTimeProgramForVentilationParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProgDetailPagerFragment extends DefaultFragment {

    /**
     * Built in onActivityCreated; index i holds the page for mDevices index i, which the adapter,
     * the scroll listener and the add button all rely on.
     */
    private List<ProgDetailFragment> mFragments = new ArrayList<>();
    private List<IProgrammableDevice> mDevices = new ArrayList<>();
    private ViewPager mViewPager;
    private ProgAdapter mAdapter;
    private FloatingActionButton mAddBtn;
    private PagerIndicator mPagerIndicator;
    /**
     * Day from the "selectedDay" argument, -1 when absent; it is passed to children only when
     * "seeActualDay" is true.
     */
    private int mSelectedDay;
    private String mVentilProgram;
    /**
     * Ventilation program on display. Besides reaching ventilation pages, it decides in
     * updateVentilationAddBtn whether the add button may appear at all. It also picks which slots
     * updateAddBtnVisibility counts.
     */
    private JSONTimeProgramForVentilationParser.VentilProgram ventilProgramToSee;
    /**
     * Passed only to AtlanticPassAPCZone pages; stays -1 unless setPACEditIndex is called before
     * onActivityCreated.
     */
    private int mPACEditIndex = -1;

    /**
     * Interface to notify add button that it must update its visibility
     */
    public interface OnUpdateAddButtonListener {
        /**
         * @param item Current item position
         * @param day  Current day
         */
        void updateButton(int item, int day);
    }

    /**
     * Index 0 is the thermometer action that onActivityCreated adds for IProgTemperatureDevice
     * devices. It opens a ProgTemperatureFragment for the current page's device, and does nothing
     * when that device has no temperature programme.
     */
    private HeaderView.OnHeaderViewActionClickListener onActionClickListener = new HeaderView.OnHeaderViewActionClickListener() {
        @Override
        public void onActionClick(View view, int position) {
            switch (position) {
                case 0:
                    ProgTemperatureFragment fragment = new ProgTemperatureFragment();
                    IProgrammableDevice device = mDevices.get(mViewPager.getCurrentItem());
                    if (device instanceof IProgTemperatureDevice) {
                        fragment.setDevice((IProgTemperatureDevice) device);
                        ((DefaultActivity) getActivity()).forceAddFragment(fragment, ProgTemperatureFragment.TAG);
                    }
                    break;
            }
        }
    };

    public void setModeToSee(JSONTimeProgramForVentilationParser.VentilProgram ventilProgramToSee) {
        this.ventilProgramToSee = ventilProgramToSee;
    }

    /**
     * Opens at a given page; selectedDay then reads as -1 and seeActualDay as false.
     */
    public static ProgDetailPagerFragment newInstance(String deviceUrl, int pagerPosition) {
        Bundle args = new Bundle();
        args.putString("deviceUrl", deviceUrl);
        args.putInt("pagerPosition", pagerPosition);
        ProgDetailPagerFragment fragment = new ProgDetailPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Also carries a day, which is applied to every page only when seeActualDay is true.
     */
    public static ProgDetailPagerFragment newInstance(String deviceUrl, int pagerPosition, int selectedDay, boolean seeActualDay) {
        Bundle args = new Bundle();
        args.putString("deviceUrl", deviceUrl);
        args.putInt("pagerPosition", pagerPosition);
        args.putInt("selectedDay", selectedDay);
        args.putBoolean("seeActualDay", seeActualDay);
        ProgDetailPagerFragment fragment = new ProgDetailPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_prog_detail_pager, container, false);
        mViewPager = (ViewPager) rootView.findViewById(R.id.fragment_prog_detail_viewpager);
        mPagerIndicator = (PagerIndicator) rootView.findViewById(R.id.pager_indicator);
        mAddBtn = rootView.findViewById(R.id.prog_add_button);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without arguments nothing is set up and the pager never gets an adapter.
        if (getArguments() == null) {
            return;
        }

        final String deviceUrl = getArguments().getString("deviceUrl");
        Device device = DeviceManager.getInstance().getDeviceByUrl(deviceUrl);

        // Device is taken from DeviceManager
        if (device == null) {
            // An unknown URL ends setup here, just as missing arguments do.
            return;
        }

        // The header is labelled from the device's programmation label; the thermometer action is
        // added only for temperature-programmable devices.
        if (getView() != null && getHeader() != null && device instanceof IProgrammableDevice) {
            initHeader(getView(), ((IProgrammableDevice) device).getProgrammationLabel());
            if (device instanceof IProgTemperatureDevice) {
                getHeader().addActions(Collections.singletonList(R.drawable.ic_thermo));
                getHeader().setOnActionClickListener(onActionClickListener);
            }
        }

        final int pagerPosition = getArguments().getInt("pagerPosition", 0);
        mSelectedDay = getArguments().getInt("selectedDay", -1);
        boolean seeActualDay = getArguments().getBoolean("seeActualDay", false);
        // Pages cover every programmable device the device reports as being in its room.
        mDevices = ((IProgrammableDevice) device).getProgDevicesInSameRoom();

        // Init a detail fragment for each device of the room
        mFragments.clear();
        for (final IProgrammableDevice d : mDevices) {
            ProgDetailFragment detailFragment = new ProgDetailFragment();
            detailFragment.setDevice(d);
            detailFragment.setPagerPosition(pagerPosition);
            // Without seeActualDay each child keeps its own default day.
            if (seeActualDay)
                detailFragment.setDay(mSelectedDay);

            // Set ventilProgram or PACEditIndex
            if (d instanceof AtlanticAtlanticHeatRecoveryVentilation) {
                detailFragment.setVentilProgram(mVentilProgram);
                detailFragment.setModeToSee(ventilProgramToSee);
            }
            if (d instanceof AtlanticPassAPCZone)
                detailFragment.setPACEditIndex(mPACEditIndex);

            // Each listener captures its own device d. Ventilation pages therefore go through the
            // PROG_1/PROG_2 check, and other pages go straight to the slot check.
            detailFragment.setOnUpdateAddButtonListener(new OnUpdateAddButtonListener() {
                @Override
                public void updateButton(int item, int day) {
                    if (d instanceof AtlanticAtlanticHeatRecoveryVentilation) {
                        updateVentilationAddBtn(d, day);
                    } else {
                        updateAddBtnVisibility(d, day);
                    }
                }
            });
            mFragments.add(detailFragment);
        }

        // The child fragment manager scopes the pages to this fragment, and getItem returns the
        // prebuilt fragments rather than creating new ones.
        mAdapter = new ProgAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        mPagerIndicator.setupViewPager(mViewPager);
        // A single device means a single page, so the indicator is hidden.
        mPagerIndicator.setVisibility(mDevices.size() == 1 ? View.GONE : View.VISIBLE);
        // Must follow setAdapter, because the pager has no pages before then; opens on the page
        // given in the arguments.
        mViewPager.setCurrentItem(pagerPosition);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The button hides while dragging. When idle it reappears only if canAddSlot holds
                // for the new page's selected day, so it can stay hidden after a swipe. Ventilation
                // pages follow the same rule as their updateButton listener.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    mAddBtn.hide();
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // The same index is used on both lists, relying on them being built in step.
                    IProgrammableDevice current = mDevices.get(mViewPager.getCurrentItem());
                    int day = mFragments.get(mViewPager.getCurrentItem()).getSelectedDay();
                    if (current instanceof AtlanticAtlanticHeatRecoveryVentilation) {
                        updateVentilationAddBtn(current, day);
                    } else if (current.canAddSlot(day)) {
                        mAddBtn.show();
                    }
                }
            }
        });

        // Acts on whichever page is current; that page's fragment decides what adding does.
        mAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFragments.get(mViewPager.getCurrentItem()).onAddClick();
            }
        });
    }

    /**
     * Only PROG_1 and PROG_2 let the button appear. Any other value, including null, hides it
     * without counting slots.
     */
    private void updateVentilationAddBtn(IProgrammableDevice ventilation, int day) {
        if (ventilProgramToSee == JSONTimeProgramForVentilationParser.VentilProgram.PROG_1
                || ventilProgramToSee == JSONTimeProgramForVentilationParser.VentilProgram.PROG_2) {
            updateAddBtnVisibility(ventilation, day);
        }
        else
            mAddBtn.hide();
    }

    /**
     * Ventilation devices allow at most five slots per day for the program in ventilProgramToSee:
     * with 4 slots the button shows, with 5 it hides. Other devices decide through canAddSlot.
     */
    private void updateAddBtnVisibility(IProgrammableDevice device, int day) {
        boolean canAddSlot;
        if (device instanceof AtlanticAtlanticHeatRecoveryVentilation) {
            AtlanticAtlanticHeatRecoveryVentilation ventilation = (AtlanticAtlanticHeatRecoveryVentilation) device;
            int size = ventilation.getTimeSlots(day, ventilProgramToSee).size();
            canAddSlot = size < 5;
        } else
            canAddSlot = device.canAddSlot(day);

        if (canAddSlot) {
            mAddBtn.show();
        }
        else {
            mAddBtn.hide();
        }
    }

    /**
     * Must be called before onActivityCreated, because ventilation pages copy the value only
     * there.
     */
    public void setVentilProgram(String ventilProgram) {
        mVentilProgram = ventilProgram;
    }

    /**
     * Same timing as setVentilProgram, for AtlanticPassAPCZone pages.
     */
    public void setPACEditIndex(int PACEditIndex) {
        mPACEditIndex = PACEditIndex;
    }

    /**
     * Pages come from mFragments while the count comes from mDevices. Both lists have equal sizes
     * because one fragment is added per device in the same loop.
     */
    private class ProgAdapter extends FragmentStatePagerAdapter {

        ProgAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mDevices.size();
        }
    }
}
