/*
 * Changes the signed-in account's email address, then forces the user to sign in again. A click
 * first runs local checks, then sends the current account email, the gateway id and the new email
 * to AccountSoapManager. On success, polling stops, two stored keys are removed, and a dialog that
 * cannot be cancelled sends the user to EntryActivity. On error, the middleware error is shown in
 * a snackbar. mProgressDialog is shared between the call site and both callbacks.
 */
package com.drarefen.atlantic.fragments.settings.profile;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.activities.EntryActivity;
import com.drarefen.atlantic.activities.MainActivity;
import com.drarefen.atlantic.fragments.DefaultFragment;
import com.drarefen.atlantic.helpers.SnackBarHelper;
import com.drarefen.atlantic.managers.ATAccountManager;
import com.drarefen.atlantic.middleware.SoapCallback;
import com.drarefen.atlantic.middleware.manager.AccountSoapManager;
import com.drarefen.atlantic.middleware.model.AtlanticAccount;
import com.drarefen.atlantic.middleware.model.MiddlewareError;
import com.drarefen.atlantic.utils.EmailValidator;
import com.drarefen.atlantic.utils.StringUtils;
import com.drarefen.atlantic.views.EmailTextWatcher;
import com.drarefen.epos.manager.GatewayManager;
import com.drarefen.epos.manager.PollManager;
import com.drarefen.epos.models.Gateway;

import fr.drarefen.core.LocalDataManager;

import java.util.Collections;

public class EditEmailFragment extends DefaultFragment
{
    private Button mValidateBtn;
    private TextInputLayout mEmailInput;
    private TextInputEditText mEmailEditTxt;
    /**
     * Created only when an update actually starts. The callbacks dismiss it, which is why they
     * check for null.
     */
    private Dialog mProgressDialog;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_edit_email, container, false);
        initHeader(view, Atlantic.APP_RESOURCES.getString(R.string.edit_email_address));
        mEmailInput = (TextInputLayout) view.findViewById(R.id.edit_email_input);
        mEmailEditTxt = (TextInputEditText) view.findViewById(R.id.edit_email_editText);
        mValidateBtn = (Button) view.findViewById(R.id.edit_email_button);
        return view;
    }

    @Override
    public void onActivityCreated( @Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Attached in onActivityCreated because the views only exist after onCreateView.
        mEmailEditTxt.addTextChangedListener(new EmailTextWatcher(mEmailEditTxt));
        mValidateBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Local validation must pass before any network request is made.
                if (hasErrors())
                    return;
                startUpdateEmail();
            }
        });
    }

    // Check if the informations entered are valid
    private boolean hasErrors()
    {
        // The checks run in order, and only the first failing one sets an error and focus. Empty
        // input therefore reports field_is_empty rather than email_invalid. Valid input clears any
        // earlier error.
        boolean hasError = false;
        if (mEmailEditTxt.getText().toString().trim().isEmpty())
        {
            hasError = true;
            mEmailInput.setError(getString(R.string.field_is_empty));
            mEmailEditTxt.requestFocus();
        }
        else if (!EmailValidator.isValid(mEmailEditTxt.getText().toString().trim()))
        {
            hasError = true;
            mEmailInput.setError(getString(R.string.email_invalid));
            mEmailEditTxt.requestFocus();
        } else
            mEmailInput.setError(null);
        return hasError;
    }

    // Update email of the logged user
    private void startUpdateEmail()
    {
        final Gateway gateway = GatewayManager.getInstance().getCurrentGateWay();
        final AtlanticAccount atlanticAccount = ATAccountManager.INSTANCE.getAccount();
        // If either the gateway or the account is missing, the click does nothing, with no dialog
        // and no message.
        if (gateway != null && atlanticAccount != null)
        {
            mProgressDialog = Atlantic.getLoadingScreen(requireContext(), "");
            mProgressDialog.show();
            // Trimmed in the same way as in hasErrors, so the validated text is the text that gets
            // sent.
            final String newEmail = mEmailEditTxt.getText().toString().trim();
            // The first argument is the current address taken from the account, not the text the
            // user typed.
            AccountSoapManager.Companion.getInstance().startUpdateAccountEmail(atlanticAccount.getEmail(), gateway.getGateWayId(), newEmail, new SoapCallback<String>()
            {
                // Success
                @Override
                public void onSuccess(String oldEmail)
                {
                    // Polling is stopped before the finishing check, so it stops even when the
                    // activity is closing.
                    PollManager.getInstance().stopPolling();
                    // This static flag is also set before the finishing check. When the activity
                    // is finishing, the method returns before the dialog is dismissed and before
                    // the keys are removed.
                    MainActivity.ignoreLogout = true;
                    // If activity is finishing then cancel
                    if ((getActivity() != null) && (getActivity().isFinishing()))
                        return;
                    // Dismiss dialog
                    if (mProgressDialog != null)
                        mProgressDialog.dismiss();
                    // Erase login and password
                    LocalDataManager.Companion.getInstance().removeKey("lqdoqgggin");
                    // EditPasswordFragment writes this same key after a password change, so both
                    // screens use it.
                    LocalDataManager.Companion.getInstance().removeKey("paaasswxswokqrd");
                    // Show an alert dialog to inform user that the email address has been updated
                    final String message = StringUtils.formatString(R.string.edit_email_address_confirm, Collections.singletonList(Pair.create("email", newEmail)));
                    // The activity may have detached during the request. Without this check the
                    // dialog builder would receive null.
                    if (getActivity() == null)
                        return;
                    // Because the dialog cannot be cancelled, OK is the only way out. Its handler
                    // starts EntryActivity and then force-finishes the current activity.
                    new AlertDialog.Builder(getActivity())
                            .setCancelable(false)
                            .setTitle(R.string.email_address_updated)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                            {
                                // Force disconnection when user clicks on OK button
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                    getActivity().startActivity(new Intent(getActivity(), EntryActivity.class));
                                    ((DefaultActivity)getActivity()).forceFinish();
                                }
                            })
                            .show();
                }

                // Error
                @Override
                public void onError(MiddlewareError error)
                {
                    // The progress dialog is dismissed so the user can correct the address and try
                    // again.
                    if (mProgressDialog != null)
                        mProgressDialog.dismiss();
                    // The snackbar is anchored on the validate button, and the middleware error is
                    // passed to the helper unchanged.
                    SnackBarHelper.showErrorSnackBar(mValidateBtn, error);
                }
            });
        }
    }

    /**
     * Always true for this screen.
     */
    @Override
    public boolean isClosable()
    {
        return true;
    }
}
