/*
 * Renders a home-screen tile for a hot-water device, switching between an error panel, an
 * auto-mode status image and a shower-count panel each time updateDisplay runs. onFinishInflate
 * binds the child views that updateDisplay later uses, so it must run first. Outside the error
 * state, the tile shows a countdown text instead of the shower count when no shower remains and
 * the device is heating. It also subscribes once to the device's remaining-time stream, which
 * keeps that countdown text filled.
 */
package com.drarefen.atlantic.views.devices.home.dhw;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.devices.AtlanticDomesticHotWaterProductionCE;
import com.drarefen.atlantic.helpers.HomeHelper;
import com.drarefen.atlantic.helpers.HomeSizeHelper;
import com.drarefen.atlantic.models.DeviceMode;
import com.drarefen.atlantic.utils.DimensionUtils;
import com.drarefen.atlantic.utils.StringUtils;
import com.drarefen.atlantic.views.devices.home.HomeView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class DHWCEHomeView extends HomeView<AtlanticDomesticHotWaterProductionCE> {

    /**
     * Holds the status image and is made visible in AUTO mode.
     */
    private LinearLayout mAutoLayout;
    /**
     * Holds the shower count and icon, and is shown for any mode other than AUTO.
     */
    private LinearLayout mNotAutoLayout;

    private ImageView mStatusImage;

    /**
     * Filled by the remaining-time subscription. It replaces the available-showers layout while
     * the device heats with zero showers remaining.
     */
    private TextView mNextShowerTxt;

    private LinearLayout mAvailableShowersLayout;
    private TextView mAvailableShowersTxt;
    private ImageView mAvailableShowersImg;

    private LinearLayout mErrorLayout;
    private ImageView mErrorImg;

    public DHWCEHomeView(Context context) {
        super(context);
    }

    public DHWCEHomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mAvailableShowersTxt = findViewById(R.id.dhw_available_showers_textView);
        mAvailableShowersImg = findViewById(R.id.dhw_available_showers_imageView);
        mAutoLayout = findViewById(R.id.dhw_auto_layout);
        mNotAutoLayout = findViewById(R.id.dhw_not_auto_layout);
        mStatusImage = findViewById(R.id.dhw_status_image);
        mNextShowerTxt = findViewById(R.id.dhw_remaining_time_textView);
        mAvailableShowersLayout = findViewById(R.id.dhw_available_showers_layout);
        mErrorLayout = findViewById(R.id.home_error_layout);
        mErrorImg = findViewById(R.id.error_status_imageView);
    }

    @Override
    public void updateDisplay() {
        super.updateDisplay();
        // Read on every update so that text and icon sizes follow the current tile-size setting.
        boolean smallTile = HomeSizeHelper.INSTANCE.useSmallTiles();
        DeviceMode deviceMode = mDevice.getCurrentDeviceMode();

        // An error of type 1 takes precedence: the mode panels, the shower-count sizing and the
        // time subscription below are all skipped.
        if (mDevice.getErrorState() != null && mDevice.getErrorState().getType() == 1) {
            mErrorLayout.setVisibility(View.VISIBLE);
            mNotAutoLayout.setVisibility(View.GONE);
            mAutoLayout.setVisibility(View.VISIBLE);
            HomeHelper.setCheckedViewSizes(smallTile, mContext, mErrorImg);
        } else {
            mErrorLayout.setVisibility(View.GONE);
            if (deviceMode == DeviceMode.AUTO) {
                mAutoLayout.setVisibility(View.VISIBLE);
                mNotAutoLayout.setVisibility(View.GONE);
                HomeHelper.setCheckedViewSizes(smallTile, mContext, mStatusImage);
            } else {
                mNotAutoLayout.setVisibility(View.VISIBLE);
                mAutoLayout.setVisibility(View.GONE);
                int showerValue = mDevice.getNbFullShowers();
                // A count of 0 is still shown as "0"; only a negative value, for example -1, falls
                // back to "--".
                mAvailableShowersTxt.setText(showerValue >= 0 ? String.valueOf(showerValue) : "--");
                // getSize picks the small or normal dimension for the tile; setTextSize(float)
                // treats that number as scaled pixels.
                mAvailableShowersTxt.setTextSize(HomeSizeHelper.INSTANCE.getSize(mContext, smallTile ? R.dimen.home_view_shower_text_number_small : R.dimen.home_view_shower_text_number));

                // The cast below drops any fractional pixel.
                int sizeInDp = HomeSizeHelper.INSTANCE.getSize(mContext, smallTile ? R.dimen.home_view_shower_layout_small : R.dimen.home_view_shower_layout);
                int iSize = (int) DimensionUtils.dp2px(mContext, sizeInDp);
                // Using iSize for both width and height keeps the icon square. The fresh
                // LinearLayout params have zero margins and weight, so they replace whatever the
                // XML set.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iSize, iSize);
                mAvailableShowersImg.setLayoutParams(lp);
            }

            // The countdown text replaces the count only when both conditions hold. With showers
            // remaining, or when the device is not heating, the count layout is shown instead.
            if (mDevice.getNumberOfShowerRemaining() == 0 && mDevice.isHeating()) {
                mAvailableShowersLayout.setVisibility(View.GONE);
                mNextShowerTxt.setVisibility(View.VISIBLE);
            } else {
                mAvailableShowersLayout.setVisibility(View.VISIBLE);
                mNextShowerTxt.setVisibility(View.GONE);
            }
            // Called on every non-error update; the method itself prevents a second subscription.
            getLeftTimeBeforeShower();
        }
    }

    /**
     * Subscribes the countdown text to the device's left-time stream: the work is subscribed on
     * the io scheduler and each value is delivered on the main thread.
     */
    private void getLeftTimeBeforeShower() {
        // Subscribes only while the inherited disposable container is empty, so repeated updates
        // add at most one subscription. Anything else already in that container also prevents it.
        if (disposable.size() == 0) {
            disposable.add(mDevice.getLeftTimeSubject()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String time) {
                            // observeOn puts this on the main thread, where Android views must be
                            // updated. The emitted time is passed to formatString paired with the
                            // key "time".
                            mNextShowerTxt.setText(StringUtils.formatString(R.string.shower_available_in,
                                    new Pair<>("time", time)));
                        }
                    }));
        }
    }

}
