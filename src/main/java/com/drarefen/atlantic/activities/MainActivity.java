/*
 * Hosts the app's main tabbed screen: four tabs (home, consumption, programming, settings) whose
 * selection swaps fragments into the main container. A tablet layout adds weather, exterior air
 * quality and a second container. A tab change goes from mTabSelectedListener to selectTab.
 * selectTab resets tablet history and calls updateFragments to swap fragments and the away-mode
 * pager, then refreshes tints, header views and analytics, and starts pricing requests for the
 * consumption tab. The settings tab badge adds up devices not in a room, unseen new features and
 * an unactivated account; it is refreshed from the new-feature stream, device events and onResume.
 * Gateway, away-mode and device listeners are live only between onResume and onPause, and the
 * selected tab is saved and restored across recreation.
 */
package com.drarefen.atlantic.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.transition.TransitionManager;

import com.daimajia.androidanimations.library.Techniques;
import com.google.android.material.tabs.TabLayout;
import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.airquality.QAEActivity;
import com.drarefen.atlantic.activities.consumption.ConsumptionDetailActivity;
import com.drarefen.atlantic.fragments.absence.AbsencePagerFragment;
import com.drarefen.atlantic.fragments.consumption.ConsumptionFragment;
import com.drarefen.atlantic.fragments.home.HomeFragment;
import com.drarefen.atlantic.fragments.prog.ProgHomeFragment;
import com.drarefen.atlantic.fragments.settings.SettingsFragment;
import com.drarefen.atlantic.fragments.steering.SteeringFragment;
import com.drarefen.atlantic.helpers.DeviceHelper;
import com.drarefen.atlantic.helpers.DialogHelper;
import com.drarefen.atlantic.helpers.FlavorHelper;
import com.drarefen.atlantic.helpers.GatewayHelper;
import com.drarefen.atlantic.helpers.IDeviceHelper;
import com.drarefen.atlantic.helpers.SnackBarHelper;
import com.drarefen.atlantic.helpers.WeatherHelper;
import com.drarefen.atlantic.listeners.AwayModeManagerListener;
import com.drarefen.atlantic.managers.ATAccountManager;
import com.drarefen.atlantic.managers.AnalyticsManager;
import com.drarefen.atlantic.managers.AwayModeManager;
import com.drarefen.atlantic.managers.CommandManager;
import com.drarefen.atlantic.managers.QAEManager;
import com.drarefen.atlantic.managers.newfeature.INewFeatureManager;
import com.drarefen.atlantic.managers.newfeature.NewFeatureManager;
import com.drarefen.atlantic.middleware.SoapCallback;
import com.drarefen.atlantic.middleware.manager.ConsoSoapManager;
import com.drarefen.atlantic.middleware.manager.MiddlewareHelper;
import com.drarefen.atlantic.middleware.manager.SurveyEvent;
import com.drarefen.atlantic.middleware.manager.SurveyManager;
import com.drarefen.atlantic.middleware.model.MiddlewareError;
import com.drarefen.atlantic.middleware.model.output.GetPricingsOutput;
import com.drarefen.atlantic.middleware.model.output.Survey;
import com.drarefen.atlantic.models.AnalyticsEvent;
import com.drarefen.atlantic.models.qae.QAEResult;
import com.drarefen.atlantic.utils.AnimationUtils;
import com.drarefen.atlantic.views.dialogs.ClientFeedBackDialog;
import com.drarefen.epos.listeners.DeviceManagerListener;
import com.drarefen.epos.listeners.GatewayManagerListener;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.manager.GatewayManager;
import com.drarefen.epos.manager.PollManager;
import com.drarefen.epos.manager.WeatherManager;
import com.drarefen.epos.models.DeviceState;
import com.drarefen.epos.models.EPError;
import com.drarefen.epos.models.Gateway;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The three listener interfaces only deliver callbacks while the activity is resumed, because
 * registration happens in onResume and removal in onPause.
 */
public class MainActivity extends DefaultActivity implements GatewayManagerListener, AwayModeManagerListener, DeviceManagerListener {

    public static boolean ignoreLogout;
    public static boolean homeAnimated;

    /**
     * Defaults to the shared singleton and can be swapped through setDeviceHelper. Only
     * updateBadgeCount reads this field; updateConsumptionTxt calls DeviceHelper.INSTANCE
     * directly.
     */
    private IDeviceHelper deviceHelper = DeviceHelper.INSTANCE;
    /**
     * Read by updateBadgeCount for the unseen-feature count. The change stream in
     * listenOnNewFeaturesChange always comes from NewFeatureManager.INSTANCE, even after
     * setNewFeatureManager.
     */
    private INewFeatureManager newFeatureManager = NewFeatureManager.INSTANCE;

    // UI
    private TextView mAppName;
    /**
     * Every header view is looked up by id and may be null when the current layout lacks it, which
     * is why each use is null-checked.
     */
    private TextView mProgAwayTxt;
    private TextView mTemperatureTxt;
    private ImageView mWeatherImg;
    private TextView mExteriorAirQualityTxt;
    private LinearLayout mTemperatureLayout;
    private TextView mConsumptionNotAvailableTxt;

    /**
     * Assigned only on tablets and null on phones, so they are touched only inside
     * Atlantic.isTablet() branches.
     */
    private FrameLayout mMainContainer;
    private FrameLayout mSecondaryContainer;
    private TabLayout mTabLayout;

    // FRAGMENTS
    private HomeFragment mHomeFragment;
    private ConsumptionFragment mConsumptionFragment;
    private ProgHomeFragment mProgHomeFragment;
    private SettingsFragment mSettingsFragment;

    private Dialog mGatewayUnavailableDialog;

    /**
     * A Menu position (0 to 3), written only by selectTab and persisted through
     * onSaveInstanceState.
     */
    private int mSelectedTabPosition = 0;

    /**
     * Set from onSubscribe and disposed in onDestroy; it stays null if the subscription never
     * started.
     */
    private Disposable mNewFeatureDisposable;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The key must match the one read back in onRestoreInstanceState.
        outState.putInt("selectedTabPosition", mSelectedTabPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(@Nullable Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            // Falls back to 0, the HOME position, when the key is absent.
            mSelectedTabPosition = savedInstanceState.getInt("selectedTabPosition", 0);
        }

        // Runs after onCreate has built the tabs, so updateFragments can rebuild the container for
        // the restored tab and select it. If that tab is not the one already selected, the
        // listener also runs selectTab.
        updateFragments(mSelectedTabPosition);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Analytics is given the user id before any event is logged from this screen.
        AnalyticsManager.getInstance().initUserId();

        // Cleared on each creation of this activity.
        ignoreLogout = false;

        mAppName = findViewById(R.id.activity_main_app_name);
        mTabLayout = findViewById(R.id.activity_main_sliding_tabs);
        mProgAwayTxt = findViewById(R.id.prog_away_textView);
        mConsumptionNotAvailableTxt = findViewById(R.id.consumption_not_available_textView);
        mTemperatureTxt = findViewById(R.id.fragment_home_temperature_textView);
        mWeatherImg = findViewById(R.id.fragment_home_temperature_imageView);
        mTemperatureLayout = findViewById(R.id.activity_main_temperature_layout);
        mExteriorAirQualityTxt = findViewById(R.id.home_air_quality_exterior_textView);

        // Only the tablet layout has a secondary container; see updateConsumptionTxt for how both
        // are hidden or faded in.
        if (Atlantic.isTablet()) {
            mMainContainer = (FrameLayout) findViewById(R.id.activity_main_container);
            mSecondaryContainer = findViewById(R.id.container_tablet);
        }

        // Order matters: setupTabIcons places mHomeFragment, so initFragments must come first.
        // updateBadgeCount dereferences the settings tab, so the tabs must exist before
        // listenOnNewFeaturesChange can emit.
        initHeader();

        initFragments();

        setupTabIcons();

        listenOnNewFeaturesChange();

        showGatewayPopup();

        showAccountNotActivatedDialog();

        checkComfortSurvey();
    }

    /**
     * Fragments are created once here and the same instances are reused on every tab switch. On
     * tablets, demo mode gets a fixed weather icon and 21° text instead of a weather listener,
     * while the air-quality listener is attached in both modes.
     */
    private void initFragments() {
        mHomeFragment = new HomeFragment();
        if (Atlantic.isTablet()) {
            if (Atlantic.isInDemoMode()) {
                if (mWeatherImg != null)
                    mWeatherImg.setImageResource(R.drawable.weather_sun_rain);
                if (mTemperatureTxt != null)
                    mTemperatureTxt.setText("21°");
            } else {
                mHomeFragment.setWeatherListener(weatherListener);
            }
            mHomeFragment.setQAEListener(qaeListener);
        }
        mConsumptionFragment = new ConsumptionFragment();
        mProgHomeFragment = new ProgHomeFragment();
        mSettingsFragment = new SettingsFragment();

    }

    private void listenOnNewFeaturesChange() {
        // The last observeOn delivers onNext on the Android main thread, which updateBadgeCount
        // needs because it changes a view.
        NewFeatureManager.INSTANCE.getPublishSubject()
                .observeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so onDestroy can end the subscription and stop badge updates on a
                        // dead activity.
                        mNewFeatureDisposable = d;
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // The emitted Boolean is ignored; every emission just recomputes the whole
                        // badge.
                        updateBadgeCount();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void checkComfortSurvey() {
        // A dialog appears only when a ComfortLevel survey exists and the survey manager agrees to
        // show it.
        Survey survey = SurveyManager.getInstance().getSurvey(SurveyEvent.ComfortLevel);
        if (survey != null
                && SurveyManager.getInstance().shouldShowSurvey(survey)) {
            new ClientFeedBackDialog(this, survey).show();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Reacts only to intents carrying addNewDevice set to true; other new intents leave the
        // screen as it is.
        if (intent.getExtras() != null && intent.getExtras().getBoolean("addNewDevice", false)) {
            // Start add device activity
            if (mHomeFragment != null) {
                // new Handler() binds to the calling thread's looper, the main thread here, so the
                // add-device screen opens on the UI thread 500 ms later.
                new Handler().postDelayed(() -> {
                    mHomeFragment.startAddDeviceActivity();
                }, 500);
            }
        }
    }

    /**
     * Positions are the tab indexes 0 to 3. Every title is -1.
     */
    public enum Menu {
        /**
         * The positions double as TabLayout indexes everywhere in this class.
         * startBackgroundRequests and logAnalyticsEvent compare against the literals 1, 2 and 3,
         * so moving a position means updating those too.
         */
        HOME(-1, 0),
        CONSO(-1, 1),
        PROG(-1, 2),
        SETTINGS(-1, 3);

        private int title;
        private int position;

        Menu(int title, int position) {
            this.title = title;
            this.position = position;
        }

        public int getTitle() {
            return title;
        }

        public int getPosition() {
            return position;
        }
    }

    /*
    UI
     */

    private void initHeader() {
        // The displayed name comes from the build flavor rather than a fixed string.
        if (mAppName != null) mAppName.setText(FlavorHelper.getAppName(this));

        if (mExteriorAirQualityTxt != null) {
            // Logs the access event before opening the air-quality screen, so the event is
            // recorded even if the activity start fails.
            mExteriorAirQualityTxt.setOnClickListener(v -> {
                AnalyticsManager.Companion.getInstance().logEvent(AnalyticsEvent.EXTERNAL_AIR_QUALITY_ACCESS_HOME);
                startActivity(new Intent(MainActivity.this, QAEActivity.class));
            });
        }
    }

    private void setupTabIcons() {
        LayoutInflater inflater = getLayoutInflater();

        // Inflated without a parent. Each custom view must contain tab_icon and tab_text for
        // updateTabColor, and the settings one holds the badge view read by updateBadgeCount.
        View tabOne = inflater.inflate(R.layout.tab_home, null);
        View tabTwo = inflater.inflate(R.layout.tab_conso, null);
        View tabThree = inflater.inflate(R.layout.tab_prog, null);
        View tabFour = inflater.inflate(R.layout.tab_settings, null);

        mTabLayout.addTab(mTabLayout.newTab().setCustomView(tabOne), Menu.HOME.getPosition()); // Home
        mTabLayout.addTab(mTabLayout.newTab().setCustomView(tabTwo), Menu.CONSO.getPosition()); // Conso
        mTabLayout.addTab(mTabLayout.newTab().setCustomView(tabThree), Menu.PROG.getPosition()); // Programation
        // With the indicator made transparent, the selected tab is shown only by the tints set in
        // updateTabColor.
        mTabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, android.R.color.transparent));
        mTabLayout.addTab(mTabLayout.newTab().setCustomView(tabFour), Menu.SETTINGS.getPosition()); // Settings
        // The listener is attached after all tabs are added, so the automatic selection of the
        // first tab does not run selectTab. This is why the home tint and home fragment are then
        // set up by hand.
        mTabLayout.addOnTabSelectedListener(mTabSelectedListener);

        // Set the default tab icons
        updateTabColor(Menu.HOME.getPosition(), true);

        // Show the default container
        replaceFragmentContainer(mHomeFragment, R.id.activity_main_container);

        // Safe to call only now, since it dereferences the settings tab's custom view without a
        // null check.
        updateBadgeCount();
    }

    /**
     * A selected tab gets colorPrimary for both icon filter and text. An unselected one gets a
     * transparent SRC_ATOP filter, which leaves the icon's own colors unchanged, and
     * secondary_text_color text. Positions without a tab are skipped.
     */
    private void updateTabColor(int position, boolean selected) {
        if (mTabLayout.getTabAt(position) != null) {
            ((ImageView) mTabLayout.getTabAt(position).getCustomView().findViewById(R.id.tab_icon)).
                    setColorFilter(ContextCompat.getColor(this, selected ? R.color.colorPrimary : android.R.color.transparent), PorterDuff.Mode.SRC_ATOP);
            ((TextView) mTabLayout.getTabAt(position).getCustomView().findViewById(R.id.tab_text)).
                    setTextColor(ContextCompat.getColor(this, !selected ? R.color.secondary_text_color : R.color.colorPrimary));
        }
    }

    private void updateBadgeCount() {
        // Requires setupTabIcons to have run; only the badge view itself is allowed to be missing.
        TextView settingsTabTxt = (TextView) mTabLayout.getTabAt(Menu.SETTINGS.getPosition())
                .getCustomView()
                .findViewById(R.id.tab_settings_circular_textview);
        if (settingsTabTxt == null) {
            return;
        }

        // Example: 2 devices not in a room plus 1 unseen feature on an unactivated account gives 2
        // + 1 + 1 = 4, shown as "4". A total of 0 hides the badge entirely.
        int badgeCount = deviceHelper.getDevicesNotInARoom() + newFeatureManager.featuresNotSeenCount();
        // If the account is not activated, the user needs to know
        if (!ATAccountManager.INSTANCE.isAccountActivated()) {
            badgeCount++;
        }

        if (badgeCount != 0) {
            settingsTabTxt.setVisibility(View.VISIBLE);
            settingsTabTxt.setText(String.valueOf(badgeCount));
        } else {
            settingsTabTxt.setVisibility(View.GONE);
        }
    }

    /**
     * With show true, the pager is installed only when isFragmentAdded returns false for its tag.
     * On tablets the default container is also given an empty Fragment, and any steering fragment
     * is popped. With show false, only the pager tag is popped.
     */
    public void showAbsenceFragment(boolean show) {
        if (show) {
            if (!isFragmentAdded(AbsencePagerFragment.TAG, true)) {
                replaceFragment(new AbsencePagerFragment(), AbsencePagerFragment.TAG);
                if (Atlantic.isTablet()) {
                    replaceFragment(new Fragment());
                }
                popFragment(SteeringFragment.TAG);
            }
        } else {
            popFragment(AbsencePagerFragment.TAG);
        }
    }

    /**
     * Shown on every creation while the account is inactive; the same condition adds 1 to the
     * settings badge.
     */
    private void showAccountNotActivatedDialog() {
        // Check if the user account has been activated
        if (!ATAccountManager.INSTANCE.isAccountActivated()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.caution)
                    .setMessage(R.string.forgot_password_inactive)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * If the gateway is unavailable, show a message to the user.
     * The pop up can't be cancelled, only closed with its button
     */
    private void showGatewayPopup() {
        // runOnUiThread runs at once when already on the UI thread and posts otherwise, so the
        // gateway listener callbacks can call this as well as onCreate.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Gateway gateway = GatewayManager.getInstance().getCurrentGateWay();
                // A missing gateway counts as unavailable, just like one that is not alive.
                if (gateway == null || !gateway.isAlive()) {
                    // The dialog is built once and reused. Its message is fixed from the gateway
                    // type at build time, so later calls keep that first wording.
                    if (mGatewayUnavailableDialog == null) {
                        mGatewayUnavailableDialog = new AlertDialog.Builder(MainActivity.this)
                                .setTitle(R.string.error)
                                .setMessage((GatewayHelper.isGatewayWifi(gateway) ? R.string.unavailable_wifi_gateway : R.string.unavailable_bridge))
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                })
                                .setCancelable(false)
                                .create();
                    }

                    // Prevents stacking a second show on a visible dialog and showing a window on
                    // an activity that is finishing.
                    if (!mGatewayUnavailableDialog.isShowing() && !MainActivity.this.isFinishing()) {
                        mGatewayUnavailableDialog.show();
                    }
                }
            }
        });
    }

    /**
     * Display prog fragment
     *
     * @param deviceUrl    device url for which we want display prog
     * @param tag          fragment tag
     * @param updateTabs   update tabs to current fragment
     * @param selectDevice default select device
     */
    public void displayProgFragment(String deviceUrl, String tag, boolean updateTabs, boolean selectDevice) {
        Bundle mBundle = new Bundle();
        mBundle.putString("deviceUrl", deviceUrl);
        mBundle.putBoolean("selectDevice", selectDevice);

        if (updateTabs) {
            // The tab listener is detached while the prog tab is selected. Otherwise onTabSelected would
            // run selectTab, and its updateFragments would show the prog screen again with a null
            // deviceUrl and selectDevice true, overriding this call. While it is detached,
            // onTabUnselected does not fire either, so tints are set by hand, on the assumption
            // that the previous tab was home.
            mTabLayout.removeOnTabSelectedListener(mTabSelectedListener);

            updateTabColor(Menu.HOME.getPosition(), false);
            updateTabColor(Menu.PROG.getPosition(), true);
        }

        if (mTabLayout.getTabAt(Menu.PROG.getPosition()) != null) {
            mTabLayout.getTabAt(Menu.PROG.getPosition()).select();
        }

        if (updateTabs) {
            mTabLayout.addOnTabSelectedListener(mTabSelectedListener);
        }

        // Arguments are replaced only when no fragment with this tag is added yet, so a prog
        // screen already showing keeps its current device and selection flag.
        if (mProgHomeFragment != null && !isFragmentAdded(tag)) mProgHomeFragment.setArguments(mBundle);
        // The tag is passed along so isFragmentAdded can recognise this screen on the next call.
        replaceFragmentContainer(mProgHomeFragment, R.id.activity_main_container, tag);
    }

    /*
    TAB LISTENER
     */

    private TabLayout.OnTabSelectedListener mTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Every real tab change goes through selectTab, including selections made by code
            // while the listener is attached.
            selectTab(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            // Resets only the tint; the new tab's tint is set by selectTab.
            updateTabColor(tab.getPosition(), false);
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    @Override
    public void onBackPressed() {
        // MOBILE
        if (!Atlantic.isTablet()) {
            // Phone: back pops while more than one back stack entry exists or a steering fragment
            // is present. Otherwise it returns to the home tab, and from home it sends the task to
            // the background. super.onBackPressed is never called, so back never finishes this
            // activity.
            if (getSupportFragmentManager().getBackStackEntryCount() > 1 || isFragmentAdded(SteeringFragment.TAG))
                popLastFragment();
            else {
                if (mTabLayout.getSelectedTabPosition() != Menu.HOME.getPosition()) {
                    updateFragments(Menu.HOME.getPosition());
                } else moveTaskToBack(true);
            }
        }
        // TABLET
        else {
            // Tablet: back does nothing outside the home tab, and from home it only backgrounds
            // the task.
            if (mTabLayout.getSelectedTabPosition() == Menu.HOME.getPosition())
                moveTaskToBack(true);
        }
    }

    public void selectTab(int position) {
        // In demo mode the consumption tab shows a dialog and returns before the fragments, tints,
        // mSelectedTabPosition or requests change.
        if (position == Menu.CONSO.getPosition() && Atlantic.isInDemoMode()) {
            DialogHelper.showDemoDialog(MainActivity.this);
            return;
        }

        if (Atlantic.isTablet()) {
            // Reset the history
            popBackStack();

            // Leaving home on a tablet also pops the steering fragment, after the back stack was
            // cleared above.
            if(position != Menu.HOME.getPosition()) {
                if(isFragmentAdded(SteeringFragment.TAG)) {
                    popFragment(SteeringFragment.TAG);
                }
            }
        }

        // Update all the fragments (List, steering, ...)
        updateFragments(position);

        // Update the current tab
        updateTabColor(position, true);
        // Recorded only after a tab switch that went through, so a demo-blocked consumption tab is
        // never saved.
        mSelectedTabPosition = position;

        // Update sub views
        updateProgAwayTxt(position);
        updateToolbarItems(position);

        // Analytics
        logAnalyticsEvent(position);

        // Called last, so the pricing requests start after the consumption fragment is already in
        // place.
        startBackgroundRequests(position);
    }

    private void startBackgroundRequests(int selectedTab) {
        // 1 is the CONSO position. The lambda receives userId and gatewayId and must return null
        // to satisfy the Kotlin Function2 returning Unit.
        if (selectedTab == 1 && ConsoSoapManager.INSTANCE.hasConso(null)) {
            MiddlewareHelper.INSTANCE.ifHasCredentials((userId, gatewayId) -> {
                // Shown before the first request and dismissed on every outcome of both calls, so
                // it cannot stay on screen after either callback.
                final Dialog loadingScreen = Atlantic.getLoadingScreen(MainActivity.this, "");
                loadingScreen.show();

                // The requests are chained: default pricings are asked for only after pricings
                // succeed. On tablets, that final success opens the consumption detail screen;
                // either error shows a snack bar anchored on the tab layout.
                ConsoSoapManager.INSTANCE.startGetPricings(userId, gatewayId,
                        new SoapCallback<GetPricingsOutput>() {
                            @Override
                            public void onSuccess(@NonNull GetPricingsOutput pricingsOutput) {
                                ConsoSoapManager.INSTANCE.startGetDefaultPricings(userId, gatewayId,
                                        new SoapCallback<GetPricingsOutput>() {
                                            @Override
                                            public void onSuccess(@NonNull GetPricingsOutput pricingsOutput) {
                                                loadingScreen.dismiss();

                                                if (Atlantic.isTablet()) {
                                                    startActivity(new Intent(MainActivity.this, ConsumptionDetailActivity.class));
                                                }
                                            }

                                            @Override
                                            public void onError(@NonNull MiddlewareError error) {
                                                loadingScreen.dismiss();

                                                SnackBarHelper.showErrorSnackBar(mTabLayout);
                                            }
                                        }, false);
                            }

                            @Override
                            public void onError(@NonNull MiddlewareError error) {
                                loadingScreen.dismiss();
                                SnackBarHelper.showErrorSnackBar(mTabLayout);
                            }
                        }, false);

                return null;
            });
        }
    }

    private void logAnalyticsEvent(int tab) {
        // Only the programming (2) and settings (3) tabs log an event here; home and consumption
        // log nothing.
        AnalyticsEvent event = null;
        switch (tab) {
            case 2:
                event = AnalyticsEvent.MAIN_MENU_PROG;
                break;

            case 3:
                event = AnalyticsEvent.PARAM_VIEW;
                break;
        }
        if (event != null) {
            AnalyticsManager.Companion.getInstance().logEvent(event);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Called only for configuration changes the activity handles itself instead of being
        // recreated; the back stack is then cleared.
        super.onConfigurationChanged(newConfig);

        // A new configuration is loaded, remove the back stack
        popBackStack();
    }

    private void updateToolbarItems(int position) {
        if (mTemperatureLayout != null) {
            // The outside temperature block is hidden on the consumption tab and shown on every
            // other tab.
            mTemperatureLayout.setVisibility(position == Menu.CONSO.getPosition() ? View.GONE : View.VISIBLE);
        }

        if (mExteriorAirQualityTxt != null) {
            // Hidden on every tab switch; only a later onQAESuccess makes it visible again.
            mExteriorAirQualityTxt.setVisibility(View.GONE);
        }
    }

    private void updateFragments(int position) {
        // On tablets with consumption data, the guideline moves to 20% for the consumption tab and
        // 50% otherwise. beginDelayedTransition must run before applyTo so the move is animated
        // from the old layout.
        if (Atlantic.isTablet() && ConsoSoapManager.INSTANCE.hasConso(null)) {
            ConstraintLayout root = findViewById(R.id.root_layout);
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(root);
            constraintSet.setGuidelinePercent(R.id.guideline, position == Menu.CONSO.getPosition() ? 0.2f : 0.5f);

            TransitionManager.beginDelayedTransition(root);
            constraintSet.applyTo(root);
        }

        // HOME
        if (position == Menu.HOME.getPosition()) {
            // Home also shows the absence pager while away mode is on; every other tab removes it.
            replaceFragmentContainer(mHomeFragment, R.id.activity_main_container, HomeFragment.TAG);
            showAbsenceFragment(AwayModeManager.getInstance().isAway());
        }
        // CONSUMPTIONS
        else if (position == Menu.CONSO.getPosition()) {
            replaceFragmentContainer(mConsumptionFragment, R.id.activity_main_container, "ConsumptionFragment");
            showAbsenceFragment(false);
        }
        // PROGRAMMATION
        else if (position == Menu.PROG.getPosition()) {
            // Goes through displayProgFragment with no device and selectDevice true, leaving the
            // tab listener attached.
            displayProgFragment(null, ProgHomeFragment.TAG, false, true);
            showAbsenceFragment(false);
        }
        // SETTINGS
        else if (position == Menu.SETTINGS.getPosition()) {
            replaceFragmentContainer(mSettingsFragment, R.id.activity_main_container, "SettingsFragment");
            showAbsenceFragment(false);
        }

        updateConsumptionTxt(position);

        // select fires onTabSelected only for a different tab. Example, phone back on settings:
        // updateFragments(0) swaps to home, select runs selectTab(0), which calls
        // updateFragments(0) again. There the home tab is already selected, so its select is a
        // no-op reselect, and onTabUnselected has already reset the settings tint.
        if (mTabLayout.getTabAt(position) != null) {
            mTabLayout.getTabAt(position).select();
        }
    }

    private void updateConsumptionTxt(int position) {
        // Computed once per call, because the same value drives the visibility below.
        boolean hasConso = ConsoSoapManager.INSTANCE.hasConso(null);

        // A device list made only of zone controls or only of interfaces gets its own explanation;
        // anything else gets the generic no-data text.
        if (DeviceHelper.INSTANCE.containsOnlyZoneControl()) {
            mConsumptionNotAvailableTxt.setText(R.string.consumption_not_available_zone_control);
        } else if (DeviceHelper.INSTANCE.containsOnlyInterfaces()) {
            mConsumptionNotAvailableTxt.setText(R.string.consumption_not_available_passio);
        } else {
            mConsumptionNotAvailableTxt.setText(R.string.conso_no_data);
        }
        if (mConsumptionNotAvailableTxt != null) {
            // The message shows only on the consumption tab without consumption data. On tablets
            // both containers become INVISIBLE, keeping their layout space so the guideline stays
            // put.
            if (position == Menu.CONSO.getPosition() && !hasConso) {
                mConsumptionNotAvailableTxt.setVisibility(View.VISIBLE);

                /// Hide all the fragments
                if (Atlantic.isTablet()) {
                    mMainContainer.setVisibility(View.INVISIBLE);
                    mSecondaryContainer.setVisibility(View.INVISIBLE);
                }
            } else {
                mConsumptionNotAvailableTxt.setVisibility(View.GONE);

                // Show all the fragments
                if (Atlantic.isTablet()) {
                    // Any other case fades both tablet containers in over 200 ms, which also
                    // happens on every ordinary tab switch.
                    AnimationUtils.startDisplayTechnique(mMainContainer, Techniques.FadeIn, 200);
                    AnimationUtils.startDisplayTechnique(mSecondaryContainer, Techniques.FadeIn, 200);
                }
            }
        }
    }

    private void updateProgAwayTxt(int position) {
        // On tablets, opening programming during away mode puts an empty Fragment in place through
        // replaceFragment.
        if (Atlantic.isTablet() && position == Menu.PROG.getPosition() && AwayModeManager.getInstance().isAway())
            replaceFragment(new Fragment());

        // The away notice is visible only on the programming tab while away mode is on; every
        // other combination hides it.
        if (mProgAwayTxt != null) {
            if (position == Menu.PROG.getPosition() && AwayModeManager.getInstance().isAway())
                mProgAwayTxt.setVisibility(View.VISIBLE);
            else if (position != Menu.PROG.getPosition() && AwayModeManager.getInstance().isAway())
                mProgAwayTxt.setVisibility(View.GONE);
            else
                mProgAwayTxt.setVisibility(View.GONE);
        }
    }

    /*
    LIFECYCLE
     */

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshed here because device changes made while paused were not delivered to
        // onDeviceEvent.
        updateBadgeCount();

        CommandManager.getInstance().setAnchorView(findViewById(R.id.root_layout));
        // Removed again in onPause, so these callbacks reach the activity only while it is in the
        // foreground.
        GatewayManager.getInstance().registerListener(this);
        AwayModeManager.getInstance().registerListener(this);
        DeviceManager.getInstance().registerListener(this);

        // This callback is here for a special use case.
        // If the Gateway hasn't sent its registration id successfully the app will not receive any notification.
        // This callback is used to log out the user if an issue occurred during the installation.
        new Handler().postDelayed(() -> {
            // Skipped if the activity is finishing or in demo mode; otherwise a missing
            // registration id logs the user out.
            if (!isFinishing() && !Atlantic.isInDemoMode() && !PollManager.getInstance().hasRegistrationId()) {
                logOut();
            }
        }, ATAccountManager.INSTANCE.getAccount() == null ? 10000 : 0);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stop listenners
        GatewayManager.getInstance().unregisterListener(this);
        AwayModeManager.getInstance().unregisterListener(this);
        DeviceManager.getInstance().unregisterListener(this);
        // Runs after the away-mode listener is removed, so this activity receives no more away
        // callbacks.
        AwayModeManager.clear();

        // Dismissed while paused; the same dialog instance is reused by the next showGatewayPopup.
        if (mGatewayUnavailableDialog != null && mGatewayUnavailableDialog.isShowing()) {
            mGatewayUnavailableDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        if (mNewFeatureDisposable != null) {
            // Ends the new-feature subscription before destruction so updateBadgeCount is not run
            // on a destroyed activity.
            mNewFeatureDisposable.dispose();
        }
        super.onDestroy();
    }

    /*
    IWEATHER LISTENER
     */

    private WeatherManager.IWeather weatherListener = new WeatherManager.IWeather() {
        @Override
        public void didGetTemperature(double temperature, WeatherManager.WeatherType weatherType) {
            if (mTemperatureTxt != null)
                mTemperatureTxt.setText(String.format(Locale.getDefault(), "%.0f°", temperature));

            if (mWeatherImg != null)
                mWeatherImg.setImageResource(WeatherHelper.INSTANCE.getIcon(weatherType));
        }

        @Override
        public void didGetAlertMessage(String title, String description) {

        }

        @Override
        public void didGetIcon(Bitmap bitmap, String description) {

        }

        @Override
        public void didNotFindWeather() {

        }
    };

    /*
    IQAE LISTENER
     */

    private QAEManager.QAEListener qaeListener = new QAEManager.QAEListener() {
        @Override
        public void onQAESuccess(QAEResult qaeResult) {
            // The air-quality level is mapped to a background resource by QAEManager.
            int background = QAEManager.getInstance().getBackgroundForQuality(qaeResult.getAirQuality());

            if (mExteriorAirQualityTxt != null) {
                mExteriorAirQualityTxt.setVisibility(View.VISIBLE);
                mExteriorAirQualityTxt.setBackgroundResource(background);
                // Full opacity undoes the 0.5 dimming a previous onQAEError may have applied.
                mExteriorAirQualityTxt.setAlpha(1);
            }
        }

        @Override
        public void onQAEError() {
            if (mExteriorAirQualityTxt != null) {
                // Only dims the label; the last background and visibility are kept.
                mExteriorAirQualityTxt.setAlpha(0.5f);
            }
        }
    };

    /*
    GATEWAY MANAGER
     */

    @Override
    public void onGatewayEvent() {
        // Both gateway events rerun the same check; the dialog appears only when the current
        // gateway is missing or not alive.
        showGatewayPopup();
    }

    @Override
    public void onGatewaySyncFailedEvent() {
        showGatewayPopup();
    }

    /*
    AWAY MANAGER
     */

    @Override
    public void onAwayModeStart(Date date) {
        // Start, stop and error all recompute the away notice for whichever tab is currently
        // selected.
        updateProgAwayTxt(mTabLayout.getSelectedTabPosition());
    }

    @Override
    public void onAwayModeStopped() {
        updateProgAwayTxt(mTabLayout.getSelectedTabPosition());
    }

    @Override
    public void onAwayModeError(EPError error) {
        updateProgAwayTxt(mTabLayout.getSelectedTabPosition());
    }

    @Override
    public void onAwayModeSuccess() {

    }

    /*
    Device Manager
     */


    @Override
    public void onDeviceEvent(List<String> urls) {
        // A device change can alter the number of devices not in a room, so the badge is
        // recomputed.
        updateBadgeCount();
    }

    @Override
    public void onDeviceCreated(@NonNull String deviceUrl) {

    }

    @Override
    public void onDeviceUpdated(@NonNull String deviceUrl) {

    }

    @Override
    public void onDeviceStateChanged(@NonNull String deviceUrl, @NonNull List<DeviceState> states) {

    }

    @Override
    public void onDeviceRemoved(@NonNull String deviceUrl) {

    }

    /**
     * Replaces the dependency read by updateBadgeCount; the new one takes effect on the next badge
     * refresh.
     */
    public void setDeviceHelper(IDeviceHelper deviceHelper) {
        this.deviceHelper = deviceHelper;
    }

    /**
     * Affects only the unseen-feature count in updateBadgeCount, not which stream triggers the
     * refresh.
     */
    public void setNewFeatureManager(INewFeatureManager newFeatureManager) {
        this.newFeatureManager = newFeatureManager;
    }
}
