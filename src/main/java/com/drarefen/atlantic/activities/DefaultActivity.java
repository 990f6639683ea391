/*
 * Base activity that routes every screen change in the app. On phone layouts it starts activities
 * normally with fade animations. When the layout has R.id.container_tablet, it catches
 * startActivity, builds a detached instance of the target activity class, asks it for a fragment,
 * and shows that fragment inside this activity, either in a container or inside an
 * ADialogFragment. While mDialogFragment is set, toolbar setup, fragment add/replace, tag lookups
 * and pops are forwarded to it. mCurrentFragment, mLastTransaction and mLastBundle are recorded
 * before each commit so the back stack listener can notify the fragment a pop reveals. The
 * lifecycle methods tie the screen to the session: the logout listener and polling run while
 * visible, and a logout clears the account and returns to EntryActivity.
 */
package com.drarefen.atlantic.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.fragments.ADialogFragment;
import com.drarefen.atlantic.fragments.DefaultFragment;
import com.drarefen.atlantic.fragments.absence.AbsencePagerFragment;
import com.drarefen.atlantic.fragments.steering.SteeringFragment;
import com.drarefen.atlantic.helpers.RxPaperHelper;
import com.drarefen.atlantic.helpers.TransitionHelper;
import com.drarefen.atlantic.managers.ATAccountManager;
import com.drarefen.atlantic.utils.AnimationUtils;
import com.drarefen.epos.agent.EPOSAgent;
import com.drarefen.epos.listeners.SessionManagerListener;
import com.drarefen.epos.manager.GatewayManager;
import com.drarefen.epos.manager.PollManager;
import com.drarefen.epos.manager.SessionManager;

import java.lang.reflect.Constructor;

import fr.talvolin.middleware.model.HttpCustomLoggingInterceptor;
import fr.talvolin.middleware.model.RequestLogDetails;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Subclasses describe themselves through getFragment, getFragmentTag, showInDialog and
 * shouldAddFragment. checkIsTablet reads these hooks from an instance it creates itself, which is
 * never shown on screen.
 */
@SuppressLint("Registered")
public class DefaultActivity extends AppCompatActivity implements SessionManagerListener {

    /**
     * When non-null, toolbar, add, replace, lookup and pop calls are redirected into this dialog.
     * It is set only by checkIsTablet for targets whose showInDialog is true. It is cleared by
     * resetDialogFragment, by finish(false) and by startActivityAndClearStack(false, ...).
     */
    private ADialogFragment mDialogFragment;

    protected Toolbar mToolbar;

    /**
     * Assigned before each add or replace is committed, and by checkIsTablet. After a pop it is
     * read again from the container, because the stored reference still points at the removed
     * fragment.
     */
    private Fragment mCurrentFragment = null;

    /**
     * Tag of the last fragment embedded by checkIsTablet. On tablets, finish uses it to decide
     * whether to pop the dialog's last fragment, then clears it.
     */
    private String mLastFragmentTag;
    /**
     * Arguments of the latest replaceFragment, handed to onActivityNotify after a pop. The
     * listener resets it on every back stack change, so it only reaches a pop when the replace
     * added no back stack entry.
     */
    private Bundle mLastBundle;

    /**
     * False only while forceStartActivity runs, so that the startActivity override starts the real
     * activity instead of embedding it.
     */
    private boolean shouldCheckTablet = true;

    private final static int LONG_PRESS_TIME = 4000;
    private long pressStartTime;

    /**
     * Starts as R.id.container and is switched to container_tablet or dialog_container as screens
     * open. The new value stays for later calls, including forceAddFragment and the listener's
     * lookup after a pop.
     */
    private int mFragmentContainerId = R.id.container;

    /**
     * Holds the debug log subscription and every write it starts; all of them are cleared in
     * onDestroy.
     */
    protected CompositeDisposable disposables = new CompositeDisposable();

    /**
     * fragment transactions
     */
    public enum Transaction {
        ADD, REPLACE, POP_LAST_FRAGMENT, POP, POP_BACK_STACK
    }
    /**
     * Only POP changes what the back stack listener does. POP_LAST_FRAGMENT is overwritten by POP
     * as soon as popLastFragment reaches popFragment.
     */
    private Transaction mLastTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phone layouts are locked to portrait; tablets keep whatever orientation the manifest
        // allows.
        if (!Atlantic.isTablet()) {
            //noinspection ResourceType
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {

                // For ADD and REPLACE, mCurrentFragment was already set before the commit. Only a
                // pop has to read the fragment now shown in the container.
                if (mLastTransaction == Transaction.POP) {
                    mCurrentFragment = getSupportFragmentManager().findFragmentById(mFragmentContainerId);
                }
                DefaultFragment fragment = getCurrentFragment();
                if (fragment == null) {
                    return;
                }
                // A fragment revealed by a pop gets mLastBundle, which may be null. Fragments that
                // are not DefaultFragment were filtered out just above.
                if (mLastTransaction == Transaction.POP) {
                    fragment.onActivityNotify(mLastBundle);
                }
                // reset bundle
                mLastBundle = null;
            }
        });
    }

    /**
     * Each request log from the interceptor's subject is written through RxPaperHelper under
     * "requestDetails", keyed by its request time in milliseconds as a string. Two requests with
     * the same time therefore share a key. Write errors are only printed, and the subject's own
     * errors and completion are ignored.
     */
    public void setDebugSubjectListener() {

        HttpCustomLoggingInterceptor
                .getSubject()
                .subscribe(new Observer<RequestLogDetails>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(RequestLogDetails requestLogDetails) {
                        disposables.add(RxPaperHelper
                                .INSTANCE
                                .writeData("requestDetails", Long.toString(requestLogDetails.getRequestTime()), requestLogDetails)
                                .subscribe(() -> {
                                    // file written
                                }, Throwable::printStackTrace));
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * With the inclusive flag, the entry named tag is popped along with everything above it.
     */
    public void clearBackStackInclusive(String tag) {
        getSupportFragmentManager().popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        return super.dispatchTouchEvent(me);
    }

    /**
     * Polling runs only between onResume and onPause. The logout listener is removed later, in
     * onStop, so session callbacks can still arrive while the activity is paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SessionManager.getInstance().registerLogoutListener(this);
        initPolling();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PollManager.getInstance().stopPolling();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SessionManager.getInstance().unregisterLogoutListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.clear();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An incoming intent with "finishActivity" set to true closes the activity through the
        // overridden finish(), which is finish(true).
        if (intent.getExtras() != null && intent.getExtras().getBoolean("finishActivity", false)) {
            finish();
        }
    }

    /**
     * init polling for poll manager
     */
    protected void initPolling() {
        // With a current gateway, the agent is told the app is in the foreground; without one,
        // polling is stopped instead.
        if (GatewayManager.getInstance().getCurrentGateWay() != null) {
            EPOSAgent.appIsInForeground();
        } else {
            PollManager.getInstance().stopPolling();
        }

    }

    /**
     * getter for mCurrentFragment
     * @return mCurrentfragment
     */
    public DefaultFragment getCurrentFragment() {
        // Returns null both when nothing is tracked and when the tracked fragment is not a
        // DefaultFragment.
        if (mCurrentFragment instanceof DefaultFragment) {
            return (DefaultFragment) mCurrentFragment;
        }
        return null;
    }

    public void resetDialogFragment() {
        mDialogFragment = null;
    }

    public void initToolbar(String title) {
        // Shows the up arrow by default.
        this.initToolbar(title, true);
    }

    public void initToolbar(String title, boolean upEnabled) {
        try {
            // While a dialog is open, its own toolbar gets the title, not the activity's.
            if (mDialogFragment != null) {
                mDialogFragment.initToolbar(title, upEnabled);
                return;
            }
            // Layouts without R.id.toolbar leave mToolbar null and change nothing. Any exception
            // during setup is caught and dropped.
            mToolbar = findViewById(R.id.toolbar);

            if (mToolbar == null) {
                return;
            }

            setSupportActionBar(mToolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(title);
                getSupportActionBar().setDisplayHomeAsUpEnabled(upEnabled);
            }
        } catch (Exception e) {
        }
    }

    public void replaceFragment(Fragment fragmentToDisplay) {
        // A null tag means the replacement gets no back stack entry, so Back cannot undo it.
        String tag = null;
        Bundle bundle = fragmentToDisplay != null ? fragmentToDisplay.getArguments() : null;
        replaceFragment(fragmentToDisplay, tag, bundle);
    }

    public void replaceFragment(Fragment fragmentToDisplay, String fragmentToDisplayTag) {
        Bundle bundle = fragmentToDisplay != null ? fragmentToDisplay.getArguments() : null;
        replaceFragment(fragmentToDisplay, fragmentToDisplayTag, bundle);
    }

    public void replaceFragment(Fragment fragmentToDisplay, String fragmentTagToDisplay, Bundle fragmentBundleToDisplay) {
        if (fragmentToDisplay == null) {
            return;
        }
        // The given bundle replaces the fragment's arguments. The two shorter overloads pass the
        // fragment's own arguments, so for them nothing changes.
        fragmentToDisplay.setArguments(fragmentBundleToDisplay);

        //if a dialog is shown and current fragment isn't the previous, then show this fragment on top of dialog
        if (checkDialogIsActive(fragmentToDisplay, fragmentTagToDisplay)) {
            return;
        }

        // A tag already on the back stack, or in the dialog when one is open, cancels the call.
        // Example: replaceFragment(f, "X") with "X" stacked does nothing. SteeringFragment.TAG is
        // exempt and can be shown again.
        if (fragmentTagToDisplay != null && !fragmentTagToDisplay.equals(SteeringFragment.TAG) && isFragmentAdded(fragmentTagToDisplay)) {
            return;
        }

        // Recorded before the commit, so the back stack listener, which runs after it, sees this
        // fragment and transaction.
        mLastTransaction = Transaction.REPLACE;
        mLastBundle = fragmentBundleToDisplay;
        mCurrentFragment = fragmentToDisplay;

        // A tablet layout is detected by the presence of container_tablet. Absence pager screens
        // go to dialog_container instead.
        if (findViewById(R.id.container_tablet) != null) {
            mFragmentContainerId = R.id.container_tablet;

            if (fragmentTagToDisplay != null && fragmentTagToDisplay.equals(AbsencePagerFragment.TAG)) {
                mFragmentContainerId = R.id.dialog_container;
            }
        }

        // The same fade is used for enter, exit, pop enter and pop exit.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        ft.replace(mFragmentContainerId, fragmentToDisplay);
        if (fragmentTagToDisplay != null) {
            ft.addToBackStack(fragmentTagToDisplay);
        }

        // commitAllowingStateLoss does not throw after onSaveInstanceState, but such a commit can
        // be lost if the activity is later restored.
        ft.commitAllowingStateLoss();
    }

    public void replaceFragmentContainer(Fragment fragmentToDisplay, int id) {
        replaceFragmentContainer(fragmentToDisplay, id, null);
    }

    /**
     * Places a fragment in a container chosen by the caller. It skips the dialog redirect, the
     * duplicate check, the tracked state and the back stack; the tag becomes only the fragment's
     * own tag. Tablets get no animation.
     */
    public void replaceFragmentContainer(Fragment fragmentToDisplay, int id, String fragmentToDisplayTag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (!Atlantic.isTablet()) {
            ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        }

        ft.replace(id, fragmentToDisplay, fragmentToDisplayTag).commitAllowingStateLoss();
    }

    public void addFragment(Fragment fragmentToDisplay, String fragmentToDisplayTag) {

        // if a dialog is shown and current fragment isn't the previous, then show this fragment on top of dialog
        if (checkDialogIsActive(fragmentToDisplay, fragmentToDisplayTag)) {
            return;
        }

        // Same dialog and duplicate checks as replaceFragment, in the same order. The add always
        // creates a back stack entry, which is unnamed when the tag is null.
        if (fragmentToDisplayTag != null && !fragmentToDisplayTag.equals(SteeringFragment.TAG) && isFragmentAdded(fragmentToDisplayTag)) {
            return;
        }

        mLastTransaction = Transaction.ADD;
        mCurrentFragment = fragmentToDisplay;

        if (findViewById(R.id.container_tablet) != null) {
            mFragmentContainerId = R.id.container_tablet;

            // On tablet layouts the steering screen replaces the container rather than stacking on
            // it. replaceFragment then runs its checks again, with SteeringFragment.TAG exempt
            // from the duplicate test.
            if (fragmentToDisplayTag != null && fragmentToDisplayTag.equals(SteeringFragment.TAG)) {
                replaceFragment(fragmentToDisplay, fragmentToDisplayTag);
                return;
            } else if (fragmentToDisplayTag != null && fragmentToDisplayTag.equals(AbsencePagerFragment.TAG)) {
                mFragmentContainerId = R.id.dialog_container;
            }
        }

        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                .add(mFragmentContainerId, fragmentToDisplay)
                .addToBackStack(fragmentToDisplayTag)
                .commitAllowingStateLoss();
    }

    /**
     * Skips every check and leaves the tracked fragment and transaction untouched. It uses
     * whatever container id the last navigation selected.
     */
    public void forceAddFragment(Fragment fragmentToDisplay, String fragmentToDisplayTag) {
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                .add(mFragmentContainerId, fragmentToDisplay)
                .addToBackStack(fragmentToDisplayTag)
                .commitAllowingStateLoss();
    }

    public boolean isFragmentAdded(String fragmentTag) {
        return isFragmentAdded(fragmentTag, false);
    }

    /**
     * Passing checkDialog as true ignores an open dialog and searches the activity's own back
     * stack. A null tag, or only unnamed entries, gives false. Entries are compared by equals,
     * from the bottom of the stack up.
     */
    public boolean isFragmentAdded(String fragmentTag, boolean checkDialog) {
        //Check if fragment exists in dialog container.
        if (mDialogFragment != null && !checkDialog) {
            return mDialogFragment.isFragmentAdded(fragmentTag);
        }

        //If no dialog, look in backstack
        if (getSupportFragmentManager() == null) {
            return false;
        }

        if (fragmentTag == null) {
            return false;
        }

        for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
            String backStackFragmentTag = getSupportFragmentManager().getBackStackEntryAt(i).getName();

            if (backStackFragmentTag == null) {
                continue;
            }

            if (backStackFragmentTag.equals(fragmentTag)) {
                return true;
            }
        }

        return false;
    }


    // dialog fragment
    // =============================================================================================

    @SuppressLint("RtlHardcoded")
    private boolean checkDialogIsActive(Fragment fragmentToDisplay, String fragmentTagToDisplay) {
        // in case of absence nested fragment force first fragment
        if (fragmentToDisplay.getTag() != null && fragmentToDisplay.getTag().equals(AbsencePagerFragment.TAG)) {
            // This tests the tag the fragment already carries in a FragmentManager, not the tag
            // argument, so an absence pager fragment always goes to the normal containers.
            return false;
        }
        //if a dialog is shown and current fragment isn't the previous, then show this fragment on top of dialog
        if (mDialogFragment != null) {
            // Returning true tells the caller the dialog has taken the fragment, so the caller
            // must not commit anything itself.
            mDialogFragment.addFragment(fragmentToDisplay, fragmentTagToDisplay);
            return true;
        }

        return false;
    }

    public void showDialogFragment(Fragment fragmentToDisplay) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        ft.add(R.id.dialog_container, fragmentToDisplay);
        // Naming the entry ADialogFragment.TAG lets popFragment(ADialogFragment.TAG) remove the
        // dialog and everything stacked above it.
        ft.addToBackStack(ADialogFragment.TAG);
        ft.commitAllowingStateLoss();
    }

    // pop fragment
    // =============================================================================================

    public void popLastFragment(boolean u) {
        // Passing true as u skips an open dialog and pops the activity's own top entry.
        mLastTransaction = Transaction.POP_LAST_FRAGMENT;
        if (!u && mDialogFragment != null) {
            mDialogFragment.popLastFragment();
            return;
        }

        // The top entry's index, which is -1 when the stack is empty; in that case nothing is
        // popped.
        int backStackEntryNum = getSupportFragmentManager().getBackStackEntryCount() - 1;

        if (backStackEntryNum < 0) {
            return;
        }

        // Pops by the top entry's name with the inclusive flag. If that entry was added without a
        // name, popBackStack(null, POP_BACK_STACK_INCLUSIVE) clears the whole back stack, not just
        // the top entry.
        popFragment(getSupportFragmentManager().getBackStackEntryAt(backStackEntryNum).getName());
    }

    public void popLastFragment() {
        this.popLastFragment(false);
    }

    public void popFragment(String fragmentTag) {
        // A flags value of 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE.
        this.popFragment(fragmentTag, 1);
    }

    public void popFragment(String fragmentTag, int flags) {
        try {
            mLastTransaction = Transaction.POP;
            // On tablets an open dialog pops the same tag, and then the activity's back stack is
            // popped as well. An IllegalStateException from the fragment manager is only printed.
            if (Atlantic.isTablet() && mDialogFragment != null) {
                mDialogFragment.popFragment(fragmentTag);
            }
            getSupportFragmentManager().popBackStack(fragmentTag, flags);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    // fragment launches activity
    // =============================================================================================

    private boolean checkIsTablet(Intent intent) {
        // The dialog created for the embedded fragment gets a null tag.
        return this.checkIsTablet(intent, null);
    }

    /**
     * Returns true whenever embedding was attempted, even if reflection then failed. Callers must
     * then start nothing. A false result means the normal activity start goes ahead.
     */
    private boolean checkIsTablet(Intent intent, String tabletFragmentTag) {
        if (!shouldCheckTablet) {
            return false;
        }

        View containerTablet = findViewById(R.id.container_tablet);

        if (containerTablet == null) {
            return false;
        }

        // This container choice persists for every later add, replace and back stack lookup.
        mFragmentContainerId = R.id.container_tablet;

        String name = intent.resolveActivity(getPackageManager()).getClassName();

        try {
            // Loads the resolved class and calls its first public constructor with no arguments.
            // The result is a plain object never attached to a window, used only to call its
            // hooks.
            Class<?> activityClass = Class.forName(name);
            Constructor<?> constructors[] = activityClass.getConstructors();

            Object o = constructors[0].newInstance();

            if (o instanceof DefaultActivity) {
                DefaultActivity tmpActivity = (DefaultActivity) o;
                Fragment fragment = tmpActivity.getFragment(intent.getExtras());
                mLastFragmentTag = tmpActivity.getFragmentTag();
                mCurrentFragment = fragment;
                if (fragment != null) {
                    // The dialog's nested fragment comes from a second getFragment call with the
                    // same extras, while mCurrentFragment keeps the first result.
                    if (tmpActivity.showInDialog()) {
                        mDialogFragment = new ADialogFragment();
                        mDialogFragment.setNestedFragment(tmpActivity.getFragment(intent.getExtras()), tabletFragmentTag);
                        showDialogFragment(mDialogFragment);
                    } else {
                        // shouldAddFragment chooses between stacking on the current screen and
                        // replacing it. Both paths go through the normal dialog and duplicate
                        // checks.
                        if (tmpActivity.shouldAddFragment()) {
                            addFragment(fragment, tmpActivity.getFragmentTag());
                        } else {
                            replaceFragment(fragment, tmpActivity.getFragmentTag());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Defaults are replace, no dialog and no fragment. On tablet layouts, a target that keeps them
     * is intercepted, yet nothing is shown and no activity starts.
     */
    protected boolean shouldAddFragment() {
        return false;
    }

    protected boolean showInDialog() {
        return false;
    }

    protected Fragment getFragment(Bundle bundle) {
        return null;
    }

    public String getFragmentTag() {
        return null;
    }

    public void popBackStack() {
        // Popping while finishing is skipped, because the fragments are about to be torn down
        // anyway.
        if (!this.isFinishing()) {
            getSupportFragmentManager().popBackStack();
        }
    }

    public void forceStartActivity(Intent intent) {
        // startActivity runs synchronously, so only this one call bypasses tablet embedding.
        shouldCheckTablet = false;
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        shouldCheckTablet = true;
    }

    @Override
    public void startActivity(Intent intent) {

        // Intents with "openUrl" set skip embedding, the "transition" extra and the fade override.
        if (intent.getBooleanExtra("openUrl", false)) {
            super.startActivity(intent);
            return;
        }

        if (checkIsTablet(intent)) {
            return;
        }

        // Marks the launch as not using a shared element transition;
        // startActivityWithSharedTransition sets this to true.
        intent.putExtra("transition", false);

        super.startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {

        if (intent.getBooleanExtra("openUrl", false)) {
            super.startActivityForResult(intent, requestCode);
            return;
        }

        // An embedded target is never started, so no result will come back for requestCode.
        if (checkIsTablet(intent)) {
            return;
        }

        intent.putExtra("transition", false);

        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public void startActivityAndClearStack(boolean ignoreCurrent, Class<?> activityToStart) {
        this.startActivityAndClearStack(ignoreCurrent, activityToStart, null);
    }

    public void startActivityAndClearStack(boolean ignoreCurrent, Class<?> activityToStart, Bundle bundle) {
        this.startActivityAndClearStack(ignoreCurrent, activityToStart, bundle, null);
    }

    public void startActivityAndClearStack(boolean ignoreCurrent, Class<?> activityToStart, Bundle bundle, String popBackStackTag) {
        // With ignoreCurrent false and a dialog open, the call only closes the dialog and starts
        // nothing.
        if (!ignoreCurrent && mDialogFragment != null) {
            mDialogFragment.popBackStack();
            popFragment(ADialogFragment.TAG);
            mDialogFragment = null;
            return;
        }

        // Tablets with more than one back stack entry pop instead of starting an activity. The
        // dialog pops to popBackStackTag with flags 0 and bundle; without a dialog the top entry
        // is popped and bundle is not used.
        if (Atlantic.isTablet() && getSupportFragmentManager().getBackStackEntryCount() > 1) {
            if (mDialogFragment != null) {
                mDialogFragment.popFragment(popBackStackTag, 0, bundle);
            } else {
                popBackStack();
            }
            return;
        }

        Intent intent = new Intent(getApplicationContext(), activityToStart);
        // With FLAG_ACTIVITY_CLEAR_TOP, an instance of the target already in the task has every
        // activity above it finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Calls the superclass directly, skipping this class's tablet embedding and the
        // "transition" extra.
        DefaultActivity.super.startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public void finish(boolean ignoreCurrent) {
        // Plain finish() passes true, so this dialog-closing branch runs only for explicit
        // finish(false) calls.
        if (!ignoreCurrent && mDialogFragment != null) {
            mDialogFragment.popBackStack();
            popFragment(ADialogFragment.TAG);
            mDialogFragment = null;
            return;
        }

        if (Atlantic.isTablet()) {
            // On tablets with a dialog but no last fragment tag, neither branch runs and the
            // activity stays open.
            if (mDialogFragment != null && mLastFragmentTag != null) {
                mDialogFragment.popLastFragment();
                mLastFragmentTag = null;
            } else if (mDialogFragment == null) {
                // Without a dialog, the activity closes only when its back stack is empty;
                // otherwise one entry is popped.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    super.finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } else {
                    popLastFragment();
                }
            }
        } else {
            // A phone screen opened with a shared element transition reverses it on close. The
            // static flag is then reset so later closes use the fade.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && AnimationUtils.sStartedWithTransition) {
                super.supportFinishAfterTransition();
                AnimationUtils.sStartedWithTransition = false;
            } else {
                super.finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }
    }

    public void forceFinish() {
        // Goes straight to Activity.finish, skipping the dialog and tablet handling in
        // finish(boolean).
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void finish() {
        // Routes system and framework calls to finish through the tablet-aware finish(true).
        this.finish(true);
    }

    private void showWarningPairingDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.caution).setMessage(R.string.in_pairing_process)
                .setPositiveButton(R.string.quit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int arg1) {
                        dialogInterface.dismiss();
                        // Choosing Quit runs finish(true); cancelling only closes the dialog.
                        finish();
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).show();
    }

    // transitions
    // =============================================================================================

    public void transitionToActivity(Class<?> activityClass, View view, int transitionNameResId) {
        this.transitionToActivity(activityClass, view, getString(transitionNameResId));
    }

    public void transitionToActivity(Class<?> activityClass, View view, String transitionName) {
        // TransitionHelper builds the shared element pairs, starting from this view and name.
        this.startActivity(
                activityClass,
                TransitionHelper.createSafeTransitionParticipants(this, false, new Pair<>(view, transitionName)));
    }

    public void startActivityWithSharedTransition(Intent intent, View view, String fragmentTag) {
        // The static flag is set before the tablet check, so it stays true even when the target is
        // embedded.
        AnimationUtils.sStartedWithTransition = true;
        intent.putExtra("transition", true);

        if (checkIsTablet(intent)) {
            return;
        }

        // fragmentTag is passed as the shared element's transition name.
        this.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(this, view, fragmentTag).toBundle());
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Class<?> activityClass, Pair<View, String>[] pairs) {
        AnimationUtils.sStartedWithTransition = true;
        Intent intent = new Intent(this, activityClass);
        intent.putExtra("transition", true);
        // Tablet layouts embed the target instead, and the scene transition options are not used.
        if (checkIsTablet(intent)) {
            return;
        }

        this.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(this, pairs).toBundle());
    }

    public boolean isDialogVisible() {
        return mDialogFragment != null;
    }

    // session consumer
    // =============================================================================================

    protected void logOut() {
        // MainActivity.ignoreLogout set to true suppresses the whole logout.
        if (MainActivity.ignoreLogout) {
            return;
        }
        // The listener is removed first so no more session callbacks reach this screen during
        // teardown.
        SessionManager.getInstance().unregisterLogoutListener(this);
        ATAccountManager.INSTANCE.clear(false, false);
        EPOSAgent.clearManagers();
        // The activity switch is posted to the UI thread, so logOut can be called from any thread.
        // EntryActivity starts without tablet embedding, then this activity closes without the
        // dialog and tablet handling.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(DefaultActivity.this, EntryActivity.class);
                forceStartActivity(intent);
                forceFinish();
            }
        });
    }

    @Override
    public void sessionExpired() {
        // Uses the application context so the message is not tied to this window.
        Toast.makeText(getApplicationContext(), R.string.your_session_expired, Toast.LENGTH_LONG).show();
        logOut();
    }

    @Override
    public void onConnectionStateChanged(SessionManager.InternetConnectionState connectionState) {
        if (!Atlantic.isInDemoMode()) {
            // Any state other than CONNECTION_NOT_AVAILABLE shows the logged-in message. Demo mode
            // shows no message at all.
            if (connectionState == SessionManager.InternetConnectionState.CONNECTION_NOT_AVAILABLE) {
                Toast.makeText(DefaultActivity.this, Atlantic.APP_RESOURCES.getString(R.string.connection_not_available), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(DefaultActivity.this, Atlantic.APP_RESOURCES.getString(R.string.logged_in), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onServerStateChanged(SessionManager.ServerConnectionState serverConnectionState) {

    }

    @Override
    public void userIsLoggedOut(boolean loggedOut) {
        // Only a true value starts the logout.
        if (loggedOut) {
            logOut();
        }
    }

    @Override
    public void userReloged() {
    }

    // menu
    // =============================================================================================

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Tints only the icons already in the menu when this runs. mutate keeps the colour filter
        // from reaching other users of the same drawable. Returning true lets the menu be shown.
        for (int i = 0; i < menu.size(); i++) {
            Drawable drawable = menu.getItem(i).getIcon();
            if (drawable != null) {
                drawable.mutate();
                drawable.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the whole activity on tablets, bypassing finish(boolean), and acts like Back
        // on phones. Every item is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            if (Atlantic.isTablet()) {
                super.finish();
            } else {
                onBackPressed();
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {

        // On tablets Back does nothing here, because super.onBackPressed is never called.
        if (!Atlantic.isTablet()) {
            if (Atlantic.isInPairingProcess() && getCurrentFragment() != null
                    && getCurrentFragment().shouldShowPairingWarning()) {
                showWarningPairingDialog();
            } else {
                // Example: with one back stack entry, that entry is popped; with none,
                // finish(true) closes the activity.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    popLastFragment();
                } else {
                    finish();
                }
            }
        }
    }

    public String getActivityTitle() {
        // Returns no title by default.
        return null;
    }
}
