/*
 * Row of dot indicators that tracks a ViewPager or a ViewPager2. Each setupViewPager overload
 * requires an adapter and registers a page-change callback that repaints the dots on selection. It
 * then builds one dot per page, with the current page filled. The dots are plain ImageViews in an
 * inflated container, and their backgrounds are swapped between filled and empty drawables. The
 * filled dot is tinted with the color resource held in mColor.
 */
package com.drarefen.atlantic.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.drarefen.atlantic.R;

public class PagerIndicator extends LinearLayout {

    private LinearLayout mContainer;
    /**
     * This color resource id is resolved only when the dots are repainted, so setIndicatorColor
     * takes effect at the next page change or setup.
     */
    private int mColor = R.color.pager_indicator;

    public PagerIndicator(Context context) {
        super(context);
        init();
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PagerIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.pager_indicator, this);
        mContainer = findViewById(R.id.pager_indicator_container);
    }

    public void setupViewPager(ViewPager2 viewPager2) {
        // Checked before the callback is registered, so a failed setup leaves no listener behind.
        if (viewPager2.getAdapter() == null) {
            throw new IllegalArgumentException("ViewPager must have an adapter");
        }

        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                updateSelectedView(position);
            }
        });

        // Dots are built after registration, from the adapter's item count and the current page.
        addItems(viewPager2.getAdapter().getItemCount(), viewPager2.getCurrentItem());
    }

    public void setupViewPager(ViewPager viewPager) {
        if (viewPager.getAdapter() == null) {
            throw new IllegalArgumentException("ViewPager must have an adapter");
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateSelectedView(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        addItems(viewPager.getAdapter().getCount(), viewPager.getCurrentItem());
    }

    private void addItems(int count, int selected) {
        // A single page gets no dots, and the container is left as it was, including any dots from
        // an earlier setup.
        if(count==1){
            return;
        }
        // Clears earlier dots, so repeated setup calls do not stack rows.
        mContainer.removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(getContext());

            // Density is applied before truncating to int: at 1.5 density a dot is 24 px.
            int size = (int) (16 * getContext().getResources().getDisplayMetrics().density);

            LayoutParams layoutParams = new LayoutParams(size, size);

            // Each side gets half the dot size, so at 1.5 density a 24 px dot has 12 px margins
            // and neighbouring dots sit 24 px apart.
            int margin = size / 2;
            layoutParams.setMargins(margin, 0, margin, 0);

            imageView.setLayoutParams(layoutParams);

            mContainer.addView(imageView);

        }

        // Paints every dot, since new ImageViews start with no background.
        updateSelectedView(selected);
    }

    public void setIndicatorColor(@ColorRes int color) {
        this.mColor = color;
    }

    /**
     * Repaints every child, not just the old and new selection; a position outside the child range
     * leaves every dot empty.
     */
    private void updateSelectedView(int position) {
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            View child = mContainer.getChildAt(i);
            Drawable drawable = null;
            if (i == position) {
                drawable = ContextCompat.getDrawable(getContext(), R.drawable.pager_indicator_full);
            } else {
                drawable = ContextCompat.getDrawable(getContext(), R.drawable.pager_indicator_empty);
            }
            child.setBackground(drawable);

            // Reads back the background just set in order to tint it; only the selected dot is
            // recolored, with a 1 px stroke and a fill of the same color.
            GradientDrawable gradientDrawable = (GradientDrawable) child.getBackground();
            if (gradientDrawable != null && i == position) {
                int color = ContextCompat.getColor(getContext(), mColor);
                gradientDrawable.setStroke(1, color);
                gradientDrawable.setColor(color);
            }
        }
    }

}
