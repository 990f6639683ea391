package com.drarefen.atlantic;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarefen.atlantic.devices.AtlanticDeviceFactory;
import com.drarefen.atlantic.geolocation.geofence.GeofenceManager;
import com.drarefen.atlantic.geolocation.location.LocationUpdateManager;
import com.drarefen.atlantic.helpers.LogHelper;
import com.drarefen.atlantic.managers.ATReviewManager;
import com.drarefen.atlantic.managers.AnalyticsManager;
import com.drarefen.atlantic.middleware.ServerType;
import com.drarefen.atlantic.middleware.manager.notification.NotificationSoapManager;
import com.drarefen.atlantic.utils.DimensionUtils;
import com.drarefen.epos.agent.EposAgentKt;
import com.drarefen.epos.manager.InitManager;

import org.koin.android.ext.koin.KoinExtKt;
import org.koin.core.context.ContextFunctionsKt;
import org.koin.core.context.GlobalContext;

import fr.drarefen.core.LocalDataManager;
import fr.talvolin.middleware.di.App_moduleKt;
import io.paperdb.Paper;
import kotlin.Unit;

/**
 * The application: it starts the app's services once per process and holds the state and tools
 * that every screen shares. Each value is kept both as a static field and behind a static method,
 * so it can be read either way.
 */
public class Atlantic extends Application {

    /**
     * The cloud API servers, in the order of ServerType (ha110, std14, ha111, test).
     */
    public static String[] servers = {
            "https://ha110.home-cloud.example/api/",
            "https://std14.home-cloud.example/api/",
            "https://ha111.home-cloud.example/api/",
            "https://test.home-cloud.example/api/"
    };

    /**
     * The system property that points the test server of the list at another address, e.g. a
     * stand-in of the cloud API on this machine. Read when the application starts.
     */
    public static final String TEST_SERVER_PROPERTY = "cloud.test.url";

    /**
     * The cloud API server the SDK logs in to. It starts on the first server of the list.
     */
    public static String ATLANTIC_API_URL = servers[0];

    /**
     * What the SDK loads at login: the end user, the setup and the gateways.
     */
    public static final long INIT_MASK = InitManager.AppInitMask.EndUser.getId()
            | InitManager.AppInitMask.Setup.getId()
            | InitManager.AppInitMask.Gateways.getId();

    public static Context appContext;
    public static Resources APP_RESOURCES;

    public static boolean isTablet;
    public static boolean isInDemoMode;
    public static boolean isInPairingProcess;

    public static String versionName = "";
    public static int versionCode;
    /**
     * The version as the app shows it: name#code.
     */
    public static String version = "";

    //region Application

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();
        APP_RESOURCES = getResources();
        isTablet = getResources().getConfiguration().smallestScreenWidthDp >= 600;
        readVersion();
        // Fragments entering with a custom animation get onCreateAnimation even on the first
        // screen, whose container is not yet attached (HomeFragment attaches its grid there).
        androidx.fragment.app.FragmentManager.enableNewStateManager(false);

        String testServer = System.getProperty(TEST_SERVER_PROPERTY);
        if (testServer != null) {
            servers[ServerType.test.ordinal()] = testServer;
        }

        // The encrypted store comes first: the managers below read it.
        LocalDataManager.Companion.createNewInstance(this);

        // A Koin started earlier in this process (a previous Application under test) is closed
        // first, since Koin starts once per process.
        ContextFunctionsKt.stopKoin();
        ContextFunctionsKt.startKoin(new GlobalContext(), koinApplication -> {
            KoinExtKt.androidContext(koinApplication, this);
            koinApplication.modules(App_moduleKt.getAtlanticModules());
            return Unit.INSTANCE;
        });

        // RxPaperHelper's books live in the Paper store.
        Paper.init(this);

        initEPOSAgent(this);

        AnalyticsManager.getInstance().init(this);
        ATReviewManager.INSTANCE.init(this);
        NotificationSoapManager.getInstance().init(this);
        // Geofences are read before the location updates, which start only when there are some.
        GeofenceManager.getInstance().init(this);
        LocationUpdateManager.getInstance().init(this);

        // Logs the user asked for keep being collected after the app restarts.
        if (LogHelper.INSTANCE.isLogEnabled()) {
            LogHelper.INSTANCE.startAirlog(this);
        }
    }

    private void readVersion() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName != null ? packageInfo.versionName : "";
            versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? (int) packageInfo.getLongVersionCode()
                    : packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        version = versionName + "#" + versionCode;
    }

    //endregion

    //region SDK and servers

    /**
     * Starts the device SDK with the app's device classes and the SDK's other defaults.
     */
    public static void initEPOSAgent(Context context) {
        EposAgentKt.startEpos(context, config -> {
            config.setDeviceFactory(new AtlanticDeviceFactory());
            return Unit.INSTANCE;
        });
    }

    public static String[] getServers() {
        return servers;
    }

    /**
     * Points the cloud API at the server stored under keyServer (ha110 when none is stored) and
     * stores its URL under keyServerUrl, where logins made away from the screens read it.
     */
    public static void setWebAPIUrl() {
        LocalDataManager localDataManager = LocalDataManager.getInstance();
        ATLANTIC_API_URL = servers[ServerType.getPosition(localDataManager.getCrypte(LocalDataManager.KEY_SERVER))];
        localDataManager.saveCrypte(LocalDataManager.KEY_SERVER_URL, ATLANTIC_API_URL);
    }

    /**
     * A build that cannot be debugged. Other builds show the test helpers and send no analytics.
     */
    public static boolean isProd() {
        return appContext == null || (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }

    //endregion

    //region State

    public static Context getAppContext() {
        return appContext;
    }

    public static boolean isTablet() {
        return isTablet;
    }

    public static boolean isInDemoMode() {
        return isInDemoMode;
    }

    public static void setInDemoMode(boolean inDemoMode) {
        isInDemoMode = inDemoMode;
    }

    public static boolean isInPairingProcess() {
        return isInPairingProcess;
    }

    public static void setInPairingProcess(boolean inPairingProcess) {
        isInPairingProcess = inPairingProcess;
    }

    public static String getVersion() {
        return version;
    }

    public static String getVersionName() {
        return versionName;
    }

    public static int getVersionCode() {
        return versionCode;
    }

    //endregion

    //region Screen tools

    /**
     * A loading dialog, not yet shown: a spinner over the message, if any. It cannot be cancelled;
     * the caller dismisses it.
     */
    public static Dialog getLoadingScreen(Context context) {
        return getLoadingScreen(context, null);
    }

    public static Dialog getLoadingScreen(Context context, String message) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = (int) DimensionUtils.dp2px(context, 24f);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        if (!TextUtils.isEmpty(message)) {
            TextView messageTxt = new TextView(context);
            messageTxt.setGravity(Gravity.CENTER);
            messageTxt.setText(message);
            layout.addView(messageTxt);
        }
        dialog.setContentView(layout);
        return dialog;
    }

    /**
     * Hides the soft keyboard shown for view. Does nothing without a view (no focused view).
     */
    public static void hideKeyBoard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyBoard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.
     */
    public static int getDeviceOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    //endregion
}
