/*
 * Turns error keys and middleware errors into user-facing text and validates the bridge PIN field.
 * getErrorMessage feeds onAccountError, which shows a blocking dialog that closes the activity.
 */
package com.drarefen.atlantic.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputLayout;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.middleware.model.MiddlewareError;

import java.util.Locale;

public class ErrorHelper {

    /**
     * The key is lowercased in the root locale and looked up as a string resource. An unknown
     * key resolves to id 0, getString throws, and an empty string is returned. A null context or
     * key also gives an empty string.
     */
    public static String getErrorFromKey(Context context, String key) {
        String result = "";
        if (context != null && key != null) {
            Resources resources = context.getResources();
            int id = resources.getIdentifier(key.toLowerCase(Locale.ROOT), "string", context.getPackageName());
            try {
                result = context.getString(id);
            } catch (Exception e) {
                //do nothing
            }
        }

        return result;
    }

    /**
     * Returns true when the PIN is invalid. It must be exactly 14 characters, the length of three
     * groups of four joined by two dashes, and numeric once the dashes are removed. b decides
     * whether an error message is shown; when it is false, the field's previous error stays as it
     * was, and b must not be null when the check fails.
     */
    public static boolean hasBridgeInputError(final Context context, final @NonNull TextInputLayout bridgeInput, Boolean b) {

        boolean hasError = true;

        if (bridgeInput.getEditText().getText().length() != 14 || !GatewayHelper.isBridgePinNumeric(bridgeInput.getEditText())) {
            if (b) {
                bridgeInput.setError(context.getString(R.string.bridge_must_contains_numbers));
                bridgeInput.requestFocus();
            }
        } else {
            bridgeInput.setError(null);
            hasError = false;
        }

        return hasError;
    }

    public static void onAccountError(final DefaultActivity activity, final MiddlewareError error) {

        if (activity == null) {
            return;
        }

        // OK dismisses the dialog and then force-finishes the activity, so the screen cannot be
        // used after an account error.
        String message = getErrorMessage(activity, error);
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle(R.string.error)
                .setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    activity.forceFinish();
                }).show();

    }

    public static String getErrorMessage(Context context, MiddlewareError error) {

        String errorText;
        // A null error or an empty message falls back to the generic error string.
        if (error != null && !TextUtils.isEmpty(error.getErrorMessage())) {
            errorText = error.getErrorMessage();
        } else {
            errorText = context.getString(R.string.error);
        }

        return errorText;
    }
}
