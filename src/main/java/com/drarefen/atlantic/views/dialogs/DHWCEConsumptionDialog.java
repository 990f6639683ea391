/*
 * Lets the user pick a number of persons from 1 to 6 and sends it as the DHW water consumption
 * setting for the current account and gateway. Validating shows a progress bar and sends the SOAP
 * set request. On success it reloads the account before reporting success. Any failure along the
 * way, including having no account, is reported as failure. Every outcome reaches the listener
 * through onDHWSetParamsComplete, and the dialog never dismisses itself.
 */
package com.drarefen.atlantic.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.helpers.ErrorHelper;
import com.drarefen.atlantic.managers.ATAccountManager;
import com.drarefen.atlantic.middleware.SoapCallback;
import com.drarefen.atlantic.middleware.manager.AccountSoapManager;
import com.drarefen.atlantic.middleware.manager.DHWSoapManager;
import com.drarefen.atlantic.middleware.model.AtlanticAccount;
import com.drarefen.atlantic.middleware.model.MiddlewareError;
import com.drarefen.epos.manager.GatewayManager;
import com.drarefen.epos.models.Gateway;

/**
 * Dedicated DialogView
 */

public class DHWCEConsumptionDialog extends Dialog {

    public interface DHWCEConsumptionDialogListener {
        /**
         * On success, isSuccess is true and comes with the chosen nbPersons and a null message. On
         * failure it comes with -1 and a message built by ErrorHelper.
         */
        void onDHWSetParamsComplete(DialogInterface dialogInterface, boolean isSuccess, int nbPersons, String errorMessage);
    }

    private DHWCEConsumptionDialogListener mListener;
    private ProgressBar mProgressBar;
    private Button mValidateBtn;


    public DHWCEConsumptionDialog(Context context, DHWCEConsumptionDialogListener listener) {
        super(context);
        mListener = listener;
        init();
    }

    private void init() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dhw_ce_consumption_dialog);
        Spinner spinner = findViewById(R.id.dhw_ce_number_of_persons_spinner);
        mValidateBtn = findViewById(R.id.dhw_ce_persons_validate_button);
        mProgressBar = findViewById(R.id.dhw_ce_persons_progressBar);
        // The spinner position indexes this array, so position 0 means 1 person and position 5
        // means 6 persons.
        final Integer[] items = new Integer[]{1, 2, 3, 4, 5, 6};

        ArrayAdapter<Integer> spinnerAdapter = new ArrayAdapter<>(getContext(), R.layout.place_type_spinner_dropdown_item, items);
        spinner.setAdapter(spinnerAdapter);
        mValidateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int nbPersons = items[spinner.getSelectedItemPosition()];
                setDHWParams(nbPersons);
            }
        });
    }

    private void notifyError(String errMsg) {
        if (mListener != null) {
            mListener.onDHWSetParamsComplete(this, false, -1, errMsg);
        }
    }

    private void setDHWParams(final int nbPersons) {
        // With no account, the error is reported before the progress bar is shown or any request
        // is sent, and ErrorHelper is given a null error.
        final AtlanticAccount account = ATAccountManager.INSTANCE.getAccount();
        if (account == null) {
            notifyError(ErrorHelper.getErrorMessage(getContext(), null));
            return;
        }
        // Hiding the button while the request runs keeps it from being pressed again from this
        // dialog.
        mProgressBar.setVisibility(View.VISIBLE);
        mValidateBtn.setVisibility(View.INVISIBLE);
        final Gateway gateway = GatewayManager.getInstance().getCurrentGateWay();

        DHWSoapManager.getInstance().startSetDHWWaterConsumptionParams(account.getEmail(), gateway.getGateWayId(), nbPersons, new SoapCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The setting is reported as saved only once the account has been reloaded, so a
                // failed reload reports an error even though the set request succeeded.
                startGetAccount(account.getEmail(), gateway.getGateWayId(), nbPersons);
            }

            @Override
            public void onError(MiddlewareError error) {
                notifyError(ErrorHelper.getErrorMessage(getContext(), error));
            }
        });

    }

    /**
     * The reloaded account is not read here. Only success or failure of the reload decides what
     * the listener receives, and nbPersons is passed through from the original choice.
     */
    private void startGetAccount(String email, String gatewayId, final int nbPersons) {
        AccountSoapManager.Companion.getInstance().startGetAccount(email, gatewayId, new SoapCallback<AtlanticAccount>() {
            @Override
            public void onSuccess(AtlanticAccount account) {
                if (mListener != null) {
                    mListener.onDHWSetParamsComplete(DHWCEConsumptionDialog.this, true, nbPersons, null);
                }
            }

            @Override
            public void onError(MiddlewareError error) {
                notifyError(ErrorHelper.getErrorMessage(getContext(), error));
            }
        });
    }


}
