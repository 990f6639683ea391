/*
 * Shows a CreateAccountSuccessFragment after an account is created or migrated, giving it the
 * intent extras as arguments. The isMigration extra chooses between the migration and creation
 * toolbar titles.
 */
package com.drarefen.atlantic.activities.createaccount;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.fragments.createaccount.CreateAccountSuccessFragment;

/**
 * Classe gérant l'activité de succés de sauvegarde des informations utilisateur.
 */
public class CreateAccountSuccessActivity extends DefaultActivity {

    /**
     * onCreate reads this key. MigrationActivity puts the same literal key, set to true, when it
     * opens this screen.
     */
    public static final String INTENT_IS_MIGRATION = "isMigration";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        // When there are no extras at all, initToolbar is not called here. When there are extras
        // but no flag, the creation title is used.
        if (getIntent().getExtras() != null) {
            boolean isMigration = getIntent().getExtras().getBoolean(INTENT_IS_MIGRATION, false);
            initToolbar(getString(isMigration ? R.string.account_migration : R.string.account_creation));
        }
        Fragment fragment = getFragment(getIntent().getExtras());
        replaceFragment(fragment);
    }

    @Override
    protected Fragment getFragment(Bundle arguments) {
        final Fragment fragment = new CreateAccountSuccessFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Empty override, so initPolling does nothing in this activity.
     */
    @Override
    protected void initPolling() {

    }

    @Override
    public String getFragmentTag() {
        return CreateAccountSuccessFragment.class.getSimpleName();
    }
}
