/*
 * Lets the user pick a 200 or 270 hot water capacity, shown as two image and button pairs, and
 * saves the choice as the "DHWCapacity" user preference. A tap only records the value in mCapacity
 * and recolours the buttons. The validate button does the save through the UserPreferencesManager
 * singleton: it registers this fragment as listener, then creates or updates the preference. The
 * next preference event unregisters the fragment and shows a PairingProgressFragment already set
 * to SUCCESS.
 */
package com.drarefen.atlantic.fragments.pairing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.views.loader.LoadingIndicatorView;
import com.drarefen.epos.listeners.UserPreferenceManagerListener;
import com.drarefen.epos.manager.UserPreferencesManager;
import com.drarefen.epos.models.UserPreference;

/**
 * This fragment displays a choice for hot water capacity (200 or 270 L)
 */
public class ChooseHotWaterCapacityFragment extends Fragment implements UserPreferenceManagerListener {

    public static final String TAG = "ChooseHotWaterCapacityFragment";
    private static final String CAPACITY_USER_PREFERENCE = "DHWCapacity";
    /**
     * Static and only assigned here, so onCreateView reads "Atlantic"; any other non-null value
     * would select the Thermor drawables instead.
     */
    private static String mManufacturerState = "Atlantic";
    private Button mCapacity200Btn;
    private Button mCapacity270Btn;
    private Button mValidateBtn;
    private ImageView mDHW200Img;
    private ImageView mDHW270Img;
    private LoadingIndicatorView mProgressBar;
    /**
     * Holds 200 or 270 after a tap; it starts at the int default 0, which updateButtonsDisplay
     * ignores and saveInUserPrefs refuses.
     */
    private int mCapacity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstsance) {
        // Search for the view
        View view = inflater.inflate(R.layout.fragment_choose_hot_water_capacity, container, false);
        mCapacity200Btn = (Button) view.findViewById(R.id.fragment_choose_dhw_capacity_200);
        mCapacity270Btn = (Button) view.findViewById(R.id.fragment_choose_dhw_capacity_270);
        mValidateBtn = (Button) view.findViewById(R.id.fragment_choose_dhw_capacity_validate);

        mDHW200Img = (ImageView) view.findViewById(R.id.fragment_choose_dhw_200_image);
        mDHW270Img = (ImageView) view.findViewById(R.id.fragment_choose_dhw_270_image);

        mProgressBar = (LoadingIndicatorView) view.findViewById(R.id.progress_bar);

        // Display corresponding to the manufacturer
        if (mManufacturerState != null) {
            // Each image is chosen separately: "Atlantic" gives the atlantic 200/270 drawable, any
            // other string gives the thermor one.
            mDHW200Img.setImageDrawable(ContextCompat.getDrawable(getContext(), mManufacturerState.equals("Atlantic") ? R.drawable.ic_cehti_atlantic_200 : R.drawable.ic_cehti_thermor_200));
            mDHW270Img.setImageDrawable(ContextCompat.getDrawable(getContext(), mManufacturerState.equals("Atlantic") ? R.drawable.ic_cehti_atlantic_270 : R.drawable.ic_cehti_thermor_270));
        }

        // Listeners
        mDHW200Img.setOnClickListener(mFragmentChooseDhwCapacity200Listener);
        // Each image shares its listener with the button of the same size, so tapping either one
        // selects that capacity.
        mDHW270Img.setOnClickListener(mFragmentChooseDhwCapacity270Listener);

        mCapacity200Btn.setOnClickListener(mFragmentChooseDhwCapacity200Listener);
        mCapacity270Btn.setOnClickListener(mFragmentChooseDhwCapacity270Listener);

        mValidateBtn.setOnClickListener(mFragmentChooseDhwCapacityValidateListener);
        return view;
    }

    // Listeners

    private View.OnClickListener mFragmentChooseDhwCapacity200Listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Update the hot water values
            mCapacity = 200;
            // Only recolours the buttons; nothing is saved until the validate button is pressed.
            updateButtonsDisplay();
        }
    };

    private View.OnClickListener mFragmentChooseDhwCapacity270Listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Update the hot water values
            mCapacity = 270;
            updateButtonsDisplay();
        }
    };

    private View.OnClickListener mFragmentChooseDhwCapacityValidateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveInUserPrefs();
        }
    };

    /**
     * Updates buttons features depending on the selected option
     */
    private void updateButtonsDisplay() {
        // The selected button gets a colorPrimary background with white text and the other the
        // inverse; any value other than 200 or 270 leaves both untouched.
        if (mCapacity == 200) {
            // Select 200
            mCapacity200Btn.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            mCapacity200Btn.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

            mCapacity270Btn.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
            mCapacity270Btn.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));

        } else if (mCapacity == 270) {
            // Select 270
            mCapacity200Btn.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
            mCapacity200Btn.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));

            mCapacity270Btn.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            mCapacity270Btn.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        }
    }

    /**
     * Saves user preferences (200 or 270)
     */
    private void saveInUserPrefs() {
        // If nothing is chosen yet (mCapacity still 0), the tap does nothing and the spinner never
        // appears.
        if (mCapacity != 200 && mCapacity != 270) {
            return;
        }
        // The spinner replaces the validate button, so a second save cannot be started; neither
        // view is switched back in this class.
        mProgressBar.setVisibility(View.VISIBLE);
        mValidateBtn.setVisibility(View.INVISIBLE);

        UserPreference hotWaterCapacityUserPrefs = getUserPreferenceForDHWCapacity();

        // Registering before the create or update call lets that call's callback reach
        // onUserPreferenceEvent.
        UserPreferencesManager.getInstance().registerListener(this);

        // For example, mCapacity 270 is stored as the string "270".
        String value = String.valueOf(mCapacity);
        // With no "DHWCapacity" preference a new one is created; otherwise the first match is
        // updated through its oid instead of adding another.
        if (hotWaterCapacityUserPrefs == null) {
            UserPreferencesManager.getInstance().createUserPreference(CAPACITY_USER_PREFERENCE, value);
        } else {
            // Update value for that user preference
            UserPreferencesManager.getInstance().updateUserPreference(hotWaterCapacityUserPrefs.getOid(), value);
        }
    }

    /**
     * Gets user preferences for DHW capacity
     *
     * @return the object which contains info about user preference for DHW capacity
     */
    private UserPreference getUserPreferenceForDHWCapacity() {
        return UserPreferencesManager.getInstance().getFirstUserPreferenceByName(CAPACITY_USER_PREFERENCE);
    }

    @Override
    public void onDestroy() {
        // Unregistering stops the singleton manager from calling back into a destroyed fragment if
        // the save never completed.
        UserPreferencesManager.getInstance().unregisterListener(this);
        super.onDestroy();
    }

    /**
     * Called from {@link UserPreferencesManager} when a change in user preference occurs.
     */
    @Override
    public void onUserPreferenceEvent() {
        // Any preference event counts as the save finishing; there is no branch on what kind of
        // event arrived.
        final FragmentActivity activity = getActivity();
        // A detached fragment has nothing to navigate from; the listener then stays registered
        // until onDestroy.
        if (activity == null) {
            return;
        }
        // Posting to the UI thread runs the unregister and the fragment change there, whatever
        // thread the manager calls back on.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserPreferencesManager.getInstance().unregisterListener(ChooseHotWaterCapacityFragment.this);
                PairingProgressFragment fragment = new PairingProgressFragment();
                // The status is set before the fragment is added, so setStatus only stores it and
                // the new fragment applies it in its onActivityCreated.
                fragment.setStatus(PairingProgressFragment.ProgressStatus.SUCCESS);
                ((DefaultActivity) activity).addFragment(fragment, "progress");
            }
        });
    }
}
