/*
 * Opens a support email chooser and validates an email input field. The email is addressed to the
 * flavor's support address, and its body is a formatted string with the current gateway id under
 * the "number" key.
 */
package com.drarefen.atlantic.helpers;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import com.google.android.material.textfield.TextInputLayout;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.utils.EmailValidator;
import com.drarefen.atlantic.utils.StringUtils;
import com.drarefen.epos.manager.GatewayManager;
import com.drarefen.epos.models.Gateway;

import java.util.Collections;

public class EmailHelper {

    public static void startEmailIntent(final DefaultActivity activity) {

        if (activity == null) {
            return;
        }

        Gateway gateway = GatewayManager.getInstance().getCurrentGateWay();

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{FlavorHelper.getSupportEmail(activity)});
        // Without a current gateway the id is left empty rather than failing.
        String emailBodyParam = gateway != null ? gateway.getGateWayId() : "";

        String emailBody = StringUtils.formatString(R.string.support_assist_email_body, Collections.singletonList(new Pair<String, String>("number", emailBodyParam)));

        emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
        activity.forceStartActivity(Intent.createChooser(emailIntent, "Send mail..."));
    }

    /**
     * Returns true when there is an error. After trimming, an empty or malformed address shows the
     * matching message and focuses the field, while a valid one clears any previous error.
     */
    public static boolean hasEmailInputErrors(TextInputLayout emailInput) {

        boolean hasError = true;
        String email = emailInput.getEditText().getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            emailInput.setError(emailInput.getContext().getString(R.string.field_is_empty));
            emailInput.getEditText().requestFocus();
        } else if (!EmailValidator.isValid(email)) {
            emailInput.setError(emailInput.getContext().getString(R.string.email_invalid));
            emailInput.getEditText().requestFocus();
        } else {
            emailInput.setError(null);
            hasError = false;
        }

        return hasError;
    }
}
