/*
 * Changes the account's main password in two remote steps. When the button is clicked, local
 * checks run first. AccountManager then scores the new password for the loaded end user. If the
 * score is non-negative, it updates the password using the old and new values. Success saves the
 * new password encrypted under a local key, shows a snackbar, and finishes the activity two
 * seconds later. A negative score lists the returned messages on the new-password field, and a
 * failed check shows a generic error. mEndUser must be loaded in onActivityCreated before any
 * click can go ahead.
 */
package com.drarefen.atlantic.fragments.settings.profile;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.fragments.DefaultFragment;
import com.drarefen.atlantic.helpers.ErrorHelper;
import com.drarefen.atlantic.helpers.SnackBarHelper;
import com.drarefen.atlantic.utils.StringUtils;
import com.drarefen.atlantic.views.YopmailTextWatcher;
import com.drarefen.epos.listeners.AccountCheckPasswordListener;
import com.drarefen.epos.listeners.AccountMainPasswordUpdateListener;
import com.drarefen.epos.manager.AccountManager;
import com.drarefen.epos.models.CheckPasswordResult;
import com.drarefen.epos.models.EndUser;

import fr.drarefen.core.LocalDataManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EditPasswordFragment extends DefaultFragment
{
    private Button mValidateButton;
    private TextInputLayout mLayoutOldPassword, mLayoutNewPassword, mLayoutPasswordConfirmation;
    private EditText mPasswordConfirmation, mNewPassword, mOldPassword;
    /**
     * Loaded in onActivityCreated. While it is null, clicks return silently without showing an
     * error.
     */
    private EndUser mEndUser;

    /**
     * Held in a field and attached in onCreateView. One loading dialog per click is shared by
     * every callback below.
     */
    private View.OnClickListener mValidateButtonListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // hasErrors runs first, so field errors still appear even while mEndUser is null.
            if (hasErrors() || mEndUser == null)
                return;
            final Dialog dialog = Atlantic.getLoadingScreen(requireContext(), ""); // On affiche le dialog progress
            Atlantic.hideKeyBoard(requireContext(), mPasswordConfirmation);
            // Both values are captured before the async calls and sent as typed, untrimmed.
            // hasErrors, by contrast, compares trimmed text.
            final String newPassword = mNewPassword.getText().toString();
            final String oldPassword = mOldPassword.getText().toString();
            dialog.show();
            // Field errors from an earlier attempt are cleared only here, after validation passes.
            // hasErrors never clears them itself.
            mLayoutNewPassword.setError(null);
            mLayoutOldPassword.setError(null);
            mLayoutPasswordConfirmation.setError(null);
            // Only the new password is scored. The old password is checked only by the update
            // call.
            AccountManager.getInstance().startCheckPassword(mEndUser.getUserId(), newPassword, new AccountCheckPasswordListener()
            {
                @Override
                public void onCheckPasswordSucceeded(final CheckPasswordResult pCheckPasswordResult)
                {
                    // Without an activity, the callback returns and leaves the dialog showing.
                    if (getActivity() == null)
                        return;
                    // Any score of zero or more goes on to the update. For example, 0 proceeds,
                    // while -1 builds the message list instead.
                    if (pCheckPasswordResult.getScore() >= 0)
                    {
                        AccountManager.getInstance().startUpdateMainAccountPassword(oldPassword, newPassword, new AccountMainPasswordUpdateListener()
                        {
                            @Override
                            public void onAccountMainPasswordUpdate(boolean pIsUpdated)
                            {
                                // This callback dismisses the dialog directly, unlike the other
                                // branches, which post their work to the UI thread.
                                dialog.dismiss();
                                if (pIsUpdated)
                                {
                                    // This is the same key that EditEmailFragment removes after an
                                    // email change.
                                    LocalDataManager.Companion.getInstance().saveCrypte("paaasswxswokqrd", newPassword);
                                    SnackBarHelper.getSimpleSnackBar(Atlantic.APP_RESOURCES.getString(R.string.update_password_success)).setView(mValidateButton).show();
                                    // The no-argument Handler posts to the Looper of the thread
                                    // that runs this callback. The activity closes after 2000 ms,
                                    // leaving the success snackbar visible meanwhile.
                                    new Handler().postDelayed(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            // The fragment may have detached during the delay, so
                                            // the activity is checked before finish.
                                            if (getActivity() != null)
                                                ((DefaultActivity) getActivity()).finish();
                                        }
                                    }, 2000);
                                }
                                else
                                {
                                    SnackBarHelper.showErrorSnackBar(mValidateButton, getString(R.string.error));
                                }
                            }
                        });
                    }
                    else
                    {
                        // Posted to the UI thread because the check callback may arrive on another
                        // thread and this block touches views.
                        getActivity().runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                dialog.dismiss();
                                StringBuilder errorBuilder = new StringBuilder();
                                // Joins one message per returned entry with newlines and adds none
                                // after the last. Two entries A and B give "A\nB".
                                for (int i = 0; i < pCheckPasswordResult.getWeaknesses().size(); i++)
                                {
                                    errorBuilder.append(ErrorHelper.getErrorFromKey(getContext(), pCheckPasswordResult.getWeaknesses().get(i).getKey()));
                                    errorBuilder.append(i < pCheckPasswordResult.getWeaknesses().size() - 1 ? "\n" : "");
                                }
                                final String error = errorBuilder.toString();
                                // Inserts the joined text into the "error" placeholder and shows
                                // it under the new-password field.
                                String message = StringUtils.formatString(R.string.create_account_password_check_failed, Collections.singletonList(new Pair<>("error", error)));
                                mLayoutNewPassword.setError(message);
                                mNewPassword.requestFocus();
                            }
                        });
                    }
                }

                @Override
                public void onCheckPasswordFailed()
                {
                    // The same detach guard as in the success path. Without an activity, the
                    // dialog stays up.
                    if (getActivity() == null)
                        return;
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            dialog.dismiss();
                            SnackBarHelper.showErrorSnackBar(mValidateButton, getString(R.string.error));
                        }
                    });
                }
            });
        }
    };

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_edit_password, container, false);
        initHeader(view, Atlantic.APP_RESOURCES.getString(R.string.edit_password));
        mLayoutOldPassword = (TextInputLayout)view.findViewById(R.id.fragment_edit_password_input_layout_old_password);
        mOldPassword = (EditText)view.findViewById(R.id.fragment_edit_password_input_old_password);
        mLayoutNewPassword = (TextInputLayout)view.findViewById(R.id.fragment_edit_password_input_layout_new_password);
        mNewPassword = (EditText)view.findViewById(R.id.fragment_edit_password_input_new_password);
        mLayoutPasswordConfirmation = (TextInputLayout)view.findViewById(R.id.fragment_edit_password_input_layout_password_confirmation);
        mPasswordConfirmation = (EditText)view.findViewById(R.id.fragment_edit_password_input_password_confirmation);
        mValidateButton = (Button)view.findViewById(R.id.fragment_edit_password_validate_button);
        // Attached here, so the button can respond as soon as the view exists. A click before
        // onActivityCreated simply returns because mEndUser is still null.
        mValidateButton.setOnClickListener(mValidateButtonListener);
        // Only outside production builds, and only typing in the old-password field drives the
        // watcher.
        if (!Atlantic.isProd())
            mOldPassword.addTextChangedListener(new YopmailTextWatcher(getYopmailViews()));
        return  view;
    }

    /**
     * Gives the watcher all three password fields, each paired with true.
     */
    private List<kotlin.Pair<EditText, Boolean>> getYopmailViews()
    {
        List<kotlin.Pair<EditText, Boolean>> views = new ArrayList<>();
        views.add(new kotlin.Pair(mOldPassword, true));
        views.add(new kotlin.Pair(mNewPassword, true));
        views.add(new kotlin.Pair(mPasswordConfirmation, true));
        return  views;
    }

    @Override
    public void onActivityCreated( @Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Read once here and then used by every later click.
        mEndUser = AccountManager.getInstance().getEndUser();
    }

    // Check if informations are valid
    private boolean hasErrors()
    {
        // The checks run in order and stop at the first failure, which sets the error text and
        // focus. A new "abc" with confirmation "abd" marks both the new and confirmation fields as
        // passwords_dont_match.
        boolean hasError = false;
        if (mOldPassword.getText().toString().trim().isEmpty())
        {
            hasError = true;
            mLayoutOldPassword.setError(getString(R.string.field_is_empty));
            mOldPassword.requestFocus();
        }
        else if (mNewPassword.getText().toString().trim().isEmpty())
        {
            hasError = true;
            mLayoutNewPassword.setError(getString(R.string.field_is_empty));
            mNewPassword.requestFocus();
        }
        else if (mPasswordConfirmation.getText().toString().trim().isEmpty())
        {
            hasError = true;
            mLayoutPasswordConfirmation.setError(getString(R.string.field_is_empty));
            mPasswordConfirmation.requestFocus();
        }
        else if (!mNewPassword.getText().toString().trim().equals(mPasswordConfirmation.getText().toString().trim()))
        {
            hasError = true;
            mLayoutNewPassword.setError(getString(R.string.passwords_dont_match));
            mLayoutPasswordConfirmation.setError(getString(R.string.passwords_dont_match));
            mNewPassword.requestFocus();
        }
        else if (mOldPassword.getText().toString().trim().equals(mNewPassword.getText().toString().trim()))
        {
            hasError = true;
            mLayoutNewPassword.setError(getString(R.string.old_password_must_be_different));
            mLayoutOldPassword.setError(getString(R.string.old_password_must_be_different));
            mNewPassword.requestFocus();
        }
        return  hasError;
    }

    /**
     * Always true, as in EditEmailFragment.
     */
    @Override
    public boolean isClosable()
    {
        return true;
    }
}
