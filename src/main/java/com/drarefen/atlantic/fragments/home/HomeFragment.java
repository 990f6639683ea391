/*
 * Builds and runs the home screen: a grid of the account's home devices, an absence switch and
 * banner, the outdoor temperature and an exterior air quality badge. The view is inflated in
 * onCreateView, and onActivityCreated then loads the device list, starts the weather and air
 * quality requests, and sets up the grid, drag-to-reorder and the back-stack hook. The adapter is
 * only attached to the grid in onCreateAnimation. Device, calendar rule and back-stack events all
 * funnel into initData or checkAwayMode, which re-read the device list and the away state and then
 * reset visibilities, the switch and the tablet steering pane. Weather and air quality results
 * update this screen's views and are also forwarded to the optional listeners set from outside.
 */
package com.drarefen.atlantic.fragments.home;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.activities.MainActivity;
import com.drarefen.atlantic.activities.absence.EditAbsenceActivity;
import com.drarefen.atlantic.activities.airquality.QAEActivity;
import com.drarefen.atlantic.activities.pairing.ChooseTypeActivity;
import com.drarefen.atlantic.adapters.HomeDevicesAdapter;
import com.drarefen.atlantic.devices.AtlanticAtlanticPassAPCHeatPump;
import com.drarefen.atlantic.devices.IHomeDevice;
import com.drarefen.atlantic.devices.ISteeringDevice;
import com.drarefen.atlantic.fragments.airquality.QAIFragment;
import com.drarefen.atlantic.fragments.steering.SteeringFragment;
import com.drarefen.atlantic.helpers.DeviceHelper;
import com.drarefen.atlantic.helpers.FlavorHelper;
import com.drarefen.atlantic.helpers.HomeHelper;
import com.drarefen.atlantic.helpers.HomeSizeHelper;
import com.drarefen.atlantic.helpers.PlaceHelper;
import com.drarefen.atlantic.helpers.WeatherHelper;
import com.drarefen.atlantic.helpers.touch.SimpleItemTouchHelperCallback;
import com.drarefen.atlantic.listeners.OnStartDragListener;
import com.drarefen.atlantic.managers.ATAccountManager;
import com.drarefen.atlantic.managers.AnalyticsManager;
import com.drarefen.atlantic.managers.AwayModeManager;
import com.drarefen.atlantic.managers.QAEManager;
import com.drarefen.atlantic.middleware.model.AtlanticAccount;
import com.drarefen.atlantic.models.AnalyticsEvent;
import com.drarefen.atlantic.models.qae.QAEResult;
import com.drarefen.atlantic.views.CustomRecyclerView;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.listeners.CalendarRuleManagerListener;
import com.drarefen.epos.listeners.DeviceManagerListener;
import com.drarefen.epos.manager.CalendarRuleManager;
import com.drarefen.epos.manager.CountryInformationManager;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.manager.WeatherManager;
import com.drarefen.epos.models.Country;
import com.drarefen.epos.models.DeviceState;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * This fragment is the home screen with all devices.
 */
public class HomeFragment
        extends Fragment
        implements View.OnClickListener, OnStartDragListener, DeviceManagerListener, HomeDevicesAdapter.OnHomeDeviceClickListener, CalendarRuleManagerListener, WeatherManager.IWeather {
    // VARIABLES
    public static final String TAG = HomeFragment.class.getSimpleName();
    /**
     * Passed to every WeatherManager.getInstance call, so registration and unregistration reach
     * the same manager.
     */
    private static final String WEATHER_API_KEY = "YOUR_WEATHER_API_KEY";
    private HomeDevicesAdapter mAdapter;
    private CustomRecyclerView mRecyclerView;
    private FloatingActionButton mAddBtn;
    private Switch mAbsenceSwitch;
    private List<IHomeDevice> mHomeDevices;
    private ItemTouchHelper mItemTouchHelper;
    private TextView mEmptyTxt;
    private LinearLayout mAbsenceLayout;
    private TextView mScheduledAbsenceTxt;
    private TextView mAppNameTxt;
    /**
     * Counts fallback city lookups made by didNotFindWeather; with the retained instance it limits
     * the retry to one per fragment instance.
     */
    private int weatherCount = 0;
    private TextView mTemperatureTxt;
    private ImageView mTemperatureImage;
    private TextView mExteriorAirQualityTxt;
    /**
     * Index of the tile whose steering view is shown on tablets; set by a tile click or restored
     * from saved state, and reused whenever the steering pane is rebuilt.
     */
    private int mSelectedPosition = 0;

    private QAEManager.QAEListener mQAEListener;
    private WeatherManager.IWeather mWeatherListener;

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if(mAdapter != null) {
            // Written only once the adapter exists; onActivityCreated reads it back under the same
            // key, defaulting to 0.
            outState.putInt("selectedPosition", mAdapter.getSelectedPosition());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View mContentView = inflater.inflate(R.layout.fragment_home, container, false);
        mRecyclerView = mContentView.findViewById(R.id.fragment_home_recyclerView);
        mAbsenceSwitch = mContentView.findViewById(R.id.activity_main_absence_switch);
        mAddBtn = mContentView.findViewById(R.id.activity_main_add_equipment_button);
        mEmptyTxt = mContentView.findViewById(R.id.fragment_home_empty_txt);
        mAbsenceLayout = mContentView.findViewById(R.id.activity_main_absence_layout);
        mScheduledAbsenceTxt = mContentView.findViewById(R.id.fragment_home_scheduled_absence_textView);
        mAppNameTxt = mContentView.findViewById(R.id.fragment_home_app_name);
        mTemperatureTxt = mContentView.findViewById(R.id.fragment_home_temperature_textView);
        mTemperatureImage = mContentView.findViewById(R.id.fragment_home_temperature_imageView);
        mExteriorAirQualityTxt = mContentView.findViewById(R.id.home_air_quality_exterior_textView);
        return mContentView;
    }

    /**
     * Order matters: initData must run before the adapter is built, because the adapter receives
     * mHomeDevices directly, and it needs the views found in onCreateView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AnalyticsManager.Companion.getInstance().logEvent(AnalyticsEvent.HOME_VIEW);
        // Keeps this instance across configuration changes, so fields such as weatherCount and
        // mSelectedPosition survive while the views are recreated.
        setRetainInstance(true);
        initData();
        initWeatherDisplay();
        initAirQuality();
        // Phones get 3 columns with small tiles, else 2. Tablets override this: 3 columns in
        // landscape and 4 otherwise, so a portrait tablet shows 4 tiles per row.
        int numberOfColumns = HomeSizeHelper.INSTANCE.useSmallTiles() ? 3 : 2;
        if (Atlantic.isTablet() && getContext() != null) {
            numberOfColumns = Atlantic.getDeviceOrientation(getContext()) == Configuration.ORIENTATION_LANDSCAPE ? 3 : 4;
        }
        // findViewById returns null when the inflated layout has no view with that id, which is
        // why some views are null-checked before use.
        if (mAppNameTxt != null) {
            mAppNameTxt.setText(FlavorHelper.getAppName(getContext()));
        }
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), numberOfColumns));
        mRecyclerView.setHasFixedSize(true);
        // Created after initData, so that first initData call skipped setData and the list reaches
        // the adapter only through this constructor. The adapter is attached later, in
        // onCreateAnimation.
        mAdapter = new HomeDevicesAdapter(getActivity(), mHomeDevices, this, this);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mAddBtn.setOnClickListener(this);
        mAbsenceSwitch.setOnCheckedChangeListener(onAbsenceCheckChangeListener);
        if (getActivity() != null) {
            // Runs when the back stack shrinks to two entries or fewer, which is how returning to
            // home is detected here. It refreshes the away state, then clears the layout manager's
            // views and notifies the adapter so every tile is rebound.
            getActivity().getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                public void onBackStackChanged() {
                    int entryCount;
                    if (getActivity() != null) {
                        entryCount = getActivity().getSupportFragmentManager().getBackStackEntryCount();
                        if (entryCount <= 2) {
                            checkAwayMode();
                            // requireNonNull throws if the grid has no layout manager; one is set
                            // earlier in this method.
                            Objects.requireNonNull(mRecyclerView.getLayoutManager()).removeAllViews();
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
        // Initialize drag and drop
        ItemTouchHelper.Callback mCallback = new SimpleItemTouchHelperCallback(mAdapter);
        // The callback wraps the adapter to handle moves, and onStartDrag uses this helper to
        // start drags from the tile handles.
        mItemTouchHelper = new ItemTouchHelper(mCallback);
        mItemTouchHelper.attachToRecyclerView(this.mRecyclerView);
        // Set selected position
        if(savedInstanceState != null) {
            mSelectedPosition = savedInstanceState.getInt("selectedPosition", 0);
        }
        // Display default steering fragment
        displayDefaultSteeringFragment(mSelectedPosition);
        // Opens the absence editor in update mode for the scheduled absence, unlike the switch,
        // which opens it with no extras.
        mScheduledAbsenceTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), EditAbsenceActivity.class);
                intent.putExtra("isUpdate", true);
                intent.putExtra("isScheduledAbsence", true);
                requireActivity().startActivity(intent);
            }
        });
    }

    /**
     * Holds a single outside receiver for exterior air quality results; a later call replaces the
     * previous one.
     */
    public void setQAEListener(QAEManager.QAEListener listener) {
        mQAEListener = listener;
    }

    /**
     * Holds a single outside receiver for weather callbacks; a later call replaces the previous
     * one.
     */
    public void setWeatherListener(WeatherManager.IWeather listener) {
        mWeatherListener = listener;
    }

    /**
     * Sets up the exterior air quality badge. On success it shows the badge fully opaque with a
     * background for the quality level. On error it dims an already-visible badge to half opacity,
     * since visibility is only ever set on success. Each result is also forwarded to mQAEListener.
     */
    private void initAirQuality() {
        if (mExteriorAirQualityTxt != null) {
            mExteriorAirQualityTxt.setOnClickListener(this);
        }
        QAEManager.getInstance().startGetCurrentQAE(new QAEManager.QAEListener() {
            @Override
            public void onQAESuccess(@NonNull QAEResult result) {
                if (mExteriorAirQualityTxt != null) {
                    mExteriorAirQualityTxt.setVisibility(View.VISIBLE);
                    mExteriorAirQualityTxt.setBackgroundResource(QAEManager.getInstance().getBackgroundForQuality(result.getAirQuality()));
                    mExteriorAirQualityTxt.setAlpha(1);
                }
                if(mQAEListener != null) {
                    mQAEListener.onQAESuccess(result);
                }
            }

            @Override
            public void onQAEError() {
                if (mExteriorAirQualityTxt != null) {
                    mExteriorAirQualityTxt.setAlpha((float) 0.5);
                }
                if(mQAEListener != null) {
                    mQAEListener.onQAEError();
                }
            }
        });
    }

    /**
     * Demo mode shows a fixed icon and "21°" and never registers with WeatherManager. Otherwise it
     * registers first, then requests weather by the account's postal code and country ISO code. If
     * the account, its country mapping or the Country is null, no request is sent, yet the
     * listener stays registered.
     */
    private void initWeatherDisplay() {
        if (Atlantic.isInDemoMode()) {
            if (mTemperatureImage != null) {
                mTemperatureImage.setImageResource(R.drawable.weather_sun_rain);
            }
            if (mTemperatureTxt != null) {
                mTemperatureTxt.setText("21°");
            }
        } else {
            WeatherManager weatherManager = WeatherManager.getInstance(getContext(), WEATHER_API_KEY);
            weatherManager.registerListener(this);
            AtlanticAccount atlanticAccount = ATAccountManager.INSTANCE.getAccount();
            if (atlanticAccount != null) {
                CountryInformationManager.EPCountry epCountry = CountryInformationManager.getInstance().getEpCountryFromApiString(atlanticAccount.getCountry());
                if (epCountry != null) {
                    Country country = CountryInformationManager.getInstance().getCountry(epCountry);
                    if (country != null) {
                        weatherManager.startGetWeather(atlanticAccount.getPostalCode(), country.getIsoCode());
                    }
                }
            }
        }
    }
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        // Mirrors initWeatherDisplay, which registers only outside demo mode.
        if (!Atlantic.isInDemoMode()) {
            WeatherManager.getInstance(getContext(), WEATHER_API_KEY).unregisterListener(this);
        }
        super.onDestroyView();
    }

    /**
     * Initialize data for Recycler view.
     */
    private void initData() {
        // build a new list
        mHomeDevices = DeviceHelper.INSTANCE.getHomeDevicesOrdered();
        // use list
        if (this.mAdapter != null) {
            // Null on the first call from onActivityCreated. Later calls also refresh the tile
            // size setting.
            this.mAdapter.setData(mHomeDevices, HomeSizeHelper.INSTANCE.useSmallTiles());
        }
        updateDisplay();
    }

    /**
     * Sets screen visibilities from the device count and the away state. Example: 3 devices while
     * away gives the empty text GONE, the grid GONE, and the add button and absence layout
     * INVISIBLE, which keeps their space. The same 3 devices at home give the grid and buttons
     * VISIBLE.
     */
    private void updateDisplay() {
        boolean isAway = AwayModeManager.getInstance().isAway();
        mEmptyTxt.setVisibility(mHomeDevices.size() > 0 ? View.GONE : View.VISIBLE);
        mRecyclerView.setVisibility(mHomeDevices.size() > 0 && !isAway ? View.VISIBLE : View.GONE);
        mAddBtn.setVisibility(isAway ? View.INVISIBLE : View.VISIBLE);
        mAbsenceLayout.setVisibility(isAway ? View.INVISIBLE : View.VISIBLE);
        // Runs last because checkHeatPumpAbsence can set the absence layout to GONE, overriding
        // the line above.
        checkAwayMode();
    }

    /**
     * Acts only on tablets, where a steering pane sits beside the grid. If the user is away, a
     * dialog is up or the QAI fragment is shown, it returns early. In the away or dialog case it
     * first blanks the pane with an empty Fragment, but not over QAI. An in-range position picks
     * that device only if it is an ISteeringDevice; otherwise nothing is shown. An out-of-range
     * position picks the first steering device, so position 5 with 3 devices uses the first one
     * that qualifies.
     */
    private void displayDefaultSteeringFragment(int position) {
        if(getActivity() == null) return;
        boolean isQAIVisible = ((DefaultActivity)getActivity()).isFragmentAdded(QAIFragment.TAG);
        if((AwayModeManager.getInstance().isAway() || ((DefaultActivity)getActivity()).isDialogVisible() || isQAIVisible)) {
            if (Atlantic.isTablet() && !isQAIVisible) {
                ((DefaultActivity) getActivity()).replaceFragment(new Fragment());
            }
            return;
        }
        if (Atlantic.isTablet()) {
            if(mHomeDevices.isEmpty()) {
                ((DefaultActivity)getActivity()).replaceFragment(new Fragment());
            } else {
                ISteeringDevice device = null;
                if(position >= 0 && position < mHomeDevices.size()) {
                    if(mHomeDevices.get(position) instanceof ISteeringDevice) {
                        device = (ISteeringDevice) mHomeDevices.get(position);
                    }
                } else {
                    for (IHomeDevice iDevice : mHomeDevices) {
                        if(iDevice instanceof ISteeringDevice) {
                            device = (ISteeringDevice) iDevice;
                            break;
                        }
                    }
                }
                // Skips replacement when a SteeringFragment is already added, so repeated
                // refreshes keep the current pane.
                if(device != null && !((DefaultActivity) getActivity()).isFragmentAdded(SteeringFragment.TAG)) {
                    SteeringFragment fragment = new SteeringFragment();
                    fragment.setDevice(device);
                    ((DefaultActivity) getActivity()).replaceFragment(fragment, SteeringFragment.TAG);
                }
                if(mAdapter != null) {
                    // Highlights mSelectedPosition, not the position argument; every call here
                    // passes mSelectedPosition anyway.
                    mAdapter.setSelectedPosition(mSelectedPosition);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes before registering, so state that changed while paused is shown; onPause
        // unregisters the same two listeners.
        initData();
        checkAwayMode();
        DeviceManager.getInstance().registerListener(this);
        CalendarRuleManager.getInstance().registerListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        DeviceManager.getInstance().unregisterListener(this);
        CalendarRuleManager.getInstance().unregisterListener(this);
    }

    /**
     * Syncs the absence banner, switch, absence fragment and steering pane with AwayModeManager.
     * The switch listener is removed while setChecked runs, so this programmatic change doesn't
     * trigger onAbsenceCheckChangeListener, which could stop away mode or open the editor. The
     * host activity is cast to MainActivity.
     */
    private void checkAwayMode() {
        mScheduledAbsenceTxt.setVisibility(AwayModeManager.getInstance().isScheduled() ? View.VISIBLE : View.GONE);
        // The switch reads as on for a current absence and also for a scheduled one.
        boolean isAway = AwayModeManager.getInstance().isAway(true) || AwayModeManager.getInstance().isScheduled();
        mAbsenceSwitch.setOnCheckedChangeListener(null);
        mAbsenceSwitch.setChecked(isAway);
        mAbsenceSwitch.setOnCheckedChangeListener(onAbsenceCheckChangeListener);
        if (getActivity() != null) {
            ((MainActivity)getActivity()).showAbsenceFragment(AwayModeManager.getInstance().isAway());
        }
        if (!AwayModeManager.getInstance().isAway()) {
            displayDefaultSteeringFragment(mSelectedPosition);
        }
        checkHeatPumpAbsence();
    }

    /**
     * Applies only when the home holds nothing but heat pumps. It hides the absence layout when
     * every Pass APC heat pump reports absence scheduling UNAVAILABLE. With 2 pumps both
     * unavailable, 2 == 2 gives GONE; with 1 of 2 it stays VISIBLE. An empty list also gives GONE,
     * since 0 == 0.
     */
    private void checkHeatPumpAbsence() {
        if(DeviceHelper.INSTANCE.containsOnlyHeatPump()) {
            List<AtlanticAtlanticPassAPCHeatPump> passAPCHeatPumps = DeviceHelper.INSTANCE.getPassAPCHeatPumps();
            int unavailable = 0;
            for (AtlanticAtlanticPassAPCHeatPump pump : passAPCHeatPumps) {
                if(pump.getAbsenceSchedulingAvailabilityState() == EPOSDevicesStates.AvailabilityState.UNAVAILABLE) {
                    unavailable++;
                }
            }
            mAbsenceLayout.setVisibility(unavailable == passAPCHeatPumps.size() ? View.GONE : View.VISIBLE);
        }
    }
    /**
     * Start ChooseTypeActivity.
     */
    public void startAddDeviceActivity() {
        // Leaves quietly when PlaceHelper refuses, so tapping the button may do nothing.
        if (!PlaceHelper.canAddDevice(getContext())) return;
        // Above API 21 it uses a shared-element transition from the add button named
        // "choose_type_transition"; older versions start the activity plainly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            if (getActivity() != null) {
                ((DefaultActivity) getActivity()).transitionToActivity(ChooseTypeActivity.class, mAddBtn, "choose_type_transition");
            }
        } else {
            if (getActivity() != null) {
                getActivity().startActivity(new Intent(getActivity(), ChooseTypeActivity.class));
            }
        }
    }

    @Override
    public void onHomeDeviceClick(ISteeringDevice device, int position) {
        // Stored before the null-activity check, so the choice is kept even if the fragment is
        // detached. The current back-stack entry is popped before the new SteeringFragment is
        // added, so steering screens don't pile up.
        mSelectedPosition = position;
        if (getActivity() == null) return;
        ((DefaultActivity) getActivity()).popBackStack();
        SteeringFragment fragment = new SteeringFragment();
        fragment.setDevice(device);
        ((DefaultActivity) getActivity()).addFragment(fragment, SteeringFragment.TAG);
    }


    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onStopDrag() {
        // Saves the order of mHomeDevices, the same list given to the adapter, once a drag ends.
        HomeHelper.saveHomeOrder(mHomeDevices);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim){
        // The adapter is attached only on enter. The first entry in the app's lifetime waits 300
        // ms, then runs the layout animation and sets the static MainActivity.homeAnimated flag.
        // Later entries attach at once with no layout animation.
        if(enter){
            if(!MainActivity.homeAnimated){
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mRecyclerView.setAdapter(mAdapter);
                        mRecyclerView.scheduleLayoutAnimation();
                        MainActivity.homeAnimated = true;
                    }
                }, 300);
            } else {
                mRecyclerView.setLayoutAnimation(null);
                mRecyclerView.setAdapter(mAdapter);
            }
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    /**
     * Only state changes, removals and creations below rebuild the list; generic events and
     * updates are ignored.
     */
    @Override
    public void onDeviceEvent(List<String> deviceIds) {}

    @Override
    public void onDeviceUpdated(String uid) {}

    /**
     * Each of these rebuilds the list and reruns updateDisplay and checkAwayMode.
     */
    @Override
    public void onDeviceStateChanged(String uid, List<DeviceState> states) { initData(); }

    @Override
    public void onDeviceRemoved(String uid) { initData(); }

    @Override
    public void onDeviceCreated(String uid) { initData(); }

    /**
     * Calendar Rule manager listener methods
     */
    @Override
    public void onCalendarRuleCreatedEvent(String uid) {
        // Calendar rule changes can start or end an absence, so the whole display is recomputed.
        initData();
    }
    @Override
    public void onCalendarRuleDeletedEvent(String uid) {
        initData();
    }
    @Override
    public void onCalendarRuleUpdatedEvent(String uid) {
        initData();
    }
    /**
     * Intentionally empty; only created, deleted and updated rule events refresh the screen.
     */
    @Override
    public void onCalendarRuleEvent() {
    }

    @Override
    public void onClick(View v) {
        // Handles the add button and the exterior air quality badge, whose listener is set in
        // initAirQuality; other ids fall through.
        switch (v.getId()) {
            // ADD EQUIPMENT
            case R.id.activity_main_add_equipment_button:
                startAddDeviceActivity();
                break;
            case R.id.home_air_quality_exterior_textView:
                AnalyticsManager.getInstance().logEvent(AnalyticsEvent.EXTERNAL_AIR_QUALITY_ACCESS_HOME);
                if (getActivity() != null) {
                    getActivity().startActivity(new Intent(getActivity(), QAEActivity.class));
                }
                break;
        }
    }


    /**
     * Unchecking while an absence is scheduled force-stops it. Checking while nothing is scheduled
     * and the user is not away opens a blank absence editor. The other combinations leave the
     * state as is, and checkAwayMode later resets the switch.
     */
    private CompoundButton.OnCheckedChangeListener onAbsenceCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!isChecked && AwayModeManager.getInstance().isScheduled()) {
                AwayModeManager.getInstance().forceStopAwayMode();
            } else if(isChecked && !AwayModeManager.getInstance().isScheduled() && !AwayModeManager.getInstance().isAway()) {
                getActivity().startActivity(new Intent(getActivity(), EditAbsenceActivity.class));
            }
        }
    };

    @Override
    public void didGetTemperature(double temperature, @NonNull WeatherManager.WeatherType weatherType) {
        if(mWeatherListener != null) {
            mWeatherListener.didGetTemperature(temperature, weatherType);
        }
        if (!Atlantic.isTablet()) {
            if (mTemperatureTxt != null) {
                mTemperatureTxt.setText(String.format(Locale.getDefault(), "%.0f°", temperature));
            }
            if (mTemperatureImage != null) {
                mTemperatureImage.setImageResource(WeatherHelper.INSTANCE.getIcon(weatherType));
            }
        }
    }

    /**
     * Forwarded only; this screen shows no weather icon bitmap or description.
     */
    @Override
    public void didGetIcon(Bitmap icon, String description) {
        if(mWeatherListener != null) {
            mWeatherListener.didGetIcon(icon, description);
        }
    }

    @Override
    public void didGetAlertMessage(String title, String description) {
        if(mWeatherListener != null) {
            mWeatherListener.didGetAlertMessage(title, description);
        }
    }

    @Override
    public void didNotFindWeather() {
        if (ATAccountManager.INSTANCE.getAccount() != null && weatherCount == 0) {
            WeatherManager.getInstance(getContext(), WEATHER_API_KEY).getCurrentWeatherForCity(ATAccountManager.INSTANCE.getAccount().getCity());
            weatherCount++;
        }
    }
}
