package com.drarefen.atlantic.views;

import android.app.Dialog;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.drarefen.atlantic.R;

/**
 * Our Customs Bottom Sheet
 */
public class BottomDeviceModeDurationControlView extends BottomSheetDialogFragment {

    /**
     * The BottomDeviceModeDurationControlView.OnBottomDeviceModeDurationListener interface defines how the classes which are interested
     * by this view communicate actions.
     */
    public interface OnBottomDeviceModeDurationListener {

        /**
         * This method is called by the BottomDeviceModeDurationControlView when the cancel button is clicked.
         *
         * @param bottomDeviceTemporaryStateFragment the bottom sheet
         * @param mode       the {@link DeviceTemporaryState}
         */
        void onDeviceBottomSheetCancelListener(BottomDeviceModeDurationControlView bottomDeviceTemporaryStateFragment, DeviceTemporaryState mode);

        /**
         * This method is called by the BottomDeviceModeDurationControlView when the confirm button is clicked.
         *
         * @param bottomDeviceTemporaryStateFragment the bottom sheet
         * @param mode       the {@link DeviceTemporaryState}
         * @param modeDuration         the mode value (duration)
         */
        void onDeviceBottomSheetConfirmListener(BottomDeviceModeDurationControlView bottomDeviceTemporaryStateFragment, DeviceTemporaryState mode, int modeDuration);
    }

    /**
     * The DeviceTemporaryState is specific for the device temporary state
     */
    public enum DeviceTemporaryState {
        DRY_MODE,
        BOOST_MODE;
    }

    private String mTextIndicator;
    @StringRes
    private int mTextIndicatorResource;
    private BottomDeviceModeDurationControlView mBottomDeviceModeDurationControlView;
    private String mText;
    private CustomDiscreteSeekBar mTimeSeekbar;
    /**
     * These fields are read only in setupDialog, so the setters take effect only before the sheet
     * is shown. mStep must not be 0 because it divides mMax.
     */
    private int mMin = 1;
    private int mMax;
    private int mStep = 1;
    private int mModeDuration;
    private int mProgress = 0;
    private DeviceTemporaryState mDeviceTemporaryState;
    /**
     * The key is the duration reported on confirm, and the value is the label shown. Seekbar
     * position p maps to index p - 1 in key order.
     */
    private SparseIntArray mValues = new SparseIntArray();
    private OnBottomDeviceModeDurationListener mListener;

    public BottomDeviceModeDurationControlView() {
    }

    @Override
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.fragment_device_bottom_sheet, null);
        dialog.setContentView(contentView);

        // Kept so the anonymous listeners can pass this fragment to the callbacks.
        mBottomDeviceModeDurationControlView = this;

        // get widget's
        TextView titleTextView = contentView.findViewById(R.id.device_bottom_sheet_title);
        Button cancelButton = contentView.findViewById(R.id.device_bottom_sheet_cancel);
        Button confirmButton = contentView.findViewById(R.id.device_bottom_sheet_confirm);
        mTimeSeekbar = contentView.findViewById(R.id.device_bottom_sheet_time_seekbar);
        mTimeSeekbar.setStepped(true);

        // set up values
        titleTextView.setText(mText);

        // set listeners
        cancelButton.setOnClickListener(mCancelListener);
        confirmButton.setOnClickListener(mConfirmListener);

        // set seek bar
        mTimeSeekbar.setMin(mMin);
        // The range is counted in steps. For example, mMax 60 with mStep 15 gives 4 positions.
        mTimeSeekbar.setMax(mMax / mStep);
        mTimeSeekbar.setMaxValue((mMax / mStep) - 1);
        mTimeSeekbar.setPadding(0, 0, 0, 0);
        mTimeSeekbar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
            @Override
            public int transform(int value) {
                // Positions start at 1, so position p shows valueAt(p - 1). Positions outside the
                // array fall back to value * mStep, so position 2 with step 15 shows 30.
                if (mValues.size() > 0 && value - 1 >= 0 && value - 1 < mValues.size()) {
                    return mValues.valueAt(value - 1);
                }
                return value * mStep;
            }
        });

        // set progress
        if (mProgress != 0) {
            mTimeSeekbar.setProgress(mProgress);
        }

        // set custum bottom sheet
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior instanceof BottomSheetBehavior) {
            BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) behavior;
            bottomSheetBehavior.setBottomSheetCallback(mBottomSheetBehaviorCallback);
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself, so the peek height is set once from the first
                    // measured height and the whole content shows without dragging.
                    contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int height = contentView.getHeight();
                    bottomSheetBehavior.setPeekHeight(height);
                }
            });
        }
    }

    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // Swiping the sheet fully down also dismisses the fragment.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    private View.OnClickListener mConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Without values, the reported duration is progress * mStep, so progress 3 with step
            // 15 gives 45. With values, it is the key, not the label, at progress - 1, and
            // positions outside the array fall back to progress * mStep. Neither
            // button dismisses the sheet.
            mModeDuration = mTimeSeekbar.getProgress();
            // listener
            if (mListener != null) {
                mListener.onDeviceBottomSheetConfirmListener(
                        mBottomDeviceModeDurationControlView,
                        mDeviceTemporaryState,
                        mModeDuration - 1 >= 0 && mModeDuration - 1 < mValues.size() ? mValues.keyAt(mModeDuration - 1) : mModeDuration * mStep);
            }
        }
    };

    private View.OnClickListener mCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // listener
            if (mListener != null) mListener.onDeviceBottomSheetCancelListener(
                    mBottomDeviceModeDurationControlView,
                    mDeviceTemporaryState);
        }
    };

    /**
     * Set an SparseIntArray. It allows to keep track that on seekbar's position corresponds a
     * different delay like 15min and 30min.
     *
     * @param values values delay like 15min and 30min.
     */
    public void setValues(SparseIntArray values) {
        // The array is stored as given, not copied, so changes the caller makes before setup are
        // used.
        mValues = values;
    }

    /**
     * Adds a BottomDeviceModeDurationControlView.OnBottomDeviceModeDurationListener to the current view.
     * The provided listener will be notified when the user change values in the view.
     *
     * @param listener The listener.
     */
    public void setListener(OnBottomDeviceModeDurationListener listener) {
        mListener = listener;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setStep(int step) {
        mStep = step;
    }

    public void setMode(DeviceTemporaryState deviceModeComfort) {
        mDeviceTemporaryState = deviceModeComfort;
    }

    public void setTextIndicator(@StringRes int textIndicatorResource) {
        mTextIndicatorResource = textIndicatorResource;
    }

    public void setTextIndicator(String textIndicator) {
        mTextIndicator = textIndicator;
    }

    public void setMax(int max) {
        mMax = max;
    }

    public void setMin(int min) {
        mMin = min;
    }

    /**
     * Set transient seekbar progress.
     *
     * @param progress progress value
     */
    public void setProgress(int progress) {
        // Applied in setupDialog only when it is not 0.
        mProgress = progress;
    }
}
