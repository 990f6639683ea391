/*
 * Hosts a stack of child screens inside one container, with its own toolbar that follows whichever
 * child is on top. Children go in through addFragment or a nested fragment stored by
 * setNestedFragment before the activity is created. They leave through the pop methods, each of
 * which records the kind of operation in mLastTransaction. Every change to the child back stack
 * fires two listeners. The first rebuilds the toolbar title, navigation icon and menu from the top
 * DefaultFragment. The second passes any pending bundle to that fragment after a pop and restyles
 * its view. Leaving the last child hands control back to the hosting DefaultActivity.
 */
package com.drarefen.atlantic.fragments;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.fragments.pairing.PairingProgressFragment;
import com.drarefen.atlantic.managers.AnalyticsManager;
import com.drarefen.atlantic.models.AnalyticsEvent;
import com.drarefen.atlantic.utils.DimensionUtils;

public class ADialogFragment extends Fragment {
    // ╔══════════════════════════════════════════════════════╗
    // ║ Static                                               ║
    // ╚══════════════════════════════════════════════════════╝
    public static final String TAG = "ADialogFragment";

    // ╔══════════════════════════════════════════════════════╗
    // ║ Properties                                           ║
    // ╚══════════════════════════════════════════════════════╝

    private Toolbar mToolbar;

    /**
     * Records which kind of operation ran last; only POP makes the back stack listener call
     * onActivityNotify on the new top fragment.
     */
    private DefaultActivity.Transaction mLastTransaction;
    /**
     * Stored by setNestedFragment and committed in onActivityCreated, so it must be set before
     * that callback runs.
     */
    private Fragment mNestedFragment;
    private String mFragmentTag;
    /**
     * Bundle handed to the new top fragment after a POP; it is reset to null on every back stack
     * change that finds a current fragment.
     */
    private Bundle mLastBundle;

    /**
     * Remembers the icon removed by initToolbar(title, false) so a later call with true can put it
     * back.
     */
    private Drawable lastNavigationIcon = null;

    // ╔══════════════════════════════════════════════════════╗
    // ║ Lifecycle                                            ║
    // ╚══════════════════════════════════════════════════════╝

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.atlantic_dialog_fragment, container, false);

        setHasOptionsMenu(true);

        mToolbar = view.findViewById(R.id.toolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A child that can go back loses only itself; otherwise the child stack is popped
                // once and the activity is asked to remove this whole container.
                if(getCurrentFragment() != null && getCurrentFragment().canGoBack()) {
                    popLastFragment();
                }
                else if(getActivity() != null) {
                    getChildFragmentManager().popBackStack();
                    ((DefaultActivity) getActivity()).popLastFragment(true);
                }
            }
        });

        // Rebuilding on each back stack change keeps the toolbar in step with whichever child is
        // now on top.
        getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                initToolbar();
            }
        });

        return view;
    }

    /**
     * Sets the toolbar title and shows or hides the navigation icon
     *
     * @param title String
     * @param showNavigationIcon boolean
     */
    public void initToolbar(final String title, final boolean showNavigationIcon) {

        mToolbar.setTitle(title);
        // When hiding, an icon already present is saved first. When showing with nothing saved,
        // the toolbar is left unchanged.
        if(!showNavigationIcon) {
            if(mToolbar.getNavigationIcon() != null) {
                lastNavigationIcon = mToolbar.getNavigationIcon();
            }
            mToolbar.setNavigationIcon(null);
        }
        else {
            if(lastNavigationIcon != null) {
                mToolbar.setNavigationIcon(lastNavigationIcon);
            }
        }
    }

    /**
     * Initialize the toolbar
     */
    private void initToolbar() {

        // A null title keeps whatever title the toolbar already shows.
        final DefaultFragment fragment = getCurrentFragment();
        if(fragment != null && fragment.getFragmentTitle() != null) {
            mToolbar.setTitle(fragment.getFragmentTitle());
        }

        // Setup back/close icon
        Drawable navigationIcon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_close);
        // The close icon is the default, and the back arrow is used only when the top child
        // reports canGoBack.
        if(fragment != null && fragment.canGoBack()) {
            navigationIcon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_arrow_back);
        }

        // The cast requires both icon resources to be BitmapDrawables, and the bitmap is rescaled
        // to a 36 dp square.
        Bitmap bitmap = ((BitmapDrawable) navigationIcon).getBitmap();
        final int dp = (int) DimensionUtils.dp2px(requireContext(), 36);

        navigationIcon = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, dp, dp, true));
        // SRC_ATOP tints every opaque pixel of the icon with the primary colour.
        navigationIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);

        // The icon is built in every case, but it is dropped when the child asks for no navigation
        // icon.
        if(fragment != null && !fragment.displayNavigationIcon()) {
            mToolbar.setNavigationIcon(null);
        }
        else {
            mToolbar.setNavigationIcon(navigationIcon);
        }

        // Clearing first stops items from earlier children from piling up, because inflateMenu
        // adds to the existing menu.
        mToolbar.getMenu().clear();
        int menuId = R.menu.menu_empty;
        if(fragment != null) {
            // A menu id of -1 means the child has no menu of its own, so the empty menu is used
            // instead.
            mToolbar.inflateMenu(fragment.getToolbarMenu() != - 1 ? fragment.getToolbarMenu() : menuId);
        }
        else {
            mToolbar.inflateMenu(R.menu.menu_empty);
        }
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Only the leave item is handled. Confirming it pushes a progress screen already
                // set to SUCCESS on top of the stack.
                if(item.getItemId() == R.id.assisted_program_leave) {
                    AnalyticsManager.getInstance().logEvent(AnalyticsEvent.ASSISTANT_QUITTER);
                    new AlertDialog.Builder(requireContext())
                            .setTitle(R.string.caution)
                            .setMessage(R.string.assisted_time_program_leave_confirm)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    PairingProgressFragment progressFragment = new PairingProgressFragment();
                                    progressFragment.setStatus(PairingProgressFragment.ProgressStatus.SUCCESS, getString(R.string.pairing_success_device));
                                    addFragment(progressFragment, PairingProgressFragment.TAG);
                                }
                            })
                            .show();
                }
                // The listener returns false for every item, including the handled one.
                return false;
            }
        });
    }

    /**
     * Returns the current fragment
     *
     * @return DefaultFragment
     */
    private DefaultFragment getCurrentFragment() {

        if(getChildFragmentManager().getBackStackEntryCount() == 0) {
            return null;
        }

        // This relies on each back stack entry adding exactly one child, so the top entry's
        // position matches the fragments list. With 3 entries, index 2 is read, and if the list
        // holds only 2 fragments the method returns null.
        final int index = getChildFragmentManager().getBackStackEntryCount() - 1;
        if(index >= getChildFragmentManager().getFragments().size()) {
            return null;
        }

        Fragment fragment =  getChildFragmentManager().getFragments().get(index);
        if(fragment instanceof DefaultFragment) {
            return (DefaultFragment) fragment;
        }

        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A nested fragment set before this point becomes the first child.
        if(mNestedFragment != null) {
            addFragment(mNestedFragment, mFragmentTag);
        }

        getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {

                DefaultFragment fragment = getCurrentFragment();
                if(fragment == null) {
                    return;
                }

                // Only a pop through popFragment delivers the bundle, and that bundle may be null
                // when none was passed.
                if(mLastTransaction == DefaultActivity.Transaction.POP) {
                    fragment.onActivityNotify(mLastBundle);
                }
                mLastBundle = null;

                // Once laid out, clear the padding of the current fragment and give it a white background
                final View view = fragment.getView();
                if(view != null) {
                    view.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    // The listener removes itself, so padding and background are
                                    // applied once per back stack change, after layout.
                                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    view.setPadding(0, 0, 0, 0);
                                    view.setBackgroundColor(Color.WHITE);
                                }
                            }
                    );
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Lets the activity drop its reference to this container.
        if(getActivity() != null) {
            ((DefaultActivity) getActivity()).resetDialogFragment();
        }
    }

    // ╔══════════════════════════════════════════════════════╗
    // ║ Methods                                              ║
    // ╚══════════════════════════════════════════════════════╝

    /**
     * Adds a new fragment to the dialog fragment back stack
     * @param fragment Fragment
     * @param tag String
     */
    public void addFragment(final Fragment fragment, final String tag) {

        // The method returns without doing anything before the fragment is attached, because
        // getChildFragmentManager needs a host.
        if(!isAdded()) {
            return;
        }

        // A null tag falls back to the class's simple name, so every entry gets a non-null name
        // that isFragmentAdded and popFragment can match.
        mLastTransaction = DefaultActivity.Transaction.ADD;
        getChildFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                .add(R.id.dialog_fragment_container, fragment)
                .addToBackStack(tag == null ? fragment.getClass().getSimpleName() : tag )
                .commitAllowingStateLoss();
    }

    public void popLastFragment() {

        if(!isAdded()) {
            return;
        }

        // This value is overwritten with POP by the popFragment call below, so a pop of the last
        // fragment still notifies the new top.
        mLastTransaction = DefaultActivity.Transaction.POP_LAST_FRAGMENT;

        final int index = getChildFragmentManager().getBackStackEntryCount() - 1;
        // An empty back stack gives index -1, so nothing is popped.
        if(index < 0) {
            return;
        }

        String fragmentTag = getChildFragmentManager().getBackStackEntryAt(index).getName();
        popFragment(fragmentTag);
    }

    /**
     * Pops the back stack down to and including the fragment with the specified tag
     * @param fragmentTag String
     */
    public void popFragment(final String fragmentTag) {
        this.popFragment(fragmentTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Pops the fragment with the specified tag
     *
     * @param fragmentTag String
     * @param flags int
     */
    public void popFragment(final String fragmentTag, final int flags) {

        // The value is recorded even when the fragment is not attached and no pop happens.
        mLastTransaction = DefaultActivity.Transaction.POP;

        if(!isAdded()) {
            return;
        }

        // A tag equal to this class's TAG is never popped. A null tag passes the check and goes to
        // popBackStack with the given flags.
        if(fragmentTag == null || !fragmentTag.equals(TAG)) {
            for(int i = 0; i < getChildFragmentManager().getBackStackEntryCount(); i++) {
                Log.e("TAG", getChildFragmentManager().getBackStackEntryAt(i).getName());
            }

            getChildFragmentManager().popBackStack(fragmentTag, flags);
        }
    }

    public void popFragment(final String identifier, final int flags, final Bundle lastBundle) {
        // The bundle is stored before popping so the back stack listener can deliver it to the
        // fragment that ends up on top.
        mLastBundle = lastBundle;
        popFragment(identifier, flags);
    }

    /**
     * Checks whether the specified fragment is added to the back stack or not
     *
     * @param fragmentTag String
     *
     * @return boolean
     */
    public boolean isFragmentAdded(final String fragmentTag) {

        if(!isAdded()) {
            return false;
        }

        // Matching is done by back stack entry name, which addFragment sets to the tag or class
        // name, and a null tag never matches.
        if(fragmentTag == null) {
            return false;
        }

        for(int i = 0; i < getChildFragmentManager().getBackStackEntryCount(); i++) {
            String tag = getChildFragmentManager().getBackStackEntryAt(i).getName();

            if(tag != null && tag.equals(fragmentTag)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Pops the top of the back stack
     */
    public void popBackStack() {

        if(!isAdded()) {
            return;
        }

        // Unlike popFragment, this pops only the top entry and does not trigger onActivityNotify.
        mLastTransaction = DefaultActivity.Transaction.POP_BACK_STACK;
        getChildFragmentManager().popBackStack();
    }

    /**
     * This only stores the values, and the fragment is added in onActivityCreated.
     */
    public void setNestedFragment(Fragment nestedFragment, String fragmentTag) {
        mNestedFragment = nestedFragment;
        mFragmentTag = fragmentTag;
    }

}
