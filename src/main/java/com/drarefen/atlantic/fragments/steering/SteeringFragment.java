/*
 * Shows a swipeable pager of steering views, one per device in the room of a given device, with a
 * toolbar whose title and action view follow the selected page. The device comes from setDevice,
 * or after recreation from the URL saved in the state bundle and looked up in DeviceManager;
 * without one, onActivityCreated never sets up the pager. Device and calendar-rule listeners are
 * registered in onResume and dropped in onPause. Their events refresh every built steering view,
 * toggle a lock overlay while a device executes, and remove pages for deleted devices. The adapter
 * and refreshViews share mSteeringViews, which holds the pages currently built.
 */
package com.drarefen.atlantic.fragments.steering;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.activities.MainActivity;
import com.drarefen.atlantic.activities.prog.ProgDetailActivity;
import com.drarefen.atlantic.activities.prog.ProgTemperatureActivity;
import com.drarefen.atlantic.devices.IProgTemperatureDevice;
import com.drarefen.atlantic.devices.IProgrammableDevice;
import com.drarefen.atlantic.devices.ISteeringDevice;
import com.drarefen.atlantic.fragments.DefaultFragment;
import com.drarefen.atlantic.fragments.prog.ProgHomeFragment;
import com.drarefen.atlantic.helpers.SnackBarHelper;
import com.drarefen.atlantic.managers.AnalyticsManager;
import com.drarefen.atlantic.managers.CommandManager;
import com.drarefen.atlantic.models.AnalyticsEvent;
import com.drarefen.atlantic.models.DeviceMode;
import com.drarefen.atlantic.views.CustomSnackBar;
import com.drarefen.atlantic.views.PagerIndicator;
import com.drarefen.atlantic.views.devices.ModesView;
import com.drarefen.atlantic.views.devices.steering.DeviceSteeringView;
import com.drarefen.atlantic.views.devices.steering.toolbar.ActionsToolbar;
import com.drarefen.atlantic.views.devices.steering.toolbar.DeviceToolbarActionView;
import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.Sensor;
import com.drarefen.epos.listeners.CalendarRuleManagerListener;
import com.drarefen.epos.listeners.DeviceManagerListener;
import com.drarefen.epos.manager.CalendarRuleManager;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.models.DeviceState;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic steering fragment.
 */
public class SteeringFragment extends DefaultFragment implements DeviceManagerListener,
        ModesView.OnDeviceModeSelectedListener, CalendarRuleManagerListener
{

    /**
     * Used as the key when this fragment pops itself from the hosting DefaultActivity.
     */
    public static final String TAG = "SteeringFragment";

    /**
     * Supplies the room's device list and is the device used for prog redirections, whatever page
     * is currently shown.
     */
    private ISteeringDevice mDevice;
    private ViewPager mViewPager;
    private ActionsToolbar mToolbar;
    private PagerIndicator mPagerIndicator;
    /**
     * Filled by the adapter in instantiateItem, pruned in destroyItem and cleared in
     * onDestroyView, so it tracks the pages that exist right now.
     */
    private List<DeviceSteeringView> mSteeringViews = new ArrayList<>();
    /**
     * Shown over the pager while a matching device reports that it is executing a command.
     */
    private View mLockView;
    private ImageView mNextPageBtn, mPreviousPageBtn;
    private DevicesAdapter mAdapter;
    /**
     * Backs the adapter's page count and is shrunk in place by onDeviceRemoved, so the pager and
     * this list must change together.
     */
    private List<ISteeringDevice> mDevicesInRoom;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mDevice != null) {
            // Stored under the same key that onCreateView reads back; the cast assumes every
            // steering device is also a Device.
            outState.putString("deviceUrl", ((Device) mDevice).getDeviceUrl());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_steering, container, false);

        mToolbar = root.findViewById(R.id.toolbar);
        mViewPager = root.findViewById(R.id.fragment_steering_viewpager);
        mPagerIndicator = root.findViewById(R.id.steering_pager_indicator);
        mLockView = root.findViewById(R.id.steering_lock_view);
        mPreviousPageBtn = root.findViewById(R.id.previous_page_button);
        mNextPageBtn = root.findViewById(R.id.next_page_button);

        // Only a recreated fragment has a bundle; on a fresh start mDevice comes from setDevice
        // instead.
        if (savedInstanceState != null) {
            String url = savedInstanceState.getString("deviceUrl");
            if (url != null) {
                mDevice = (ISteeringDevice) DeviceManager.getInstance().getDeviceByUrl(url);
            }
        }

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Keeps the fragment instance, and so its fields, across configuration changes of the
        // activity.
        setRetainInstance(true);

        // With no device or no room list the pager gets no adapter and the arrows get no
        // listeners.
        if (mDevice == null) return;

        mDevicesInRoom = mDevice.getDevicesInRoom();
        if (mDevicesInRoom == null) return;

        mAdapter = new DevicesAdapter(getActivity());
        mViewPager.setAdapter(mAdapter);
        mPagerIndicator.setupViewPager(mViewPager);
        // One device hides the indicator; for example two or more devices show it.
        mPagerIndicator.setVisibility(mDevicesInRoom.size() == 1 ? View.GONE : View.VISIBLE);

        if (!mDevicesInRoom.isEmpty()) {
            // The lock overlay starts from the first page's device, since page 0 is shown first.
            mLockView.setVisibility(((Device) mDevicesInRoom.get(0)).isExecuting() ? View.VISIBLE : View.GONE);
        }

        // Sets the toolbar and arrow states for page 0 before any swipe happens.
        updateTitle(0);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each swipe rebuilds the toolbar for the newly selected device and updates the
                // arrow states.
                updateTitle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // With a single device there is nowhere to page to, so both arrows are hidden.
        mPreviousPageBtn.setVisibility(mDevicesInRoom.size() == 1 ? View.GONE : View.VISIBLE);
        mNextPageBtn.setVisibility(mDevicesInRoom.size() == 1 ? View.GONE : View.VISIBLE);

        mPreviousPageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops at the first page instead of asking the pager for index -1.
                if (mViewPager.getCurrentItem() - 1 >= 0) {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
                }
            }
        });
        mNextPageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops at the last page; with 3 devices, clicking next on page 2 does nothing.
                if (mViewPager.getCurrentItem() + 1 < mDevicesInRoom.size()) {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
                }
            }
        });
    }

    /**
     * Called by parent activity in notify
     *
     * @param bundle Notify bundle
     */
    @Override
    public void onActivityNotify(Bundle bundle) {
        super.onActivityNotify(bundle);

        // Brings all built pages up to date whenever the parent activity forwards a notify bundle.
        refreshViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes first so pages reflect changes made while the fragment was paused, then
        // listens for further ones.
        refreshViews();

        DeviceManager.getInstance().registerListener(this);
        CalendarRuleManager.getInstance().registerListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The page views belong to the destroyed view hierarchy; the adapter fills the list again
        // when the pager rebuilds.
        mSteeringViews.clear();
    }

    @Override
    public void onPause() {
        super.onPause();

        DeviceManager.getInstance().unregisterListener(this);
        CalendarRuleManager.getInstance().unregisterListener(this);
    }


    private void updateTitle(int position) {
        // An out-of-range position skips the toolbar update but still updates the arrows.
        if (position >= 0 && position < mDevicesInRoom.size()) {
            ISteeringDevice device = mDevicesInRoom.get(position);
            if (device == null) return;

            updateToolbar(device);
        }

        updateButtons(position);
    }

    private void updateButtons(int position) {
        // At position 0 the previous arrow is dimmed to 0.7 alpha and disabled; with 3 devices,
        // position 2 does the same to the next arrow.
        mPreviousPageBtn.setAlpha(position == 0 ? 0.7f : 1.f);
        mPreviousPageBtn.setEnabled(position == 0 ? false : true);
        mNextPageBtn.setAlpha(position == mDevicesInRoom.size() - 1 ? 0.7f : 1.f);
        mNextPageBtn.setEnabled(position == mDevicesInRoom.size() - 1 ? false : true);

        // setElevation exists only from Lollipop, so older devices keep just the alpha and enabled
        // states.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A disabled arrow is flattened to elevation 0; an active one is raised to 3.
            mPreviousPageBtn.setElevation(position == 0 ? 0 : 3);
            mNextPageBtn.setElevation(position == mDevicesInRoom.size() - 1 ? 0 : 3);
        }
    }

    private void updateToolbar(ISteeringDevice device) {
        // The device builds its own action view for this toolbar; it may be null, which is checked
        // before wiring the listener.
        DeviceToolbarActionView toolbarActionView = device.getSteeringToolbarActionView(getContext(), mToolbar);

        if (mToolbar != null) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
            if (appCompatActivity != null) {
                // The toolbar is installed as the support action bar again on every page change;
                // the up arrow is shown only on phones.
                appCompatActivity.setSupportActionBar(mToolbar);
                appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(!Atlantic.isTablet());
                mToolbar.setTitle(device.getSteeringLabel());
                mToolbar.initDeviceToolbarActionView(toolbarActionView);

                if (toolbarActionView != null) {
                    // Routes clicks on the device's toolbar actions to the shared listener below.
                    toolbarActionView.setOnActionClickedListener(onActionClickedListener);
                }
            }
        }
    }

    public void setDevice(ISteeringDevice device) {
        mDevice = device;
    }

    private DeviceToolbarActionView.OnActionClickedListener onActionClickedListener = new DeviceToolbarActionView.OnActionClickedListener() {
        @Override
        public void onActionClicked(ISteeringDevice device, View actionImageView) {
            // Only the temperature icon on a device implementing IProgTemperatureDevice is
            // handled; it logs an analytics event and opens the temperature screen for that
            // device's URL.
            if (actionImageView.getId() == R.id.temperature_imageView && device instanceof IProgTemperatureDevice) {
                AnalyticsManager.Companion.getInstance().logEvent(AnalyticsEvent.TEMPERATURE_CONFIGURATION);
                Intent intent = new Intent(getActivity(), ProgTemperatureActivity.class);
                intent.putExtra("deviceUrl", ((Device) device).getDeviceUrl());
                if (getActivity() != null) {
                    ((DefaultActivity) getActivity()).startActivity(intent);
                }
            }
        }
    };

    /**
     * Matches by substring, so an event URL that contains a device's node counts as that device.
     * Sensors are skipped and a null URL matches nothing. For each match, a device that is no
     * longer executing triggers a refresh of all pages, and the lock overlay follows the last
     * matching device's execution state.
     */
    private void checkDeviceEvent(String deviceUrl) {
        if (mDevicesInRoom == null) return;

        for (ISteeringDevice iDevice : mDevicesInRoom) {
            if (deviceUrl != null && iDevice instanceof Device) {
                Device device = (Device) iDevice;
                if (device instanceof Sensor) continue;
                if (deviceUrl.contains(device.getDeviceNode())) {
                    boolean executing = device.isExecuting();

                    if (!executing) {
                        refreshViews();
                    }

                    mLockView.setVisibility(executing ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    private void refreshViews() {
        // Only pages that are currently built are refreshed; a page built later gets its view from
        // the device at that time.
        for (DeviceSteeringView steeringView : mSteeringViews) {
            steeringView.refreshOnUiThread();
        }
    }


    /**
     * Devices events
     */
    @Override
    public void onDeviceCreated(String s) {

    }

    @Override
    public void onDeviceUpdated(String s) {

    }

    @Override
    public void onDeviceEvent(List<String> list) {
        // Each URL is checked on its own, so one batch can trigger several refreshes.
        for (String deviceUrl : list) {
            checkDeviceEvent(deviceUrl);
        }
    }

    @Override
    public void onDeviceStateChanged(String deviceUrl, List<DeviceState> list) {
        // The state list is not used; only the URL drives the check.
        checkDeviceEvent(deviceUrl);
    }

    @Override
    public void onDeviceRemoved(String deviceUrl) {
        // Ignores removals once the fragment is detached, since getString and getActivity need an
        // attached fragment.
        if (!isAdded()) return;

        if (mDevicesInRoom == null) return;

        // If this is the last device in the pager, the fragment closes rather than leaving an
        // empty pager.
        if (mDevicesInRoom.size() == 1 && deviceUrl.equals(((Device) mDevicesInRoom.get(0)).getDeviceUrl())) {
            // Tells the user why the screen closes before popping it.
            SnackBarHelper.getSimpleSnackBar(getString(R.string.equipment_just_deleted_from_room))
                    .setView(CommandManager.getInstance().getSnackBarAnchorView())
                    .setDuration(CustomSnackBar.SnackBarDuration.LONG)
                    .show();
            if (getActivity() != null) {
                ((DefaultActivity) getActivity()).popFragment(TAG);
            }
            return;
        }

        // Find device in current devices
        ISteeringDevice deviceToDelete = null;
        // Unlike checkDeviceEvent, this lookup needs an exact URL match.
        for (ISteeringDevice iDevice : mDevicesInRoom) {
            if (((Device) iDevice).getDeviceUrl().equals(deviceUrl)) {
                deviceToDelete = iDevice;
                break;
            }
        }

        // A URL not in this room changes nothing and shows no message.
        if (deviceToDelete == null) return;

        mDevicesInRoom.remove(deviceToDelete);
        // Because getItemPosition returns POSITION_NONE, this rebuilds every page at its new index
        // instead of leaving the removed device's page in place.
        mAdapter.notifyDataSetChanged();
        // Sets the indicator up again so its page count matches the shorter list.
        mPagerIndicator.setupViewPager(mViewPager);
        mPagerIndicator.setVisibility(mDevicesInRoom.size() == 1 ? View.GONE : View.VISIBLE);
        mPreviousPageBtn.setVisibility(mDevicesInRoom.size() == 1 ? View.GONE : View.VISIBLE);
        mNextPageBtn.setVisibility(mDevicesInRoom.size() == 1 ? View.GONE : View.VISIBLE);
        // The pager's current item after removal picks the toolbar; updateTitle checks the index
        // range.
        updateTitle(mViewPager.getCurrentItem());

        SnackBarHelper.getSimpleSnackBar(getString(R.string.equipment_just_deleted_from_room))
                .setView(CommandManager.getInstance().getSnackBarAnchorView())
                .setDuration(CustomSnackBar.SnackBarDuration.LONG)
                .show();
    }


    /**
     * Calendar rule manager events
     */
    @Override
    public void onCalendarRuleCreatedEvent(String s) {
        // Any calendar rule change can affect what a page shows, so all built pages are refreshed.
        refreshViews();
    }

    @Override
    public void onCalendarRuleDeletedEvent(String s) {
        refreshViews();
    }

    @Override
    public void onCalendarRuleUpdatedEvent(String s) {
        refreshViews();
    }

    @Override
    public void onCalendarRuleEvent() {
        refreshViews();
    }


    /**
     * ModesView prog callbacks
     */
    @Override
    public void onDeviceModeSelected(DeviceMode mode) { /* no use */ }

    @Override
    public void onProgClick(ModesView.ProgRedirection redirection) {
        // Acts on the fragment's own device, not the device of the page being viewed, and only if
        // it is programmable.
        if (!(mDevice instanceof IProgrammableDevice)) return;

        String deviceUrl = ((Device) mDevice).getDeviceUrl();

        switch (redirection) {
            case DETAIL:
                Intent intent = new Intent(getActivity(), ProgDetailActivity.class);
                intent.putExtra("deviceUrl", deviceUrl);
                // Passes the shown page index along with the URL to the detail screen.
                intent.putExtra("pagerPosition", mViewPager.getCurrentItem());
                if (getActivity() != null) {
                    getActivity().startActivity(intent);
                    // On tablets the prog home fragment is also shown in MainActivity next to the
                    // launched detail screen.
                    if (Atlantic.isTablet()) {
                        ((MainActivity) getActivity()).displayProgFragment(deviceUrl, ProgHomeFragment.TAG, true, true);
                    }
                }
                break;
            case HOME:
                // Closes this fragment first, then shows prog home in place on tablets or switches
                // to the PROG tab on phones.
                if (getActivity() != null) {
                    ((DefaultActivity) getActivity()).popFragment(TAG);
                    if (Atlantic.isTablet()) {
                        ((MainActivity) getActivity()).displayProgFragment(deviceUrl, ProgHomeFragment.TAG, true, false);
                    } else {
                        ((MainActivity) getActivity()).selectTab(MainActivity.Menu.PROG.getPosition());
                    }
                }
                break;
        }
    }


    /**
     * Pager adapter
     */
    private class DevicesAdapter extends PagerAdapter {

        /**
         * The activity passed in at creation, used to build each page's view.
         */
        private Context mContext;

        DevicesAdapter(Context context) {
            mContext = context;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each device builds its own steering view for its page; the view is then given the
            // activity, this fragment as mode listener, and the toolbar.
            DeviceSteeringView steeringView = mDevicesInRoom.get(position).getDeviceSteeringView(mContext, container);
            steeringView.setDefaultActivity((DefaultActivity) getActivity());
            steeringView.setOnDeviceModeSelectedListener(SteeringFragment.this);
            steeringView.setToolbar(mToolbar);
            container.addView(steeringView);
            // Every page built is kept here so refreshViews can reach it. Destroying a page
            // removes it from this list.
            mSteeringViews.add(steeringView);
            return steeringView;
        }

        @Override
        public int getItemPosition(Object object) {
            // Treats every page as changed so notifyDataSetChanged destroys and rebuilds them all.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Keeps refreshViews from reaching pages that are no longer in the pager.
            mSteeringViews.remove(object);
        }

        @Override
        public int getCount() {
            // Counts pages from the shared list, so removals in onDeviceRemoved show up on the
            // next data change.
            return mDevicesInRoom.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object returned by instantiateItem is the view itself.
            return view == object;
        }
    }
}
