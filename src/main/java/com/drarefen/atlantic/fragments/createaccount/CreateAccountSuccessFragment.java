/*
 * Shows the screen reached after an account is created. onCreateView keeps the message view and
 * two buttons, and onActivityCreated, which runs after it, fills the message from the "email"
 * argument and wires both buttons. The home button copies the credentials stored under the
 * account-creation keys of LocalDataManager into two other keys, opens EntryActivity and
 * force-finishes the host. The mail button tries to open the device's email app and shows a
 * snackbar when none exists.
 */
package com.drarefen.atlantic.fragments.createaccount;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.activities.EntryActivity;
import com.drarefen.atlantic.fragments.DefaultFragment;
import com.drarefen.atlantic.helpers.SnackBarHelper;
import com.drarefen.atlantic.utils.StringUtils;

import fr.drarefen.core.LocalDataManager;

/**
 * Fragment displayed when account created successfully
 */
public class CreateAccountSuccessFragment extends DefaultFragment {

    public static final String TAG       = "CreateAccountSuccessFragment";

    private Button mGoHomeBtn;
    private Button mOpenMailBtn;
    private TextView mResultTxt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_create_account_success, container, false);
        mResultTxt = view.findViewById(R.id.result_textView);
        mGoHomeBtn = view.findViewById(R.id.go_home_button);
        mOpenMailBtn = view.findViewById(R.id.open_mail_button);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getArguments() != null) {
            String formattedString = "";
            // Any failure while formatting is swallowed, so the message is then set to the empty
            // string rather than leaving the layout's text.
            try {
                formattedString = StringUtils.formatString(
                        R.string.migration_email_confirmation_sent,
                        new Pair<>("email", getArguments().getString("email")));
            } catch (Exception e) {
            }
            mResultTxt.setText(formattedString);
        }


        mGoHomeBtn.setOnClickListener(view -> {
			// Both values are read and re-saved through the encrypted accessors, so they stay
			// encrypted in their new keys.
			String login = LocalDataManager.getInstance().getCrypte("keyCreateAccountEmail");
			String password = LocalDataManager.getInstance().getCrypte("keyCreateAccountPassword");

			LocalDataManager.getInstance().saveCrypte("lqdoqgggin", login);
			LocalDataManager.getInstance().saveCrypte("paaasswxswokqrd", password);

			// The new activity is started before the host is finished; the cast requires the host
			// to be a DefaultActivity, otherwise it throws ClassCastException.
			requireActivity().startActivity(new Intent(requireActivity(), EntryActivity.class));
			((DefaultActivity) requireActivity()).forceFinish();
		});

        mOpenMailBtn.setOnClickListener(view -> {
			try
			{
				// ACTION_MAIN with CATEGORY_APP_EMAIL asks the system for an email app's launcher
				// screen; when no app handles it, startActivity throws ActivityNotFoundException,
				// which is caught below.
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_APP_EMAIL);
				requireActivity().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				SnackBarHelper.getSimpleSnackBar(Atlantic.APP_RESOURCES.getString(R.string.email_app_not_found)).setView(mOpenMailBtn).show();
			}
		});
    }
}
