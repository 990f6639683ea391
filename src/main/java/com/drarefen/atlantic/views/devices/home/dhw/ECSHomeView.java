/*
 * Renders a home-screen tile for a hot-water device showing either an error panel or an info
 * panel. The info panel holds the number of full showers, a label and a shower icon.
 * onFinishInflate binds those views by id and must run before updateDisplay. There is no
 * mode-dependent layout here, and updateDisplay does not call the superclass method.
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
import com.drarefen.atlantic.utils.DimensionUtils;
import com.drarefen.atlantic.views.devices.home.HomeView;

public class ECSHomeView extends HomeView<AtlanticDomesticHotWaterProduction> {

    /**
     * Shows the numeric shower count, while mAvailableShowersTxt below is its label; each gets its
     * own text-size dimension.
     */
    private TextView mAvailableShowersTxtNumber;
    private TextView mAvailableShowersTxt;
    private ImageView mAvailableShowersImg;

    /**
     * Wraps the count, label and icon; it is hidden whenever the error panel is shown.
     */
    private LinearLayout mInfoLayout;

    private LinearLayout mErrorLayout;
    private ImageView mErrorImg;

    public ECSHomeView(Context context) {
        super(context);
    }

    public ECSHomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mInfoLayout = findViewById(R.id.info_layout);

        mAvailableShowersTxtNumber = findViewById(R.id.dhw_available_showers_textView);
        mAvailableShowersImg = findViewById(R.id.dhw_available_showers_imageView);
        mAvailableShowersTxt = findViewById(R.id.dhw_available_showers_text);

        mErrorLayout = findViewById(R.id.home_error_layout);
        mErrorImg = findViewById(R.id.error_status_imageView);
    }

    @Override
    public void updateDisplay() {
        boolean smallTile = HomeSizeHelper.INSTANCE.useSmallTiles();

        // An error of type 1 hides the info panel and skips all text and icon sizing. Only the
        // error image is resized.
        if (mDevice.getErrorState() != null && mDevice.getErrorState().getType() == 1) {
            mErrorLayout.setVisibility(View.VISIBLE);
            mInfoLayout.setVisibility(View.GONE);
            HomeHelper.setCheckedViewSizes(smallTile, mContext, mErrorImg);
        } else {
            mErrorLayout.setVisibility(View.GONE);
            mInfoLayout.setVisibility(View.VISIBLE);
            // The label uses the shower_text dimensions, which are separate from the
            // shower_text_number ones used for the count.
            mAvailableShowersTxt.setTextSize(HomeSizeHelper.INSTANCE.getSize(mContext, smallTile ? R.dimen.home_view_shower_text_small : R.dimen.home_view_shower_text));
            int aviableShowerValueInt = mDevice.getNbFullShowers();
            // Any count of 0 or below shows "--", so zero full showers is never displayed as a
            // number; 4 shows "4".
            mAvailableShowersTxtNumber.setText((aviableShowerValueInt > 0) ? String.valueOf(aviableShowerValueInt) : "--");
            mAvailableShowersTxtNumber.setTextSize(HomeSizeHelper.INSTANCE.getSize(mContext, smallTile ? R.dimen.home_view_shower_text_number_small : R.dimen.home_view_shower_text_number));

            // The cast drops any fractional pixel.
            int sizeInDp = HomeSizeHelper.INSTANCE.getSize(mContext, smallTile ? R.dimen.home_view_shower_layout_small : R.dimen.home_view_shower_layout);

            int iSize = (int) DimensionUtils.dp2px(mContext, sizeInDp);
            // Width and height are both iSize, so the icon stays square. The fresh params drop any
            // margins or weight set in the layout XML.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iSize, iSize);
            mAvailableShowersImg.setLayoutParams(lp);
        }
    }

}
