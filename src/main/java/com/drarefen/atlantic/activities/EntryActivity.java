/*
 * Runs the app's entry screen. On each resume it checks network access, then server maintenance,
 * then app-version compatibility, and only then tries an automatic login with stored values. Each
 * check is an asynchronous SOAP callback that starts the next step on success, while a failure
 * opens a blocking dialog. The buttons start a demo login, account creation or a manual login. One
 * LoginListener, registered in onResume and unregistered in onPause, receives every login result
 * and uses the startDemoMode flag to decide where to go. Five taps on the logo open a server
 * picker.
 */
package com.drarefen.atlantic.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.daimajia.androidanimations.library.Techniques;
import com.google.android.material.snackbar.Snackbar;
import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.assistance.email.AssistanceMailActivity;
import com.drarefen.atlantic.activities.createaccount.CreateAccountActivity;
import com.drarefen.atlantic.activities.migration.MigrationActivity;
import com.drarefen.atlantic.activities.onboard.OnBoardingStartActivity;
import com.drarefen.atlantic.managers.ATAccountManager;
import com.drarefen.atlantic.managers.AnalyticsManager;
import com.drarefen.atlantic.managers.LoginManager;
import com.drarefen.atlantic.managers.QAEManager;
import com.drarefen.atlantic.managers.TestWifiConnectionManager;
import com.drarefen.atlantic.middleware.ServerType;
import com.drarefen.atlantic.middleware.SoapCallback;
import com.drarefen.atlantic.middleware.manager.AccountSoapManager;
import com.drarefen.atlantic.middleware.manager.country.CountrySoapManager;
import com.drarefen.atlantic.middleware.model.MiddlewareError;
import com.drarefen.atlantic.middleware.model.output.CompatibilityOutput;
import com.drarefen.atlantic.middleware.model.output.IsServerInMaintenanceOutput;
import com.drarefen.atlantic.middleware.request.MiddlewareRequest;
import com.drarefen.atlantic.models.AnalyticsEvent;
import com.drarefen.atlantic.models.Tutorial;
import com.drarefen.atlantic.utils.AnimationUtils;
import com.drarefen.atlantic.views.dialogs.ChangeServerDialog;
import com.drarefen.atlantic.views.dialogs.ServerMaintenanceDialog;
import com.drarefen.atlantic.views.dialogs.VersionUpdateDialog;
import com.drarefen.epos.manager.InitManager;

import fr.drarefen.core.LocalDataManager;

import java.util.ArrayList;

public class EntryActivity extends DefaultActivity implements View.OnClickListener {

    /**
     * Set by startLogin before each request, so that onLoginSuccess knows whether the pending
     * result belongs to a demo login.
     */
    private boolean startDemoMode = false;

    private TextView mSendLogsTxt;

    /**
     * Counts logo taps toward the server picker and goes back to zero at the fifth tap.
     */
    private int changeServerCount;
    /**
     * Index into Atlantic.getServers(). It stays 0 when no server was saved and is passed to both
     * the maintenance and the change-server dialogs.
     */
    private int checkedServerPosition;

    private ImageView mLogo;
    private TextView mDemoModeBtn;
    private Button mCreateAccountBtn;
    private Button mAlreadyHaveAccountBtn;
    private ProgressBar mDemoProgressBar;
    private ProgressBar mLoginProgressBar;
    private FrameLayout mLoginLayout;

    /**
     * Created once and reused. Its dismiss listener runs the maintenance check again, so
     * dismissing it keeps looping until the server reports no maintenance.
     */
    private ServerMaintenanceDialog mServerMaintenanceDialog;
    /**
     * Built once, non-cancelable and without buttons. It is only closed by
     * checkInternetIsAvailable on the next resume.
     */
    private AlertDialog unreachableDialog;

    /**
     * Shared by demo logins and logins with stored values; startDemoMode tells the two apart.
     */
    private LoginManager.LoginListener loginListener = new LoginManager.LoginListener() {

        @Override
        public void onLoginSuccess() {
            // A demo success goes straight to MainActivity and finishes this screen, skipping the
            // QAE clear and the first-launch check in goToHomeActivity.
            if (startDemoMode) {
                Atlantic.setInDemoMode(true);
                ATAccountManager.INSTANCE.parseDemoAccount(EntryActivity.this);
                startActivity(new Intent(EntryActivity.this, MainActivity.class));
                finish();
                return;
            }
            QAEManager.getInstance().clear();
            goToHomeActivity();
        }

        @Override
        public void onLoginError(MiddlewareError mwError, InitManager.InitError initError) {
            // With no init error, the middleware error decides. The migration code wipes both
            // stored values and opens MigrationActivity without finishing this screen, while any
            // other middleware error, or none, still goes home.
            if (initError == null) {
                if (mwError != null && mwError.getGamFaultCode() == MiddlewareRequest.MIGRATION_ERROR_CODE) {
                    LocalDataManager.getInstance().removeKey("lqdoqgggin");
                    LocalDataManager.getInstance().removeKey("paaasswxswokqrd");
                    startActivity(new Intent(EntryActivity.this, MigrationActivity.class));
                } else {
                    goToHomeActivity();
                }
            } else {
                // An init error puts the screen back in a usable state: both spinners are hidden
                // and the demo label that startLogin cleared is restored.
                if (mLoginProgressBar != null) {
                    mLoginProgressBar.setVisibility(View.INVISIBLE);
                }
                if (mDemoProgressBar != null) {
                    mDemoProgressBar.setVisibility(View.INVISIBLE);
                }
                mAlreadyHaveAccountBtn.setVisibility(View.VISIBLE);
                mDemoModeBtn.setText(R.string.demo_mode);
                // The snackbar starts with the generic error text, which the switch may replace.
                // errorServer and errorServerDown keep the stored values so a retry can reuse
                // them, while bad credentials and any other init error erase them.
                Snackbar snackbar = Snackbar.make(mDemoModeBtn, R.string.error, Snackbar.LENGTH_LONG);
                String message = getString(R.string.error);

                switch (initError) {
                    case errorServer:
                        message = getString(R.string.check_connectivity);
                        break;
                    case errorServerDown:
                        message = getString(R.string.login_server_error);
                        break;
                    case errorBadCredentials:
                        LocalDataManager.getInstance().removeKey("lqdoqgggin");
                        LocalDataManager.getInstance().removeKey("paaasswxswokqrd");
                        message = getString(R.string.invalid_identifiers);
                        break;
                    default:
                        LocalDataManager.getInstance().removeKey("lqdoqgggin");
                        LocalDataManager.getInstance().removeKey("paaasswxswokqrd");
                        break;
                }

                snackbar.setText(message);
                snackbar.show();
                // Reattaches the click listeners that startLogin detached, so the buttons respond
                // again after a failure.
                hideButtons(false);
                mDemoModeBtn.setOnClickListener(EntryActivity.this);
                mLoginLayout.setOnClickListener(EntryActivity.this);
                mCreateAccountBtn.setOnClickListener(EntryActivity.this);
                mAlreadyHaveAccountBtn.setOnClickListener(EntryActivity.this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_entry);

        // Restores the saved server before any request, so Atlantic.ATLANTIC_API_URL points at
        // that entry. With nothing saved, the default URL and position 0 stay in place.
        String currentServer = LocalDataManager.getInstance().getCrypte("keyServer");
        if (currentServer != null) {
            checkedServerPosition = ServerType.getPosition(currentServer);
            Atlantic.ATLANTIC_API_URL = Atlantic.getServers()[checkedServerPosition];
        }

        mCreateAccountBtn = (Button) findViewById(R.id.activity_entry_create_account_button);
        mLoginLayout = findViewById(R.id.activity_entry_button);
        mAlreadyHaveAccountBtn = (Button) findViewById(R.id.activity_entry_login_button);
        mDemoModeBtn = findViewById(R.id.activity_entry_demo_mode_button);
        mLogo = (ImageView) findViewById(R.id.image);
        mSendLogsTxt = findViewById(R.id.send_logs_textView);

        mDemoProgressBar = findViewById(R.id.progress_bar_demo);
        mLoginProgressBar = findViewById(R.id.progress_bar_login);

        mLogo.setOnClickListener(this);
        mCreateAccountBtn.setOnClickListener(this);
        mAlreadyHaveAccountBtn.setOnClickListener(this);
        mDemoModeBtn.setOnClickListener(this);
        updateSendLogsVisibility();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to this screen clears demo mode before any new login starts.
        Atlantic.setInDemoMode(false);
        // register the listener whenever the activity comes to foreground
        LoginManager.getInstance().register(loginListener);
        // Starts the check chain on every resume. The reattachments that follow undo any detaching
        // that an earlier startLogin left in place.
        checkInternetIsAvailable();
        mDemoModeBtn.setOnClickListener(this);
        mLoginLayout.setOnClickListener(this);
        mCreateAccountBtn.setOnClickListener(this);
        mAlreadyHaveAccountBtn.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // the listener is disabled while the activity is in background
        LoginManager.getInstance().unregister();
    }

    /**
     * Sets the view to GONE on every call, including when the change-server dialog is dismissed.
     */
    private void updateSendLogsVisibility() {
        mSendLogsTxt.setVisibility(View.GONE);
    }

    @Override
    protected void initPolling() {
        // intentionally empty: the parent implementation is not called
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.image:
                checkDisplayChangeServerDialog();
                break;

            // Logs the analytics event, then starts a demo login that needs no stored values.
            case R.id.activity_entry_demo_mode_button:
                AnalyticsManager.getInstance().logEvent(AnalyticsEvent.DEMO_MODE_ACCESS);
                startLogin(true);
                break;

            case R.id.activity_entry_create_account_button:
                AnalyticsManager.getInstance().logEvent(AnalyticsEvent.ACCOUNT_CREATION_ACCESS);
                Intent intent = new Intent(EntryActivity.this, CreateAccountActivity.class);
                startActivity(intent);
                break;

            // Logs in directly when both stored values exist, and otherwise opens LoginActivity.
            case R.id.activity_entry_login_button:
                startLogin(false);
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back moves the whole task to the background instead of finishing, so this screen stays
        // alive.
        moveTaskToBack(true);
    }

    private void checkInternetIsAvailable() {
        // Closes an unreachable dialog left over from an earlier attempt before checking again.
        if (unreachableDialog != null && unreachableDialog.isShowing()) {
            unreachableDialog.dismiss();
        }
        // When offline, shows a non-cancelable dialog whose OK button runs this check again,
        // repeating until the network is available. When online, the chain moves on to the
        // maintenance check.
        if (!TestWifiConnectionManager.Companion.getINSTANCE().isNetworkAvailable(this)) {
            new AlertDialog.Builder(this)
                .setCancelable(false)
                .setView(R.layout.dialog_no_internet)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        di.dismiss();
                        checkInternetIsAvailable();
                    }
                })
                .show();
        } else {
            checkServerIsInMaintenance();
        }
    }

    private void checkServerIsInMaintenance() {
        if (mServerMaintenanceDialog == null) {
            mServerMaintenanceDialog = new ServerMaintenanceDialog(this,checkedServerPosition);
            mServerMaintenanceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    checkServerIsInMaintenance();
                }
            });
        }

        // Shows the login spinner and hides the three buttons while the request is pending.
        hideButtons(true);

        AccountSoapManager.getInstance().startIsServerInMaintenance(new SoapCallback<IsServerInMaintenanceOutput>() {

            @Override
            public void onSuccess(IsServerInMaintenanceOutput response) {
                // A null response is treated as "not in maintenance", so the chain continues.
                if (response != null) {
                    if (response.isInMaintenance()) {
                        mServerMaintenanceDialog.show();
                    } else {
                        checkVersionIsCompatible();
                    }
                } else {
                    checkVersionIsCompatible();
                }
            }

            @Override
            public void onError(MiddlewareError error) {
                // An error stops the chain. The unreachable dialog has no button, so only leaving
                // and resuming the screen restarts the checks.
                showUnreachableServerDialog();
            }

        });
    }

    private void checkVersionIsCompatible() {
        hideButtons(true);
        AccountSoapManager.getInstance().startIsAppVersionCompatible(new SoapCallback<CompatibilityOutput>() {

            @Override
            public void onSuccess(CompatibilityOutput response) {
                // The country list fetch starts on every successful compatibility reply, before
                // the login decision is made.
                CountrySoapManager.getInstance().startGetAllCountries();

                // A null response is treated as compatible.
                if (response == null) {
                    checkLogin();
                } else {
                    if (response.isCompatible()) {
                        checkLogin();
                    } else {
                        hideButtons(false);
                        showUpdateVersionDialog();
                    }
                }
            }

            @Override
            public void onError(MiddlewareError error) {
                showUnreachableServerDialog();
            }

        });
    }

    private void showUnreachableServerDialog() {
        if (unreachableDialog == null) {
            unreachableDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.error)
                .setMessage(R.string.unreachable_server)
                .setCancelable(false)
                .create();

        }
        if (!unreachableDialog.isShowing()) {
            unreachableDialog.show();
        }
    }

    private void checkLogin() {
        // Logs in automatically only when both stored values are non-empty. Otherwise the buttons
        // come back for the user.
        if (saveInfos()) {
            startLogin(false);
        } else {
            hideButtons(false);
        }
    }

    /**
     * Despite the name, true shows the login spinner and hides the three buttons, and false fades
     * the spinner out and the buttons in over 200 ms. mDemoProgressBar is never touched here.
     */
    private void hideButtons(boolean visible) {
        if (visible) {
            AnimationUtils.startDisplayTechnique(mLoginProgressBar, Techniques.FadeIn, 200);
            mCreateAccountBtn.setVisibility(View.INVISIBLE);
            mDemoModeBtn.setVisibility(View.INVISIBLE);
            mAlreadyHaveAccountBtn.setVisibility(View.INVISIBLE);
        } else {
            AnimationUtils.startHideTechnique(mLoginProgressBar, Techniques.FadeOut, 200);
            AnimationUtils.startDisplayTechnique(mCreateAccountBtn, Techniques.FadeIn, 200);
            AnimationUtils.startDisplayTechnique(mDemoModeBtn, Techniques.FadeIn, 200);
            AnimationUtils.startDisplayTechnique(mAlreadyHaveAccountBtn, Techniques.FadeIn, 200);
        }
    }

    private void showUpdateVersionDialog() {
        // The buttons are restored so the user can still act after dismissing the dialog.
        hideButtons(false);
        VersionUpdateDialog versionUpdateDialog = new VersionUpdateDialog(this, new VersionUpdateDialog.VersionUpdateDialogListener() {
            @Override
            public void onUpdateClick(DialogInterface di) {
                di.dismiss();
                String appPackageName = getPackageName();
                // The market: URI opens the store app. If no activity handles it, the
                // ActivityNotFoundException falls back to the Google Play web page for the same
                // package name.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }

            @Override
            public void onAssistanceClick(DialogInterface di) {
                // Dismisses the dialog before opening the assistance mail screen, so it is not
                // left showing when the user returns.
                di.dismiss();
                startActivity(new Intent(EntryActivity.this, AssistanceMailActivity.class));
            }
        });
        versionUpdateDialog.show();
    }

    private void showChangeServerDialog() {
        // The dialog receives the current position. On dismiss, only the send-logs view is
        // refreshed here.
        ChangeServerDialog changeServerDialog = new ChangeServerDialog(this, checkedServerPosition);
        changeServerDialog.setOnDismissListener(dialogInterface -> {
            updateSendLogsVisibility();
        });
        changeServerDialog.show();
    }

    // the server picker opens after five taps on the logo
    private void checkDisplayChangeServerDialog() {
        // Taps one to four only count. The fifth opens the dialog and resets the counter, so the
        // tenth tap opens it again.
        changeServerCount++;
        if (changeServerCount == 5) {
            showChangeServerDialog();
            changeServerCount = 0;
        }
    }

    /**
     * Despite the name, nothing is saved. It returns true only when both values are non-null and
     * non-empty, since TextUtils.isEmpty covers null.
     */
    private boolean saveInfos() {
        String login = LocalDataManager.getInstance().getCrypte("lqdoqgggin");
        String password = LocalDataManager.getInstance().getCrypte("paaasswxswokqrd");
        return !TextUtils.isEmpty(login) && !TextUtils.isEmpty(password);
    }

    private void startLogin(boolean demo) {
        // The flag is set before the request so the listener reads the result correctly. Detaching
        // every click listener stops a second tap from starting a parallel login until
        // onLoginError or onResume reattaches them.
        startDemoMode = demo;
        mDemoModeBtn.setOnClickListener(null);
        mCreateAccountBtn.setOnClickListener(null);
        mLoginLayout.setOnClickListener(null);
        mAlreadyHaveAccountBtn.setOnClickListener(null);
        if (demo) {
            if (mDemoProgressBar != null) {
                mDemoProgressBar.setVisibility(View.VISIBLE);
            }
            // Clears the label so the demo spinner shows in its place; onLoginError puts the text
            // back.
            mDemoModeBtn.setText("");
            LoginManager.getInstance().startDemoLogin(loginListener);
        } else  if (saveInfos()) {
            if (mLoginProgressBar != null) {
                mLoginProgressBar.setVisibility(View.VISIBLE);
            }
            mAlreadyHaveAccountBtn.setVisibility(View.INVISIBLE);
            // Reads the two values again here instead of reusing the reads in saveInfos.
            String login = LocalDataManager.getInstance().getCrypte("lqdoqgggin");
            String password = LocalDataManager.getInstance().getCrypte("paaasswxswokqrd");
            LoginManager.getInstance().startLogin(getApplicationContext(), login, password, loginListener);
        } else {
            // With no stored values, LoginActivity opens and the listeners stay detached until
            // onResume reattaches them.
            startActivity(new Intent(EntryActivity.this, LoginActivity.class));
        }
    }

    private void goToHomeActivity() {
        // A null isFirstLaunch opens OnBoardingStartActivity with the HOME and CONSUMPTION
        // tutorials, in that order, under the "tutorials" extra. Any stored value goes to
        // MainActivity with no extra.
        String isFirstLaunch = LocalDataManager.getInstance().getCrypte("isFirstLaunch");
        Intent intent = new Intent(EntryActivity.this, isFirstLaunch != null ? MainActivity.class : OnBoardingStartActivity.class);
        if (isFirstLaunch == null) {
            ArrayList<Tutorial> tutorials = new ArrayList<>();
            tutorials.add(Tutorial.HOME);
            tutorials.add(Tutorial.CONSUMPTION);
            intent.putParcelableArrayListExtra("tutorials", tutorials);
        }
        startActivity(intent);
        forceFinish();
    }
}
