/*
 * Seek bar widget built from an inflated layout that holds a SeekBar, a loading indicator and a
 * background view. The background is painted with a four-color bottom-to-top gradient when enabled
 * and a flat color when disabled. Callers set it up through one of the init overloads, then toggle
 * the loader while a value is being applied: showLoader disables the bar and hideLoader re-enables
 * it from the flag stored by init. The listener wrapper records dragging and delays the
 * stop-tracking callback, dropping it if the bar is dragging or loading when the delay ends.
 */
package com.drarefen.atlantic.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.views.loader.LoadingIndicatorView;

public class NewSeekBar extends FrameLayout {

    /**
     * Milliseconds between releasing the thumb and the delayed stop-tracking callback.
     */
    private static final int NOTIFY_STOP_TRACKING_DELAY = 1000;
    private static final int MSG_NOTIFY = 100;

    private SeekBar mSeekBar;
    private LoadingIndicatorView mLoadingIndicator;
    private View mBackground;

    /**
     * Enabled state stored by init and restored by hideLoader; setEnabled does not change it.
     */
    private boolean isEnabled = true;
    private boolean isDragEnabled = true;
    /**
     * True between the start and the stop of a touch drag; hideLoader also clears it.
     */
    private boolean isDragging = false;
    private int mMax;

    public NewSeekBar(Context context) {
        super(context);
        init(context);
    }

    public NewSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NewSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.new_seekbar, this);
        mSeekBar = findViewById(R.id.seek_bar);
        mLoadingIndicator = findViewById(R.id.loading_indicator_view);
        mBackground = findViewById(R.id.background);

        // Paints the background from the inner seek bar's own enabled state, before any init call.
        initBackground(mSeekBar.isEnabled());
    }

    public void init(int max, boolean isEnable) {
        init(max, 0, isEnable);
    }

    /**
     * Maps a stepped range onto seek bar units. The delegated call sets max first, and it is then
     * replaced by the step count: max 30, min 16, step 0.5 gives (30 - 16) / 0.5 = 28.
     */
    public void init(int max, int min, float step, boolean isEnable) {
        init(max, min, isEnable);
        mMax = (int) ((max - min) / step);
        mSeekBar.setMax(mMax);
    }

    public void init(int max, int min, boolean isEnable) {
        // Hiding the loader first clears the drag flag and re-enables the bar from the previous
        // flag; the lines below then apply the new one.
        hideLoader();

        this.isEnabled = isEnable;

        //This is the segment number
        mMax = max;
        // On this path max itself is the number of seek bar steps.
        mSeekBar.setMax(max);

        setEnabled(isEnable);
        setMin(min);

        initBackground(isEnable);
    }

    private void initBackground(boolean isEnable) {
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, isEnable ? getGradientColors() : getDisabledColors());
        gd.setCornerRadius(0f);
        mBackground.setBackground(gd);
    }

    private int[] getGradientColors() {
        int color0 = ContextCompat.getColor(getContext(), R.color.gradient_blue);
        int color1 = ContextCompat.getColor(getContext(), R.color.gradient_green);
        int color2 = ContextCompat.getColor(getContext(), R.color.gradient_yellow);
        int color3 = ContextCompat.getColor(getContext(), R.color.gradient_red);

        return new int[]{color0, color1, color2, color3};
    }

    private int[] getDisabledColors() {
        int color0 = ContextCompat.getColor(getContext(), R.color.disabled_seekbar);
        int color1 = ContextCompat.getColor(getContext(), R.color.disabled_seekbar);
        int color2 = ContextCompat.getColor(getContext(), R.color.disabled_seekbar);
        int color3 = ContextCompat.getColor(getContext(), R.color.disabled_seekbar);

        return new int[]{color0, color1, color2, color3};
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling also hides the loader; enabling leaves a visible loader in place.
        if (!enabled) {
            hideLoader();
        }

        mSeekBar.setEnabled(enabled);
        // The thumb drawable and the background are swapped together, so both show the enabled
        // state.
        mSeekBar.setThumb(ContextCompat.getDrawable(getContext(), enabled ? R.drawable.progress_bar_thumb : R.drawable.device_temperature_seekbar_thumb_disabled));

        initBackground(enabled);
    }

    public void setEnableDrag(boolean enabled) {
        this.isDragEnabled = enabled;
        // Only the inner seek bar is toggled; the thumb and the background keep their current
        // look.
        mSeekBar.setEnabled(enabled);
    }

    public void showLoader() {
        mLoadingIndicator.setVisibility(VISIBLE);
        // The bar stays disabled until hideLoader restores it.
        mSeekBar.setEnabled(false);

        LayoutParams layoutParams = (LayoutParams) mLoadingIndicator.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        // Guards the division below against a zero max.
        int max = mSeekBar.getMax() == 0 ? 1 : mSeekBar.getMax();

        // Thumb travel in pixels is the track width minus one thumb offset at each end, scaled by
        // progress. For example, progress 5 of max 20 on a 220 px bar with a 10 px offset gives 5
        // * 200 / 20 = 50.
        int x = mSeekBar.getProgress() * (mSeekBar.getWidth() - 2 * mSeekBar.getThumbOffset()) / max;
        mLoadingIndicator.setLayoutParams(layoutParams);

        mLoadingIndicator.setY(mSeekBar.getTop() - (mSeekBar.getX() + x + mSeekBar.getThumbOffset() / 2f) - getPaddingLeft() - getPaddingRight() - mSeekBar.getThumb().getIntrinsicHeight() / 2f);
    }

    public void hideLoader() {
        isDragging = false;
        mLoadingIndicator.setVisibility(INVISIBLE);
        // Restores the state from the last init call, not from setEnabled.
        mSeekBar.setEnabled(isEnabled);
    }

    public void setOnSeekBarChangeListener(final SeekBar.OnSeekBarChangeListener listener) {
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.onProgressChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isDragging = true;
                if (listener != null) {
                    listener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                // Cleared before the delayed check, so a plain release does not count as busy.
                isDragging = false;

                if (listener != null) {
                    // 1s delay, the listener is only notified if the bar is no longer busy
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // If a new drag has started or the loader is showing when the delay
                            // ends, this release is never reported.
                            if (!isBusy()) {
                                listener.onStopTrackingTouch(seekBar);
                            }
                        }
                    }, NOTIFY_STOP_TRACKING_DELAY);
                }
            }
        });
    }

    public boolean isDragEnabled() {
        return isDragEnabled;
    }

    public boolean isBusy() {
        return isDragging() || isLoading();
    }

    public boolean isDragging() {
        return isDragging;
    }

    public boolean isLoading() {
        return mLoadingIndicator != null && mLoadingIndicator.getVisibility() == VISIBLE;
    }

    public void setMax(int max) {
        mMax = max;
        mSeekBar.setMax(mMax);
    }

    public int getMax() {
        return mMax;
    }

    public void setProgress(int progress) {
        mSeekBar.setProgress(progress);
    }

    public void setMin(int min) {
    }
}
