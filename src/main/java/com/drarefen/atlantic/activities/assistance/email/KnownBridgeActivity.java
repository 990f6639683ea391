/*
 * Lets the user enter or correct the email address tied to a gateway, then asks the middleware
 * account manager to update it. The gateway id and current user id come from the launching intent,
 * and the user id also pre-fills the field. A tap on the button first validates the text through
 * hasErrors, then calls startUpdateMail. While the request runs, a spinner replaces the button. On
 * success the flow moves on to EmailSentActivity and this screen closes; on failure the button
 * comes back and an error snackbar is shown.
 */
package com.drarefen.atlantic.activities.assistance.email;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.helpers.SnackBarHelper;
import com.drarefen.atlantic.middleware.SoapCallback;
import com.drarefen.atlantic.middleware.manager.AccountSoapManager;
import com.drarefen.atlantic.middleware.model.MiddlewareError;
import com.drarefen.atlantic.utils.EmailValidator;

public class KnownBridgeActivity extends DefaultActivity {

    private TextInputEditText mEmailEditTxt;

    private TextInputLayout mEmailInput;

    private ProgressBar mProgressBar;

    private Button mValidateBtn;

    /**
     * Both fields come from the intent extras and stay null when the intent has none.
     */
    private String mGatewayId;
    private String mUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_known_bridge);
        initToolbar(getString(R.string.migration_email_not_received));

        if (getIntent().getExtras() != null) {
            mGatewayId = getIntent().getStringExtra("bridgeNumber");
            mUserId = getIntent().getStringExtra("userId");
        }

        mProgressBar = findViewById(R.id.progress_bar);

        mEmailInput = findViewById(R.id.migration_dialog_email_input);

        mEmailEditTxt = findViewById(R.id.migration_dialog_email_editText);

        // The cursor is placed after the last character so the user can edit the pre-filled
        // address directly.
        if (mUserId != null) {
            mEmailEditTxt.setText(mUserId);
            mEmailEditTxt.setSelection(mUserId.length());
        }

        mValidateBtn = findViewById(R.id.yes_button);

        mValidateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasErrors()) {
                    return;
                }
                // Validation trims the text, and the trimmed text is sent.
                KnownBridgeActivity.this.startUpdateMail(mEmailEditTxt.getText().toString().trim());
            }
        });
    }

    /**
     * Runs its checks in order: empty text first, then email format on the trimmed text. On the
     * first failure it shows that message and focuses the field, and on success it clears any old
     * error. It returns true when the text must not be sent.
     */
    private boolean hasErrors() {
        boolean hasError;
        if (TextUtils.isEmpty(mEmailEditTxt.getText())) {
            mEmailInput.setError(getString(R.string.field_is_empty));
            mEmailEditTxt.requestFocus();
            hasError = true;
        } else if (!EmailValidator.isValid(mEmailEditTxt.getText().toString().trim())) {
            mEmailInput.setError(getString(R.string.email_invalid));
            mEmailEditTxt.requestFocus();
            hasError = true;
        } else {
            mEmailInput.setError(null);
            hasError = false;
        }
        return hasError;
    }

    private void startUpdateMail(final String email) {
        // Without a gateway id nothing is sent and the user gets no feedback.
        if (mGatewayId == null) {
            return;
        }

        // Hiding the button while the call runs means the request cannot be started twice.
        mProgressBar.setVisibility(View.VISIBLE);
        mValidateBtn.setVisibility(View.INVISIBLE);
        // The old user id and the new email go to the server as separate values.
        AccountSoapManager.Companion.getInstance().startUpdateAccountEmail(mUserId, mGatewayId, email,
                new SoapCallback<String>() {
                    @Override
                    public void onSuccess(String o) {
                        final Intent intent = new Intent(KnownBridgeActivity.this, EmailSentActivity.class);
                        // The new email is passed on under the "userId" key, the same key this
                        // screen reads its own user id from.
                        intent.putExtra("userId", email);
                        startActivity(intent);
                        KnownBridgeActivity.this.finish();
                    }

                    @Override
                    public void onError(MiddlewareError error) {
                        // Undoes the loading state so the user can fix the address and try again.
                        mProgressBar.setVisibility(View.INVISIBLE);
                        mValidateBtn.setVisibility(View.VISIBLE);
                        SnackBarHelper.showErrorSnackBar(mValidateBtn, error);
                    }
                });
    }
}
