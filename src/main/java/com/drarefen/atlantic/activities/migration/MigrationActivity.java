/*
 * Lets the current end user migrate their account after confirming an email address. onCreate
 * prefills the email from the EndUser, and a watcher shows the confirmation field only while the
 * typed email differs from that initial value. On validate, hasErrors checks the fields. The click
 * handler then builds an AccountV1 from the user, location and root place, looks up cities for the
 * postal code, copies the first city's GPS coordinate and calls the migration service. Success
 * opens CreateAccountSuccessActivity and finishes this screen. Each failure goes through
 * showError.
 */
package com.drarefen.atlantic.activities.migration;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.activities.createaccount.CreateAccountSuccessActivity;
import com.drarefen.atlantic.helpers.ErrorHelper;
import com.drarefen.atlantic.helpers.FlavorHelper;
import com.drarefen.atlantic.helpers.SnackBarHelper;
import com.drarefen.atlantic.middleware.SoapCallback;
import com.drarefen.atlantic.middleware.manager.AccountSoapManager;
import com.drarefen.atlantic.middleware.manager.country.CountrySoapManager;
import com.drarefen.atlantic.middleware.model.AccountV1;
import com.drarefen.atlantic.middleware.model.MiddlewareError;
import com.drarefen.atlantic.middleware.model.country.GAMCity;
import com.drarefen.atlantic.middleware.model.enums.HouseType;
import com.drarefen.atlantic.middleware.model.enums.HouseYear;
import com.drarefen.atlantic.middleware.model.output.GetCitiesByPostalCodeOutput;
import com.drarefen.atlantic.utils.EmailValidator;
import com.drarefen.epos.manager.AccountManager;
import com.drarefen.epos.manager.CountryInformationManager;
import com.drarefen.epos.manager.EPPlaceManager;
import com.drarefen.epos.manager.EPSetupManager;
import com.drarefen.epos.manager.GatewayManager;
import com.drarefen.epos.models.Country;
import com.drarefen.epos.models.EndUser;
import com.drarefen.epos.models.Gateway;
import com.drarefen.epos.models.Place;
import com.drarefen.epos.models.UserLocation;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MigrationActivity extends DefaultActivity {

    private TextInputLayout mEmailInput;
    private TextInputEditText mEmailEditTxt;
    private TextInputLayout mConfirmEmailInput;
    private TextInputEditText mConfirmEmailEditTxt;
    private Button mValidateBtn;
    private ProgressBar mProgressBar;
    /**
     * Holds the EndUser's email as read in onCreate and stays null when there is no EndUser. The
     * watcher and hasErrors both compare against it to decide whether confirmation is needed.
     */
    private String initialEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_migration);
        initToolbar(getString(R.string.account_migration));

        mEmailInput = (TextInputLayout) findViewById(R.id.migration_email_input);
        mEmailEditTxt = (TextInputEditText) findViewById(R.id.migration_email_editText);
        mConfirmEmailInput = (TextInputLayout) findViewById(R.id.migration_confirm_email_input);
        mConfirmEmailEditTxt = (TextInputEditText) findViewById(R.id.migration_confirm_email_editText);
        mValidateBtn = (Button) findViewById(R.id.migration_validate_button);
        mProgressBar = (ProgressBar) findViewById(R.id.migration_validate_progressBar);

        EndUser endUser = AccountManager.getInstance().getEndUser();

        if (endUser != null) {
            initialEmail = endUser.getEmail();
        }

        // The cursor moves to the end of the prefilled text. The watcher is added after setText,
        // so the prefill does not run it, and the confirm field keeps its layout visibility until
        // the first edit.
        mEmailEditTxt.setText(initialEmail);
        mEmailEditTxt.setSelection(mEmailEditTxt.getText().length());
        mEmailEditTxt.addTextChangedListener(emailTextWatcher);
        mValidateBtn.setOnClickListener(onValidateClickListener);
    }

    private TextWatcher emailTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // The comparison trims and ignores case, so adding spaces or changing letter case
            // alone keeps the field hidden. When initialEmail is null, equalsIgnoreCase is false
            // and the field shows.
            mConfirmEmailInput.setVisibility(charSequence.toString().trim().equalsIgnoreCase(initialEmail)
                    ? View.GONE
                    : View.VISIBLE);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    private View.OnClickListener onValidateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A failed validation leaves the button and spinner untouched. Only after it passes is
            // the button swapped for the progress bar.
            if (hasErrors()) return;
            mProgressBar.setVisibility(View.VISIBLE);
            mValidateBtn.setVisibility(View.INVISIBLE);
            Atlantic.hideKeyBoard(MigrationActivity.this, mConfirmEmailEditTxt);
            EndUser endUser = AccountManager.getInstance().getEndUser();
            final Gateway currentGateway = GatewayManager.getInstance().getCurrentGateWay();
            UserLocation location = EPSetupManager.getInstance().getCurrentUserLocation();
            Place rootPlace = EPPlaceManager.getInstance().getRootPlace();
            HouseType houseType;
            HouseYear houseYear;

            // Only the user, location and gateway are required, and the root place may be null.
            // showError puts the button back.
            if (endUser == null || location == null || currentGateway == null) {
                showError(getString(R.string.error));
                return;
            }
            // A null root place or type maps to the empty string, so the switch never sees null.
            // For example, place type 201 gives Appartment, and anything other than 200 or 201
            // gives Other.
            switch (rootPlace != null && rootPlace.getPlaceType() != null ? rootPlace.getPlaceType() : "") {
                case "200":
                    houseType = HouseType.House;
                    break;
                case "201":
                    houseType = HouseType.Appartment;
                    break;
                default:
                    houseType = HouseType.Other;
                    break;
            }

            // Undefined stays when there is no root place, no metadata, or metadata that is not
            // valid JSON. Otherwise build_date is converted by HouseYear.fromOverkizKey.
            houseYear = HouseYear.Undefined;
            if (rootPlace != null && rootPlace.getMetadata() != null) {
                try {
                    houseYear = HouseYear.fromOverkizKey(new JSONObject(rootPlace.getMetadata()).optString("build_date"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The trimmed field text is sent, not initialEmail, so a changed address is what gets
            // migrated and passed on.
            final String email = mEmailEditTxt.getText().toString().trim();
            final AccountV1 accountV1 = new AccountV1(
                    endUser.getAllowUseOfEmailForCommercialPurpose(),
                    FlavorHelper.getBrand().toString(),
                    location.getCity(),
                    location.getCountry(),
                    email,
                    houseType.toString(),
                    houseYear.toString(),
                    Locale.getDefault().toString(),
                    endUser.getUserId(),
                    location.getPostalCode(),
                    location.getTimeZone()
            );

            // The location's country string is resolved to get the ISO code that the postal code
            // lookup needs.
            final Country country = CountryInformationManager.getInstance().getCountryFromString(location.getCountry());

            CountrySoapManager.Companion.getInstance().startGetCitiesByPostalCode(country.getIsoCode(), location.getPostalCode(), new SoapCallback<GetCitiesByPostalCodeOutput>() {
                @Override
                public void onSuccess(GetCitiesByPostalCodeOutput data) {
                    // Migration runs only when the lookup returns at least one city. The first
                    // city's coordinate is set on the AccountV1 before sending, together with the
                    // ID of the gateway read at click time.
                    if (data != null) {
                        List<GAMCity> cities = data.getCities();
                        if (!cities.isEmpty()) {
                            GAMCity gamCity = cities.get(0);
                            accountV1.setGpsCoordinate(gamCity.getGpsCoordinate());
                            AccountSoapManager.Companion.getInstance().startMigrateAccount(accountV1, currentGateway.getGateWayId(), new SoapCallback<String>() {
                                @Override
                                public void onSuccess(String data) {
                                    Intent intent = new Intent(MigrationActivity.this, CreateAccountSuccessActivity.class);
                                    // This is the same key as
                                    // CreateAccountSuccessActivity.INTENT_IS_MIGRATION, so the
                                    // success screen picks the migration title. The email extra
                                    // carries the migrated address forward.
                                    intent.putExtra("isMigration", true);
                                    intent.putExtra("email", email);
                                    startActivity(intent);
                                    // Finishing removes the form from the back stack, so pressing
                                    // back does not return to it.
                                    finish();
                                }

                                @Override
                                public void onError(MiddlewareError error) {
                                    MigrationActivity.this.showError(ErrorHelper.getErrorMessage(MigrationActivity.this, error));
                                }
                            });
                            // The return skips the generic error below. A null result or an empty
                            // city list falls through to that error.
                            return;
                        }
                    }
                    MigrationActivity.this.showError(MigrationActivity.this.getString(R.string.error));
                }

                @Override
                public void onError(MiddlewareError error) {
                    // Lookup failures show a generic message, while migration failures above get
                    // their message from ErrorHelper.
                    MigrationActivity.this.showError(MigrationActivity.this.getString(R.string.error));
                }
            });
        }
    };

    /**
     * Returns true when any check fails, setting or clearing errors as it goes. No check
     * short-circuits, so each field shows its current error at once, and focus ends on the last
     * failing field checked.
     */
    private boolean hasErrors() {
        boolean result = false;
        String email = mEmailEditTxt.getText().toString().trim();
        String confirmEmail = mConfirmEmailEditTxt.getText().toString().trim();

        boolean useNewEmail = !email.equalsIgnoreCase(initialEmail);

        if (email.isEmpty()) {
            mEmailInput.setError(getString(R.string.field_is_empty));
            mEmailEditTxt.requestFocus();
            result = true;
        } else {
            if (!EmailValidator.isValid(email)) {
                mEmailInput.setError(getString(R.string.email_invalid));
                mEmailEditTxt.requestFocus();
                result = true;
            } else {
                mEmailInput.setError(null);
            }
        }

        // The confirmation is checked only when the email differs from initialEmail, ignoring
        // case. For an unchanged address its content is ignored even if the field is visible.
        if (useNewEmail) {
            if (confirmEmail.isEmpty()) {
                mConfirmEmailEditTxt.setError(getString(R.string.field_is_empty));
                mConfirmEmailEditTxt.requestFocus();
                result = true;
            } else {
                if (!EmailValidator.isValid(confirmEmail)) {
                    mConfirmEmailInput.setError(getString(R.string.email_invalid));
                    mConfirmEmailEditTxt.requestFocus();
                    result = true;
                } else {
                    mConfirmEmailInput.setError(null);
                }
            }
        }

        // The match runs only when both fields are filled and a new email is used. It is
        // case-sensitive, unlike useNewEmail. A mismatch puts the same message on both fields.
        if (!email.isEmpty() && useNewEmail && !confirmEmail.isEmpty()) {
            if (!confirmEmail.equals(email)) {
                String error = getString(R.string.emails_dont_match);
                mConfirmEmailInput.setError(error);
                mEmailInput.setError(error);
                result = true;
            } else {
                mConfirmEmailInput.setError(null);
                mEmailInput.setError(null);
            }
        }

        return result;
    }

    /**
     * Posts to the UI thread so the SOAP callbacks can call it directly. It brings back the
     * button, hides the spinner and shows the message through SnackBarHelper with the button as
     * its view.
     */
    private void showError(final String error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mValidateBtn.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.INVISIBLE);
                SnackBarHelper.getSimpleSnackBar(error).setView(mValidateBtn).show();
            }
        });
    }

    /**
     * Empty override, so initPolling does nothing here.
     */
    @Override
    protected void initPolling() {

    }
}
