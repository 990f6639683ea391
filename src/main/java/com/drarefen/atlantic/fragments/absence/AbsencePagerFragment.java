/*
 * Shows two absence pages in a swipeable ViewPager, with a PagerIndicator that follows the pager.
 * onCreateView only looks up the pager and the indicator. onActivityCreated runs after it: it
 * fills mFragments with a HomeAbsenceFragment and an AbsenceTemperatureFragment, attaches the
 * inner adapter, and then gives the pager to the indicator. The adapter holds no pages of its own
 * and reads both the count and the items from the outer list.
 */
package com.drarefen.atlantic.fragments.absence;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.views.PagerIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager for the absence screens: HomeAbsenceFragment, then AbsenceTemperatureFragment.
 */
public class AbsencePagerFragment extends Fragment {

    public static final String TAG = "AbsencePagerFragment";

    /**
     * Shared with AbsenceAdapter, which serves these exact instances by position: page 0 is the
     * home page and page 1 is the temperature page.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    private AbsenceAdapter mAdapter;
    private ViewPager mViewPager;
    private PagerIndicator mPagerIndicator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pager_absence, container, false);
        mViewPager = rootView.findViewById(R.id.view_pager);
        mPagerIndicator = rootView.findViewById(R.id.pager_indicator);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The child fragment manager makes the pages nested fragments of this one rather than of
        // the activity.
        mAdapter = new AbsenceAdapter(getChildFragmentManager());

        // The pages are added before setAdapter because the adapter reads getCount from this list.
        // Each run of this method replaces the pages held in the field.
        mFragments.clear();
        mFragments.add(new HomeAbsenceFragment());
        mFragments.add(new AbsenceTemperatureFragment());
        mViewPager.setAdapter(mAdapter);
        mPagerIndicator.setIndicatorColor(R.color.white);
        mPagerIndicator.setupViewPager(mViewPager);

    }


    private class AbsenceAdapter extends FragmentStatePagerAdapter {
        AbsenceAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A position outside the list makes List.get throw, so the pager must only ask for
            // positions below getCount.
            return mFragments.get(position);
        }


        @Override
        public int getCount() {
            return mFragments.size();
        }
    }
}
