/*
 * Base class for screens, giving default answers to the questions that ADialogFragment and the
 * host activity ask about the top screen: title, back behaviour, navigation icon, menu and close
 * button. Subclasses override these hooks. It also wires an optional header view that appears only
 * on tablets and routes its close button to the host activity. Its Rx subscriptions are cleared
 * when the fragment is destroyed.
 */
package com.drarefen.atlantic.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.views.HeaderView;

import io.reactivex.disposables.CompositeDisposable;

public class DefaultFragment extends Fragment {

    // ╔══════════════════════════════════════════════════════╗
    // ║ Properties                                           ║
    // ╚══════════════════════════════════════════════════════╝
    private HeaderView headerView;
    /**
     * Subclasses add their subscriptions here so that onDestroy clears them in one place.
     */
    public CompositeDisposable disposables = new CompositeDisposable();
    // ╔══════════════════════════════════════════════════════╗
    // ║ Methods                                              ║
    // ╚══════════════════════════════════════════════════════╝

    /**
     * Initializes the header view, using a default title
     *
     * @param main View
     */
    public void initHeader(final View main) {
        initHeader(main, getFragmentTitle());
    }

    public void initHeader(final View main, final String title) {

        if(main == null) {
            return;
        }

        headerView = main.findViewById(R.id.view_header);
        if(headerView != null) {
            // The header is shown only on tablets and is hidden otherwise.
            headerView.setVisibility(Atlantic.isTablet() ? View.VISIBLE : View.GONE);
            headerView.setCloseIconVisible(isClosable());
            headerView.setCloseIcon(getCloseIcon());
            headerView.init(title, new HeaderView.OnHeaderViewCloseClickListener() {
                @Override
                public void onCloseButtonClick() {
                    DefaultFragment.this.onCloseButtonClick();
                }
            });
        }
    }

    /**
     * Refreshes the header when one was found by initHeader, and forwards the title and icon flag
     * only when the host is a DefaultActivity.
     */
    public void updateToolbarTitle(final String title, final Boolean showNavigationIcon) {

        if(headerView != null) {
            headerView.init(title, new HeaderView.OnHeaderViewCloseClickListener() {
                @Override
                public void onCloseButtonClick() {
                    DefaultFragment.this.onCloseButtonClick();
                }
            });
        }

        if(getActivity() instanceof DefaultActivity) {
            ((DefaultActivity)getActivity()).initToolbar(title, showNavigationIcon);
        }
    }

    protected void onCloseButtonClick() {
        if(getActivity() != null) {
            ((DefaultActivity) getActivity()).popLastFragment();
        }
    }

    public HeaderView getHeader() {
        // The header is looked up from the current view on each call, and the method returns null
        // before a view exists or once it is gone.
        return getView() != null ? (HeaderView) getView().findViewById(R.id.view_header) : null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearDisposable();
    }

    private void clearDisposable(){
        // clear() disposes the current subscriptions but leaves the container usable for new ones.
        disposables.clear();
    }

    // ╔══════════════════════════════════════════════════════╗
    // ║ Abstract                                             ║
    // ╚══════════════════════════════════════════════════════╝

    /**
     * Returns the fragment title
     *
     * @return String
     */
    public String getFragmentTitle() {
        // A null title tells ADialogFragment to keep its current toolbar title.
        return null;
    }

    /**
     * Checks whether the fragment can go back or not
     *
     * @return boolean
     */
    public boolean canGoBack() {
        // With false, ADialogFragment shows a close icon, and its navigation click removes the
        // whole container instead of only this screen.
        return false;
    }

    /**
     * Checks if we should show the pairing warning or not
     *
     * @return boolean
     */
    public boolean shouldShowPairingWarning() {
        return true;
    }

    /**
     * Checks whether we should display the navigation icon, when the activity is a dialog fragment container
     * @return boolean
     */
    public boolean displayNavigationIcon() {
        return true;
    }

    public boolean isClosable() {
        return false;
    }

    public int getCloseIcon() {
        return R.drawable.ic_close;
    }

    /**
     * Returns the menu Id to inflate
     *
     * @return int
     */
    public int getToolbarMenu() {
        // The value -1 means no menu, and ADialogFragment then inflates its empty menu.
        return -1;
    }

    public boolean onBackPressed() {
        return true;
    }

    /**
     * Called by ADialogFragment when this fragment becomes the top after a popFragment; the bundle
     * may be null.
     */
    public void onActivityNotify(final Bundle bundle) {

    }
}
