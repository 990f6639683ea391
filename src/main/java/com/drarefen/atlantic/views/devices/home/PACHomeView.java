/*
 * Home tile for AtlanticAtlanticPassAPCHeatPump that shows a status badge. The badge is tinted
 * with the error colour when an error code is present and with the primary colour otherwise, and
 * it shows either a warning icon or a check icon. In simple mode a text view takes the place of
 * the check icon. Badge sizes are reapplied on every refresh.
 */
package com.drarefen.atlantic.views.devices.home;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.devices.AtlanticAtlanticPassAPCHeatPump;
import com.drarefen.atlantic.helpers.HomeHelper;
import com.drarefen.atlantic.helpers.HomeSizeHelper;
import com.drarefen.atlantic.models.DeviceMode;

public class PACHomeView
        extends HomeView<AtlanticAtlanticPassAPCHeatPump> {

    private ImageView mStatusImg;
    private TextView mSimplifiedModeTxt;

    public PACHomeView(Context context) {
        super(context);
    }

    public PACHomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mStatusImg = findViewById(R.id.pac_home_status_imageView);
        mSimplifiedModeTxt = findViewById(R.id.pac_home_simplified_mode_textView);
    }

    @Override
    public void updateDisplay() {
        if (mDevice == null)
            return;

        int errorCode = mDevice.getErrorCode();

        // mutate gives this view its own drawable state, so changing the colour does not tint
        // other views that share the same background resource.
        GradientDrawable drawable = (GradientDrawable) mStatusImg.getBackground().mutate();
        drawable.setColor(ContextCompat.getColor(getContext(), (errorCode > 0) ?
            R.color.error : R.color.colorPrimary));
        drawable.invalidateSelf();

        // An error code above 0 takes precedence over the mode. An OFF device with no error hides
        // the status image.
        if (errorCode > 0) {
            mStatusImg.setVisibility(VISIBLE);
            mStatusImg.setImageResource(R.drawable.ic_priority_high);

            mSimplifiedModeTxt.setVisibility(GONE);
        }
        else if (mDevice.getCurrentDeviceMode() != DeviceMode.OFF){
            // Advanced devices show the check icon; other devices show the simplified mode text
            // instead, and only one of the two is visible.
            mStatusImg.setVisibility(mDevice.isAdvanced() ? VISIBLE : GONE);
            mStatusImg.setImageResource(R.drawable.ic_check);

            mSimplifiedModeTxt.setVisibility(mDevice.isAdvanced() ? GONE : VISIBLE);
        }
        else {
            // The simplified mode text keeps whatever visibility an earlier refresh left.
            mStatusImg.setVisibility(GONE);
        }

        // Runs after every branch, so the badge size follows the current tile size setting on each
        // refresh.
        boolean useSmallViews = HomeSizeHelper.INSTANCE.useSmallTiles();
        HomeHelper.setCheckedViewSizes(useSmallViews, mContext, mStatusImg);
    }
}
