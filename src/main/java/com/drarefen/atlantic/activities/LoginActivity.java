/*
 * Drives the login screen: it validates the two credential fields, passes them to the shared
 * LoginManager and routes the user from the result it reports. The loginListener field is the only
 * path back from LoginManager, and it either shows an error in place or calls startHomeActivity,
 * which saves credentials and opens the next screen. The listener is registered in onStart and
 * unregistered in onStop. Credentials saved under the two encrypted keys in LocalDataManager
 * prefill the fields in onCreate, and startHomeActivity writes to those same keys.
 */
package com.drarefen.atlantic.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.assistance.HelpActivity;
import com.drarefen.atlantic.activities.assistance.password.ForgotPasswordActivity;
import com.drarefen.atlantic.activities.migration.MigrationActivity;
import com.drarefen.atlantic.activities.onboard.OnBoardingStartActivity;
import com.drarefen.atlantic.managers.LoginManager;
import com.drarefen.atlantic.managers.QAEManager;
import com.drarefen.atlantic.middleware.manager.ASoapManager;
import com.drarefen.atlantic.middleware.model.MiddlewareError;
import com.drarefen.atlantic.middleware.request.MiddlewareRequest;
import com.drarefen.atlantic.models.Tutorial;
import com.drarefen.atlantic.views.YopmailTextWatcher;
import com.drarefen.epos.manager.CountryInformationManager;
import com.drarefen.epos.manager.InitManager;

import fr.drarefen.core.LocalDataManager;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

/**
 * LoginActivity
 *
 * Lets the user log in and sends the user to {@link MainActivity} or to the onboarding.
 */
public class LoginActivity extends DefaultActivity {


    /****************
     * Private View *
     ****************/

    /**
     * Assistance textView
     */
    private TextView mAssistanceTxt;

    /**
     * Login Button
     */
    private Button mConnectBtn;
    /**
     * Login TextInputLayout
     */
    private TextInputLayout mLoginInput;

    /**
     * Password TextInputLayout
     */
    private TextInputLayout mPasswordInput;

    /**
     * Login EditText
     */
    private EditText mLoginEditTxt;

    /**
     * Password editText
     */
    private EditText mPasswordEditTxt;

    /**
     * Info message textView
     */
    private TextView mErrorTxt;

    /**
     * progressBar
     */
    private ProgressBar mProgressBar;

    /**
     * LinearLayout keyboardLayout
     */
    private LinearLayout mKeyboardLayout;

    /**
     * space headerSpace
     */
    private Space mHeaderSpace;

    /**
     * forgotPasswordTxt
     */
    private TextView mForgotPasswordTxt;

    /**
     * headerTxt
     */
    private TextView mHeaderTxt;

    /***********************
     * Private Attributes *
     ***********************/

    private boolean isStartingActivity = false; // boolean to prevent from multiple-entries in startHomeActivity()

    /**********************************
     * Listener to know login results *
     **********************************/
    /**
     * Login listener that call {@link #startHomeActivity()} when user has logged
     */
    private LoginManager.LoginListener loginListener = new LoginManager.LoginListener() {
        @Override
        public void onLoginSuccess() {
            // Success has a single outcome; the isStartingActivity guard in startHomeActivity
            // absorbs any repeated or overlapping callbacks.
            startHomeActivity();
        }

        @Override
        public void onLoginError(MiddlewareError middlewareError, InitManager.InitError initError) {
            // An init error takes priority over a middleware error. The screen stays open with a
            // message, and the progress bar is swapped back for the connect button so the user can
            // retry.
            if (initError != null) {
                switch (initError) {
                    case errorBadCredentials:
                        // Bad credentials mark both inputs because the result cannot say which of
                        // the two fields was wrong.
                        mLoginInput.setError(getString(R.string.invalid_identifiers));
                        mPasswordInput.setError(getString(R.string.invalid_identifiers));
                        mErrorTxt.setText(getString(R.string.login_credentials_error));
                        break;
                    case errorServerDown:
                        mErrorTxt.setText(getString(R.string.login_server_error));
                        break;
                    case errorUserDisabled:
                        mErrorTxt.setText(getString(R.string.disabled_user));
                        break;
                    default:
                        // Any other init error is treated as a connectivity problem.
                        mErrorTxt.setText(getString(R.string.check_connectivity));
                        break;

                }
                // These four lines undo the visibility changes made in startLogin before the
                // request was sent.
                mProgressBar.setVisibility(View.GONE);
                mConnectBtn.setVisibility(View.VISIBLE);
                mAssistanceTxt.setVisibility(View.VISIBLE);
                mErrorTxt.setVisibility(View.VISIBLE);
            } else if (middlewareError != null && middlewareError.getGamFaultCode() == MiddlewareRequest.MIGRATION_ERROR_CODE) {
                // The migration fault code sends the user to the migration flow instead. finish()
                // removes this screen so Back does not return to it.
                startActivity(new Intent(LoginActivity.this, MigrationActivity.class));
                finish();
            } else {
                // An error with neither an init error nor the migration code still leads on to the
                // home flow.
                startHomeActivity();
            }
        }
    };

    /*****************
     * Overridden Fct
     ****************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // set layout and title
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call below, or those calls find
        // nothing.
        setContentView(R.layout.activity_login);

        // set API url
        Atlantic.setWebAPIUrl();
        // initialization of countryInformationManager
        CountryInformationManager.getInstance().initialize();

        // The toolbar becomes the action bar so that its up arrow reaches onOptionsItemSelected as
        // android.R.id.home.
        Toolbar myChildToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myChildToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // set views
        mKeyboardLayout = findViewById(R.id.login_keyboard_layout);
        mHeaderSpace = findViewById(R.id.header_space);
        mConnectBtn = findViewById(R.id.activity_login_connect_button);
        mLoginInput = findViewById(R.id.activity_login_input_layout_login);
        mPasswordInput = findViewById(R.id.activity_login_input_layout_password);
        mLoginEditTxt = findViewById(R.id.activity_login_input_login_editText);
        mPasswordEditTxt = findViewById(R.id.activity_login_input_password_editText);
        mErrorTxt = findViewById(R.id.activity_login_error_textView);
        mProgressBar = findViewById(R.id.activity_login_progress_bar);
        mAssistanceTxt = findViewById(R.id.login_difficulty_textView);
        mForgotPasswordTxt = findViewById(R.id.forgot_password_textView);
        mHeaderTxt = findViewById(R.id.login_header_textView);


        // set values
        String savedLogin = LocalDataManager.getInstance().getCrypte("lqdoqgggin");
        // The same encrypted keys are written by startHomeActivity after a login through the
        // middleware.
        String savedPassword = LocalDataManager.getInstance().getCrypte("paaasswxswokqrd");
        // Both values must be non-empty to count; if either is empty, both fields start blank.
        boolean hasSavedCredentials = !TextUtils.isEmpty(savedLogin) && !TextUtils.isEmpty(savedPassword);

        if (hasSavedCredentials) {
            // Hint animation is turned off before the text is set, so the floating hints jump
            // straight to their raised position instead of animating over prefilled text.
            mLoginInput.setHintAnimationEnabled(false);
            mPasswordInput.setHintAnimationEnabled(false);
        }

        mLoginEditTxt.setText(hasSavedCredentials ? savedLogin : "");
        mPasswordEditTxt.setText(hasSavedCredentials ? savedPassword : "");

        // set listener
        // call when the user validates the password
        mPasswordEditTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME "done" action starts a login. Returning false still lets the system
                // apply its default handling of the action.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    startLogin();
                }
                return false;
            }

        });

        // call when the user click on the login button
        mConnectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLogin();
            }
        });
        // call when the user clicks on the login assistance text
        SpannableString resendCodeSpannable = new SpannableString(mAssistanceTxt.getText());
        // The span covers the whole text (start 0 to full length), so the entire assistance label
        // is drawn underlined like a link.
        resendCodeSpannable.setSpan(new UnderlineSpan(), 0, mAssistanceTxt.getText().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        mAssistanceTxt.setText(resendCodeSpannable);
        mAssistanceTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, HelpActivity.class));
            }
        });
        // call when user forgets password
        SpannableString forgotPasswordSpan = new SpannableString(mForgotPasswordTxt.getText());
        // The forgot-password label gets the same whole-text underline as the assistance label.
        forgotPasswordSpan.setSpan(new UnderlineSpan(), 0, mForgotPasswordTxt.getText().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        mForgotPasswordTxt.setText(forgotPasswordSpan);
        mForgotPasswordTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
            }
        });
        // This listener runs on every layout pass of the window and infers whether the soft
        // keyboard is open from how much of the screen is hidden.
        mKeyboardLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                // The visible display frame shrinks when the keyboard is open, so r.bottom moves
                // up.
                mKeyboardLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = mKeyboardLayout.getRootView().getHeight();
                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - r.bottom;
                // Example: with a 2000 px root view and r.bottom at 1200, keypadHeight is 800,
                // which exceeds 300 (15 %), so the keyboard counts as open. A 100 px gap, such as
                // a navigation bar, stays under the threshold.
                if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                    // keyboard is opened
                    mHeaderSpace.setVisibility(Atlantic.isTablet() ? View.INVISIBLE : View.GONE);
                    mAssistanceTxt.setVisibility(Atlantic.isTablet() ? View.VISIBLE : View.INVISIBLE);
                    mHeaderTxt.setVisibility(Atlantic.isTablet() ? View.INVISIBLE : View.GONE);
                } else {
                    // keyboard is closed
                    mHeaderSpace.setVisibility(View.VISIBLE);
                    mAssistanceTxt.setVisibility(View.VISIBLE);
                    // Closing the keyboard restores all three views, whatever state they were left
                    // in.
                    mHeaderTxt.setVisibility(View.VISIBLE);
                }
            }
        });

        // Outside production only, a YopmailTextWatcher is attached to the login field and given
        // both fields, each paired with a flag (false for login, true for password).
        if (!Atlantic.isProd()) {
            List<Pair<EditText, Boolean>> emailEditTextPasswordTextPair = new ArrayList<>();
            emailEditTextPasswordTextPair.add(new Pair<>(mLoginEditTxt, false));
            emailEditTextPasswordTextPair.add(new Pair<>(mPasswordEditTxt, true));
            mLoginEditTxt.addTextChangedListener(new YopmailTextWatcher(emailEditTextPasswordTextPair));
        }
    }

    /*******************
     * Private Methods *
     *******************/

    /**
     * Starts login process if the fields have no error
     */
    private void startLogin() {
        // hasErrors also writes any error messages into the views, so it is called for that effect
        // even when the form is invalid.
        if (!hasErrors()) {
            mAssistanceTxt.setVisibility(View.GONE);
            mErrorTxt.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);

            // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift
            // while the progress bar shows.
            mConnectBtn.setVisibility(View.INVISIBLE);

            // Both values are trimmed before they are sent, so surrounding spaces never reach
            // LoginManager.
            String login = mLoginEditTxt.getText().toString().trim();
            String password = mPasswordEditTxt.getText().toString().trim();

            Atlantic.hideKeyBoard(this, mLoginEditTxt);
            Atlantic.hideKeyBoard(this, mPasswordEditTxt);
            // The listener is passed here as well as registered in onStart. The result comes back
            // asynchronously through loginListener.
            LoginManager.getInstance().startLogin(getApplicationContext(), login, password, loginListener);
        }
    }

    /**
     * Check if the login has error(s).
     *
     * @return Return if there is/are error(s)
     */
    private boolean hasErrors() {
        // The two field checks both run, without returning early, so that both inputs can show
        // their errors at the same time.
        boolean hasError = false;

        // The connectivity check returns at once and skips the field checks, so old field errors
        // stay as they were.
        if (!hasInternetConnection()) {
            mErrorTxt.setVisibility(View.VISIBLE);
            mErrorTxt.setText(getString(R.string.no_connection));
            return true;
        }
        if (mLoginEditTxt.getText().toString().trim().isEmpty()) {
            mLoginInput.setError(getString(R.string.field_is_empty));
            mErrorTxt.setVisibility(View.VISIBLE);
            mErrorTxt.setText(getString(R.string.has_error_msg));
            hasError = true;
        } else {
            // Clearing the error on a valid field removes a message left from a previous attempt.
            mLoginInput.setError(null);
        }
        if (mPasswordEditTxt.getText().toString().trim().isEmpty()) {
            mPasswordInput.setError(getString(R.string.field_is_empty));
            mErrorTxt.setText(getString(R.string.has_error_msg));
            hasError = true;
        } else {
            mPasswordInput.setError(null);
        }
        return hasError;
    }

    /**
     * Indicates if mobile has an internet connection
     *
     * @return {true} if there is an internet connection, {false} otherwise
     */
    private boolean hasInternetConnection() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo can return null when no network is active, which counts as no
        // connection here.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }

    /********************
     * Activity Methods *
     ********************/

    /**
     * Registers {@link #loginListener} to {@link LoginManager}
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Because the listener is registered only between onStart and onStop, login results are
        // delivered to this activity only while it is visible.
        LoginManager.getInstance().register(loginListener);
    }

    /**
     * Unregisters the listener from {@link LoginManager}
     */
    @Override
    protected void onStop() {
        super.onStop();
        LoginManager.getInstance().unregister();
    }

    /**
     * Saves the credentials if middleware is enabled, clears QAEManager
     * and starts {@link MainActivity} or the onboarding
     */
    private void startHomeActivity() {

        // Callbacks from onLoginSuccess and the fallback branch of onLoginError can both arrive.
        // Only the first passes this guard, so one home screen is started.
        if (isStartingActivity) return; // in case where multiple new-entries occur, we pin one of them

        isStartingActivity = true; // startHome() called one time only

        // Credentials are saved only when the middleware is enabled. Note that the login is saved
        // untrimmed while the password is trimmed.
        if (ASoapManager.getInstance().isMiddlewareEnabled()) {
            LocalDataManager.getInstance().saveCrypte("lqdoqgggin", mLoginEditTxt.getText().toString());
            LocalDataManager.getInstance().saveCrypte("paaasswxswokqrd", mPasswordEditTxt.getText().toString().trim());
        }

        // clear QAE
        QAEManager.getInstance().clear();

        // A null value means the flag was never stored, and that case routes to the onboarding
        // instead of MainActivity.
        String isFirstLaunch = LocalDataManager.getInstance().getCrypte("isFirstLaunch");
        Intent intent = new Intent(this, isFirstLaunch != null ? MainActivity.class : OnBoardingStartActivity.class);

        if (isFirstLaunch == null) {
            // On a first launch the onboarding receives the HOME and CONSUMPTION tutorials, in
            // that order, under the "tutorials" extra.
            ArrayList<Tutorial> tutorials = new ArrayList<>();
            tutorials.add(Tutorial.HOME);
            tutorials.add(Tutorial.CONSUMPTION);
            intent.putParcelableArrayListExtra("tutorials", tutorials);
        }
        startActivity(intent);
        // forceFinish is called right after startActivity so this screen leaves the back stack.
        forceFinish();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Up navigation opens EntryActivity with a fade transition. Any item returns true, so
        // every menu selection counts as handled here.
        if (item.getItemId() == android.R.id.home) {
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            startActivity(new Intent(this, EntryActivity.class));
        }
        return true;
    }
}
