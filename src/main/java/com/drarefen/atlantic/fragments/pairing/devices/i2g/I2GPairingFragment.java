/*
 * Takes the user through a paged series of preparation steps for an I2G device, then opens the
 * search explanation activity. The sub type is read from the "deviceSubType" argument; its steps
 * feed the pager adapter, and the same value is passed on as the "i2gSubType" extra. updateButtons
 * keeps the previous, next and ready buttons in line with the current page. It runs from the page
 * change callback, after each arrow tap, and once at start, and it enables ready only on the last
 * page.
 */
package com.drarefen.atlantic.fragments.pairing.devices.i2g;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.pairing.devices.i2g.I2GSearchExplanationActivity;
import com.drarefen.atlantic.adapters.PairingInstructionStepAdapter;
import com.drarefen.atlantic.fragments.pairing.devices.PairingFragment;
import com.drarefen.atlantic.models.I2GSubType;
import com.drarefen.atlantic.views.PagerIndicator;

public class I2GPairingFragment extends PairingFragment {
    public final static String TAG = "I2GPairingFragment";
    private ViewPager2 mViewPager;
    private ImageView mNextBtn, mPreviousBtn;
    private PagerIndicator mPagerIndicator;
    /**
     * This stays null when there are no arguments or no "deviceSubType", and in that case a null
     * extra is sent when ready is tapped.
     */
    private I2GSubType subType = null;
    private Button mReadyBtn;

    /**
     * The callback is registered once the adapter is set and is unregistered in onDestroy.
     */
    private ViewPager2.OnPageChangeCallback onPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            updateButtons(position);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_i2g_pairing_how_to, container, false);

        mReadyBtn = view.findViewById(R.id.ready_button);
        mPreviousBtn = view.findViewById(R.id.previous_page_button);
        mNextBtn = view.findViewById(R.id.next_page_button);
        mViewPager = view.findViewById(R.id.view_pager);
        mPagerIndicator = view.findViewById(R.id.pager_indicator);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateToolbarTitle(getString(R.string.prepare_heater_title), true);

        // Without a sub type the pager gets no adapter, and updateButtons then returns early, so
        // the buttons keep their states from the layout.
        if (getArguments() != null) {
            subType = (I2GSubType) getArguments().getSerializable("deviceSubType");
            if (subType != null) {
                mViewPager.setAdapter(new PairingInstructionStepAdapter(requireContext(), subType.getSteps()));
                mViewPager.registerOnPageChangeCallback(onPageChangeCallback);
                mPagerIndicator.setupViewPager(mViewPager);
            }
        }

        mReadyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    Intent intent = new Intent(requireContext(), I2GSearchExplanationActivity.class);
                    intent.putExtra("i2gSubType", subType);
                    getActivity().startActivity(intent);
                }
            }
        });

        // Sets the first-page state straight away instead of waiting for a page change.
        updateButtons(0);

        mPreviousBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // updateButtons reads the pager's actual current item after the move, not the
                // computed position, so the buttons match the page really shown.
                int position = mViewPager.getCurrentItem() - 1;
                mViewPager.setCurrentItem(position);
                updateButtons(mViewPager.getCurrentItem());
            }
        });


        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = mViewPager.getCurrentItem() + 1;
                mViewPager.setCurrentItem(position);
                updateButtons(mViewPager.getCurrentItem());
            }
        });
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    /**
     * Clamps the position into the adapter range before deciding states. For example, with 4 steps
     * maxPosition is 4 and the last index is 3: position 5 becomes 3, which dims and disables next
     * and enables ready; position -1 becomes 0, which dims and disables previous.
     */
    private void updateButtons(int position) {
        RecyclerView.Adapter<?> adapter = mViewPager.getAdapter();
        if (adapter == null) {
            return;
        }


        int maxPosition = adapter.getItemCount();

        if (position < 0) {
            position = 0;
        } else if (position > maxPosition - 1) {
            position = maxPosition - 1;
        }

        mPreviousBtn.setAlpha(position == 0 ? 0.7f : 1);
        mPreviousBtn.setEnabled(position != 0);

        mNextBtn.setAlpha(position == maxPosition - 1 ? 0.7f : 1);
        mNextBtn.setEnabled(position != maxPosition - 1);

        // Elevation is only set on API 21 and above. A disabled arrow gets 0 so it looks flat next
        // to the enabled one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mPreviousBtn.setElevation(position == 0 ? 0 : 3);
            mNextBtn.setElevation(position == maxPosition - 1 ? 0 : 3);
        }

        mReadyBtn.setEnabled(position == maxPosition - 1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mViewPager.unregisterOnPageChangeCallback(onPageChangeCallback);
    }
}
