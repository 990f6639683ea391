/*
 * Collects the user's home details (house type card, build age, heating energy, hot water, surface
 * and room count) and writes them into an AtlanticAccount. onActivityCreated reads the
 * "editProfile" flag, loads the current account in edit mode and uses it to prefill the fields and
 * spinners before attaching listeners. Every spinner selection and every loss of focus re-runs
 * hasErrors silently to enable or disable the next button. A click re-runs it with error display
 * and focus; if the form passes, getAccount fills the account, which is cached in ATAccountManager
 * before WifiPairingTypeActivity opens. In edit mode the button is hidden and callers use the
 * public getAccount and hasErrors directly.
 */
package com.drarefen.atlantic.fragments.createaccount;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.wifi.WifiPairingTypeActivity;
import com.drarefen.atlantic.managers.ATAccountManager;
import com.drarefen.atlantic.middleware.model.AtlanticAccount;
import com.drarefen.atlantic.middleware.model.enums.HeatingEnergyType;
import com.drarefen.atlantic.middleware.model.enums.HotWaterEnergyType;
import com.drarefen.atlantic.middleware.model.enums.HouseSubType;
import com.drarefen.atlantic.middleware.model.enums.HouseType;
import com.drarefen.atlantic.middleware.model.enums.HouseYear;
import com.drarefen.atlantic.views.SelectableCardViewGroup;
import com.drarefen.atlantic.views.loader.LoadingIndicatorView;

/**
 * Fragment displayed to register User home related information
 */
public class UserHomeFragment extends AccountFragment implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener {

    private LoadingIndicatorView          mProgressBar;
    private Button                        mNextStepBtn;
    private SelectableCardViewGroup       mSelectableCardViewGroup;
    private RelativeLayout                mHouseTypeErrorLayout;

    private EditText                      mHouseRoomsCount;
    private EditText                      mSurfaceEditTxt;
    private TextView                      mHouseTypeHeaderTxt;

    private Spinner                       mHomeAgeSpinner;
    private Spinner                       mEnergySpinner;
    private Spinner                       mHotWaterSpinner;

    private TextInputLayout               mHouseSubtypeLayout;
    private TextInputLayout               mSurfaceInput;

    private AtlanticAccount mAtlanticAccount;

    private boolean isInEditMode = false;
    /**
     * -1 means no house-type card is chosen; hasErrors reports that case, and getAccount uses any
     * other value as an index into HouseType.values().
     */
    private int     selectedHomeType = -1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_account_home, container, false);

        mProgressBar             = view.findViewById(R.id.activity_create_account_home_progressBar);
        mNextStepBtn             = view.findViewById(R.id.next_step_button);
        mSelectableCardViewGroup = view.findViewById(R.id.activity_create_account_selectable_group);
        mHomeAgeSpinner          = view.findViewById(R.id.activity_create_account_house_age_spinner);
        mHouseTypeHeaderTxt      = view.findViewById(R.id.activity_create_account_header_house_type_textView);
        mHouseTypeErrorLayout    = view.findViewById(R.id.activity_create_account_house_type_error);
        mSurfaceEditTxt          = view.findViewById(R.id.activity_create_account_input_surface);
        mSurfaceInput            = view.findViewById(R.id.activity_create_account_input_layout_surface);
        mEnergySpinner           = view.findViewById(R.id.activity_create_account_heating_energy_spinner);
        mHotWaterSpinner         = view.findViewById(R.id.activity_create_account_hot_water_spinner);
        mHouseSubtypeLayout      = view.findViewById(R.id.activity_create_account_input_layout_home_size);
        mHouseRoomsCount         = view.findViewById(R.id.activity_create_account_input_home_size);

        // The header's layout text gets a trailing "*" appended once per view creation.
        mHouseTypeHeaderTxt.setText(mHouseTypeHeaderTxt.getText() + "*");

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getArguments() != null) {
            isInEditMode = getArguments().getBoolean("editProfile", false);
        }

        if (isInEditMode) {
            // The account must be loaded before initEditMode and initSpinners, which read it to
            // preselect values; when it stays null the form keeps its defaults.
            mAtlanticAccount = ATAccountManager.INSTANCE.getAccount();
        }

        // Choosing a card records its position and removes the error colour and background that
        // hasErrors applies when no card is chosen.
        mSelectableCardViewGroup.setOnSelectableCardViewGroupChangeListener(selectedItemPosition -> {
            selectedHomeType = selectedItemPosition;
            mHouseTypeHeaderTxt.setTextColor(ContextCompat.getColor(getActivity(), R.color.secondary_text_color));
            mHouseTypeErrorLayout.setBackground(null);
            Atlantic.hideKeyBoard(getActivity(), getActivity().getCurrentFocus());
        });

        mNextStepBtn.setVisibility(isInEditMode ? View.GONE : View.VISIBLE);
        // The button starts disabled and is only enabled by onFocusChange or onItemSelected once a
        // silent hasErrors call finds no error.
        mNextStepBtn.setEnabled(false);
        mNextStepBtn.setOnClickListener(v -> {
            // Errors are shown on every failing field; since each failing check requests focus in
            // turn, the last one wins, so when both the age spinner and the room count fail, the
            // room field ends up focused.
            if (!hasErrors()) {
                goToNextStep();
            }
        });

        initEditMode();
        initSpinners();
        setFocusChangeListener();
    }

    private void setFocusChangeListener() {
        mSurfaceEditTxt.setOnFocusChangeListener(this);
        mSelectableCardViewGroup.setOnFocusChangeListener(this);
        mHouseTypeHeaderTxt.setOnFocusChangeListener(this);
        mSurfaceEditTxt.setOnFocusChangeListener(this);
        mHouseRoomsCount.setOnFocusChangeListener(this);
        mSurfaceInput.setOnFocusChangeListener(this);

        mEnergySpinner.setOnItemSelectedListener(this);
        mHotWaterSpinner.setOnItemSelectedListener(this);
        mHomeAgeSpinner.setOnItemSelectedListener(this);
    }

    private void initEditMode() {
        // Cards are set by matching the stored house type against enum names: House selects card 0
        // and Appartment card 1, while any other value leaves selectedHomeType at -1; getAccount
        // maps the index back through HouseType.values(), so the card order has to match the enum
        // order.
        if (mAtlanticAccount == null) return;

        if (mAtlanticAccount.getHouseType().equals(HouseType.House.toString())) {
            mSelectableCardViewGroup.setCardViewSelected(0);
            selectedHomeType = 0;
        } else if (mAtlanticAccount.getHouseType().equals(HouseType.Appartment.toString())) {
            mSelectableCardViewGroup.setCardViewSelected(1);
            selectedHomeType = 1;
        }

        String surface = mAtlanticAccount.getSurfaceArea();
        mSurfaceEditTxt.setText(surface);
        // The stored room count is shown as text, so a stored 0 appears as "0", which hasErrors
        // rejects.
        mHouseRoomsCount.setText(String.valueOf(mAtlanticAccount.getNumberOfRooms()));
    }

    private void goToNextStep() {
        AtlanticAccount atlanticAccount = getAccount();
        ATAccountManager.INSTANCE.setCacheAccount(atlanticAccount);
        getActivity().startActivity(new Intent(getContext(), WifiPairingTypeActivity.class));
    }

    /**
     * Starts from the current account in edit mode and from the cached one otherwise, creating a
     * new account when either is null. Spinner positions index the enum arrays directly, which
     * works because the init*Spinner methods build each adapter in values() order. Must only be
     * called after hasErrors passes: a non-numeric room count throws NumberFormatException and
     * selectedHomeType -1 throws ArrayIndexOutOfBoundsException.
     */
    public AtlanticAccount getAccount() {
        AtlanticAccount atlanticAccount = ATAccountManager.INSTANCE.getAccount();

        if (!isInEditMode) {
            atlanticAccount = ATAccountManager.INSTANCE.getCacheAccount();
        }

        if (atlanticAccount == null) {
            atlanticAccount = new AtlanticAccount();
        }

        atlanticAccount.setHeatingEnergy(HeatingEnergyType.values()[mEnergySpinner.getSelectedItemPosition()].toString());
        atlanticAccount.setDomesticHotWater(HotWaterEnergyType.values()[mHotWaterSpinner.getSelectedItemPosition()].toString());

        // The subtype index is capped at 5, so HouseSubType needs at least six values: 3 rooms
        // selects values()[3] and 8 rooms selects values()[5], while setNumberOfRooms still stores
        // the uncapped 8.
        int roomCount = Integer.parseInt(mHouseRoomsCount.getText().toString());
        if (roomCount > 5)
            roomCount = 5;

        atlanticAccount.setHouseSubtype(HouseSubType.values()[roomCount].toString());
        atlanticAccount.setNumberOfRooms(Integer.parseInt(mHouseRoomsCount.getText().toString()));
        atlanticAccount.setHouseType(HouseType.values()[selectedHomeType].toString());
        atlanticAccount.setHouseYear(HouseYear.values()[mHomeAgeSpinner.getSelectedItemPosition()].toString());
        atlanticAccount.setSurfaceArea(mSurfaceEditTxt.getText().toString());

        return atlanticAccount;
    }

    private void initSpinners() {
        initHomeAgeSpinner();
        initHeatingEnergySpinner();
        initHotWaterSpinner();
    }

    /**
     * Labels come from each HouseYear's string resource in enum order, so position i stands for
     * values()[i]; the last value matching the account's house year is preselected, otherwise
     * position 0, which hasErrors treats as no choice made.
     */
    private void initHomeAgeSpinner() {
        HouseYear[] houseYears = HouseYear.values();
        String[] spinnerArray = new String[houseYears.length];
        int index = 0;

        for (int i = 0; i < houseYears.length; i++) {
            spinnerArray[i] = getString(houseYears[i].getStringResource());

            if (mAtlanticAccount != null && mAtlanticAccount.getHouseYear().equals(houseYears[i].toString())) {
                index = i;
            }
        }

        ArrayAdapter adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mHomeAgeSpinner.setAdapter(adapter);
        // This focus listener stays in place because setFocusChangeListener does not register the
        // fragment on this spinner.
        mHomeAgeSpinner.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                Atlantic.hideKeyBoard(getActivity(), v);
            }
        });
        mHomeAgeSpinner.setSelection(index);
    }

    private void initHeatingEnergySpinner() {
        HeatingEnergyType[] energyTypes = HeatingEnergyType.values();
        String[] spinnerArray = new String[energyTypes.length];
        int index = 0;

        for (int i = 0; i < energyTypes.length; i++) {
            spinnerArray[i] = getString(energyTypes[i].getStringResource());

            // Same scheme as the age spinner: the matching heating energy is preselected, else
            // position 0, which counts as unfilled.
            if (mAtlanticAccount != null && mAtlanticAccount.getHeatingEnergy().equals(energyTypes[i].toString())) {
                index = i;
            }
        }

        ArrayAdapter adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mEnergySpinner.setAdapter(adapter);
        mEnergySpinner.setSelection(index);
    }

    private void initHotWaterSpinner() {
        HotWaterEnergyType[] energyTypes = HotWaterEnergyType.values();
        String[] spinnerArray = new String[energyTypes.length];
        int index = 0;

        for (int i = 0; i < energyTypes.length; i++) {
            spinnerArray[i] = getString(energyTypes[i].getStringResource());

            // The hot-water spinner is built the same way, with its position 0 likewise rejected
            // by hasErrors.
            if (mAtlanticAccount != null && mAtlanticAccount.getDomesticHotWater().equals(energyTypes[i].toString())) {
                index = i;
            }
        }

        ArrayAdapter adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mHotWaterSpinner.setAdapter(adapter);
        mHotWaterSpinner.setSelection(index);
    }

    // --------------------------------
    // Form validation related functions
    // --------------------------------

    public boolean hasErrors() {
        // Used by the next button: marks the invalid fields and moves focus to them.
        return hasErrors(true, true);
    }

    /**
     * Every check runs even after one fails, so all invalid fields are marked in one pass.
     * Listeners pass false for both flags to get only the verdict. The surface and room errors are
     * cleared whenever those fields are valid, even with showError false; spinner and house-type
     * error styling is not cleared here.
     */
    public boolean hasErrors(boolean showError, boolean focus) {
        boolean hasErrors = false;

        if (mHomeAgeSpinner.getSelectedItemPosition() == 0) {
            if (showError) {
                setSpinnerError(mHomeAgeSpinner, true);
            }

            if (focus) {
                mHomeAgeSpinner.requestFocus();
            }

            hasErrors = true;
        }

        // Only emptiness is checked, so any non-empty surface text passes.
        if (mSurfaceEditTxt.getText().length() == 0) {
            if (showError) {
                mSurfaceInput.setError(getString(R.string.your_house_surface_must_be_superior));
            }

            if (focus) {
                mSurfaceEditTxt.requestFocus();
            }

            hasErrors = true;
        } else {
            mSurfaceInput.setError(null);
        }

        // House-type errors only restyle the header and card background; focus is not moved even
        // when requested.
        if (selectedHomeType == -1) {
            if (showError) {
                mHouseTypeHeaderTxt.setTextColor(ContextCompat.getColor(getContext(), R.color.error));
            }

            if (showError) {
                mHouseTypeErrorLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.background_rounded_error));
            }

            hasErrors = true;
        }

        if (mEnergySpinner.getSelectedItemPosition() == 0) {
            if (showError) {
                setSpinnerError(mEnergySpinner, true);
            }

            if (focus) {
                mEnergySpinner.requestFocus();
            }

            hasErrors = true;
        }

        if (mHotWaterSpinner.getSelectedItemPosition() == 0) {
            if (showError) {
                setSpinnerError(mHotWaterSpinner, true);
            }

            if (focus) {
                mHotWaterSpinner.requestFocus();
            }

            hasErrors = true;
        }

        // Rejects an empty value, "0", a negative count, and any text Integer.parseInt refuses, such as "3.5".
        if (mHouseRoomsCount.getText().toString().equals("0") || (mHouseRoomsCount.getText().toString().isEmpty()) || !isNumeric(mHouseRoomsCount.getText().toString()) || Integer.parseInt(mHouseRoomsCount.getText().toString()) < 0) {
            if (showError) {
                mHouseSubtypeLayout.setError(getString(R.string.your_house_must_have_more_chambers));
            }

            if (focus) {
                mHouseRoomsCount.requestFocus();
            }

            hasErrors = true;
        } else {
            mHouseSubtypeLayout.setError(null);
        }

        return hasErrors;
    }

    /**
     * Returns true exactly when Integer.parseInt accepts the text: an optional sign and digits
     * within int range, so "42" passes while "99999999999" and null both return false.
     */
    public static boolean isNumeric(String string) {
        try {
            Integer.parseInt(string);
        } catch (NumberFormatException nfe) {
            return false;
        }

        return true;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Re-evaluation happens only when a watched view loses focus, without marking fields or
        // moving focus.
        if (!hasFocus) {
            mNextStepBtn.setEnabled(!hasErrors(false, false));
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Any selection on the three spinners re-evaluates the form silently, so picking a real
        // value can enable the button without the user leaving a field.
        mNextStepBtn.setEnabled(!hasErrors(false, false));
    }

    /**
     * Clearing the selection leaves the button state unchanged.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
