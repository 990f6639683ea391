/*
 * Drives a heat-pump steering screen that switches between an advanced layout (image, description,
 * mode selector) and a simplified one, shows the device error code, and sends mode changes.
 * updateDisplay reads the device each time. While the error code is positive, it replaces the
 * status image with an error-coloured background and saves the original image and background, so
 * the next error-free refresh can restore them. Mode selections go through mHandler, and a
 * progress indicator is shown from a confirmed snack bar until onDeviceModeSetFinish.
 */
package com.drarefen.atlantic.views.devices.steering.heatpump;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.devices.AtlanticAtlanticPassAPCHeatPump;
import com.drarefen.atlantic.models.DeviceMode;
import com.drarefen.atlantic.views.devices.steering.DeviceSteeringView;
import com.drarefen.atlantic.views.loader.LoadingIndicatorView;

import java.util.LinkedList;
import java.util.List;

public class PACSteeringView extends DeviceSteeringView<AtlanticAtlanticPassAPCHeatPump> {

    private static final int SET_MODE = 100;

    private TextView mPacSteeringViewDescription;
    private ImageView mPacSteeringViewImageview;
    /**
     * The image and background are saved when the error styling is first applied; a non-null
     * mDefaultBackgroundState also serves as the flag that the error styling is on screen.
     */
    private Drawable mDefaultImage;
    private Drawable.ConstantState mDefaultBackgroundState;
    private LinearLayout mSimplifiedLayout;

    private TextView mErrorTxt;

    private LoadingIndicatorView mProgressBar;

    private TextView mContactInstallerTxt;

    public PACSteeringView(Context context) {
        super(context);
    }

    public PACSteeringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PACSteeringView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        mCurrentMode = mDevice.getCurrentDeviceMode();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mPacSteeringViewImageview = findViewById(R.id.pac_steering_view_imageview);
        mPacSteeringViewDescription = findViewById(R.id.pac_steering_view_description);

        mSimplifiedLayout = findViewById(R.id.pac_simplified_layout);

        mErrorTxt = findViewById(R.id.pac_steering_error_textView);

        mProgressBar = findViewById(R.id.pac_steering_progress);

        mContactInstallerTxt = findViewById(R.id.pac_contact_installer_textView);
    }

    @Override
    protected void updateDisplay() {
        super.updateDisplay();

        mPacSteeringViewDescription.setVisibility(mDevice.isAdvanced()?VISIBLE:GONE);
        mPacSteeringViewImageview.setVisibility(mDevice.isAdvanced()?VISIBLE:GONE);
        mSimplifiedLayout.setVisibility(mDevice.isAdvanced()?GONE:VISIBLE);

        // mModesView may be null, so it is guarded; it follows the same advanced-only rule as the
        // image and description.
        if (mModesView != null)
        mModesView.setVisibility(mDevice.isAdvanced()?VISIBLE:GONE);

        // The error text shows for any non-zero code, but the message text, the error styling and
        // the installer hint below apply only to positive codes.
        mErrorTxt.setVisibility(mDevice.getErrorCode() !=0? View.VISIBLE: View.GONE);

        if (mDevice.getErrorCode() > 0) {
            mErrorTxt.setText(getResources().getString(R.string.error) + " " + getErrorCodeText(mDevice.getErrorCode()));
            // The defaults are captured only on the first refresh with an error, so later error
            // refreshes do not save the already-cleared image.
            if (mDefaultBackgroundState == null) {
                mDefaultImage = mPacSteeringViewImageview.getDrawable();
                mDefaultBackgroundState = mPacSteeringViewImageview.getBackground().getConstantState();
            }
            mPacSteeringViewImageview.setImageDrawable(null);
            // The background must be a GradientDrawable for this cast; mutate gives it its own
            // state, so recolouring does not change other drawables that share the same constant
            // state.
            GradientDrawable drawable = (GradientDrawable) mPacSteeringViewImageview.getBackground().mutate();
            drawable.setColor(ContextCompat.getColor(getContext(), R.color.error));
        } else if (mDefaultBackgroundState != null) {
            mPacSteeringViewImageview.setImageDrawable(mDefaultImage);
            mPacSteeringViewImageview.setBackground(mDefaultBackgroundState.newDrawable(getResources()));
            // Clearing the saved state lets the next error capture fresh defaults and stops this
            // restore from running on every error-free refresh.
            mDefaultBackgroundState = null;
        }

        mContactInstallerTxt.setVisibility(mDevice.getErrorCode() > 0? View.VISIBLE: View.GONE);
    }

    private String getErrorCodeText(int code) {
        String errorCodeText;

        if (mDevice.isZoneControl()) {
            // Zone control codes are shown with a dot after the first two digits
            List<Integer> mDigits = new LinkedList<>();
            StringBuilder strBuilder = new StringBuilder();
            // Digits are collected most significant first by prepending code % 10. For example,
            // 1234 gives [1, 2, 3, 4] and then "12.34", 123 gives "12.3", 12 gives "12." and 5
            // gives "5". A code of 0 would give an empty string, but updateDisplay calls this only
            // for positive codes.
            while (code > 0){
                mDigits.add(0, code%10);
                code /= 10;
            }
            for (int digit : mDigits) {
                strBuilder.append(String.valueOf(digit));
                if (strBuilder.length() == 2) {
                    strBuilder.append(".");
                }
            }
            errorCodeText = strBuilder.toString();
        }else {
            // Other devices show the plain decimal code.
            errorCodeText = String.valueOf(code);
        }

        return errorCodeText;
    }

    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The mode is sent without comparing it to mCurrentMode, so re-selecting the current
            // mode still issues a command.
            if (msg.what == SET_MODE) {
                applyAction(mDevice.setDeviceMode(mSelectedMode));
            }
        }
    };

    @Override
    public void onDeviceModeSetFinish() {
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDeviceModeSelected(DeviceMode selectedDeviceMode) {
        super.onDeviceModeSelected(selectedDeviceMode);
        // Dropping any queued SET_MODE before sending a new one means only the latest selection is
        // applied if several arrive before the handler runs.
        mHandler.removeMessages(SET_MODE);
        mHandler.sendEmptyMessage(SET_MODE);
    }

    @Override
    public void onSnackBarResultEvent(boolean confirm) {

    }

    @Override
    public void onSnackBarOkEvent() {
        super.onSnackBarOkEvent();
        // The indicator stays visible until onDeviceModeSetFinish hides it.
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSnackBarCancelEvent() {

    }
}
