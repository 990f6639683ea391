/*
 * Renders a home-screen tile for a hot-water device that shows an error panel, an auto-mode status
 * image, or the requested shower count. onFinishInflate binds the views by id and must run before
 * updateDisplay. An error of type 1 hides both mode panels. Otherwise exactly one mode panel is
 * visible, chosen by the device's current DeviceMode.
 */
package com.drarefen.atlantic.views.devices.home.dhw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.devices.AtlanticDomesticHotWaterProduction;
import com.drarefen.atlantic.helpers.HomeHelper;
import com.drarefen.atlantic.helpers.HomeSizeHelper;
import com.drarefen.atlantic.models.DeviceMode;
import com.drarefen.atlantic.utils.DimensionUtils;
import com.drarefen.atlantic.views.devices.home.HomeView;

public class PagosaHomeView extends HomeView<AtlanticDomesticHotWaterProduction> {

    /**
     * Holds the status image; it is visible only when the mode is AUTO and there is no error.
     */
    private LinearLayout mPagosaAutoLayout;
    /**
     * Holds the requested-shower count and icon for every mode other than AUTO.
     */
    private LinearLayout mPagosaNotAutoLayout;

    private ImageView mPagosaStatusImage;

    /**
     * Displays the requested shower count rather than available showers; its icon is resized on
     * each non-AUTO update.
     */
    private TextView mRequestedShowersTxt;
    private ImageView mRequestedShowersImg;

    private LinearLayout mErrorLayout;
    private ImageView mErrorImg;

    public PagosaHomeView(Context context) {
        super(context);
    }

    public PagosaHomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // The views must be looked up only after inflation, since findViewById returns null for
        // children not yet added.
        super.onFinishInflate();

        mRequestedShowersTxt = findViewById(R.id.dhw_requested_showers_textView);
        mRequestedShowersImg = findViewById(R.id.dhw_requested_showers_imageView);
        mPagosaAutoLayout = findViewById(R.id.dhw_auto_layout);
        mPagosaNotAutoLayout = findViewById(R.id.dhw_not_auto_layout);
        mPagosaStatusImage = findViewById(R.id.dhw_status_image);
        mErrorLayout = findViewById(R.id.home_error_layout);
        mErrorImg = findViewById(R.id.error_status_imageView);
    }

    @Override
    public void updateDisplay() {
        boolean smallTile = HomeSizeHelper.INSTANCE.useSmallTiles();
        // The mode is read up front but is used only when there is no type-1 error.
        DeviceMode deviceMode = mDevice.getCurrentDeviceMode();

        // Type-1 errors hide both mode layouts, so only the error image is resized.
        if (mDevice.getErrorState() != null && mDevice.getErrorState().getType() == 1) {
            mErrorLayout.setVisibility(View.VISIBLE);
            mPagosaNotAutoLayout.setVisibility(View.GONE);
            mPagosaAutoLayout.setVisibility(View.GONE);
            HomeHelper.setCheckedViewSizes(smallTile, mContext, mErrorImg);
        } else {
            mErrorLayout.setVisibility(View.GONE);

            // Every mode other than AUTO, including a null mode, falls through to the count panel.
            if (deviceMode == DeviceMode.AUTO) {  // mode auto/manu
                mPagosaAutoLayout.setVisibility(View.VISIBLE);
                mPagosaNotAutoLayout.setVisibility(View.GONE);
                // The status image gets the small or normal size chosen by the helper for the
                // current tile setting.
                HomeHelper.setCheckedViewSizes(smallTile, mContext, mPagosaStatusImage);
            } else {
                mPagosaNotAutoLayout.setVisibility(View.VISIBLE);
                mPagosaAutoLayout.setVisibility(View.GONE);
                int showerValue = mDevice.getRequestedShowers();
                // Zero or negative requests show "--"; a request of 3 shows "3".
                mRequestedShowersTxt.setText(showerValue > 0 ? String.valueOf(showerValue) : "--");
                mRequestedShowersTxt.setTextSize(HomeSizeHelper.INSTANCE.getSize(mContext, smallTile ? R.dimen.home_view_shower_text_number_small : R.dimen.home_view_shower_text_number));

                // The cast drops any fraction.
                int sizeInDp = HomeSizeHelper.INSTANCE.getSize(mContext, smallTile ? R.dimen.home_view_shower_layout_small : R.dimen.home_view_shower_layout);
                int iSize = (int) DimensionUtils.dp2px(mContext, sizeInDp);
                // The icon is made square at iSize pixels. New params also clear any margins or
                // weight from the XML.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iSize, iSize);
                mRequestedShowersImg.setLayoutParams(lp);
            }
        }
    }

}
