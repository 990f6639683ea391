/*
 * A DiscreteSeekBar that can keep a pressed look and, in stepped mode, draws tick dots along the
 * track. The pressed flag can come from a layout attribute or from setShouldDisplayPressState.
 * Stepped drawing needs setStepped(true) and a non-zero setMaxValue, and the view's context must
 * be an Activity.
 */
package com.drarefen.atlantic.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.drarefen.atlantic.R;

public class CustomDiscreteSeekBar extends DiscreteSeekBar {

    private boolean mIsStepped;
    /**
     * Number of steps between the first and the last dot, and the divisor for the dot spacing.
     */
    private int mMaxValue;
    private Paint mTickPaint;
    private DisplayMetrics mDisplayMetrics;
    private boolean shouldDisplayPressState = false;

    public CustomDiscreteSeekBar(Context context) {
        super(context);
    }

    public CustomDiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The flag is read from index 13 of the SelectableCardView styleable array; the array is
        // recycled in finally even when the read throws.
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SelectableCardView, 0, 0);

        try {
            this.shouldDisplayPressState = styledAttributes.getBoolean(13, false);
        } finally {
            styledAttributes.recycle();
        }

        // Applies the forced pressed state right away instead of waiting for the next
        // drawable-state change.
        if(this.shouldDisplayPressState) {
            this.drawableStateChanged();
        }
    }

    public CustomDiscreteSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setShouldDisplayPressState(boolean shouldDisplayPressState) {
        this.shouldDisplayPressState = shouldDisplayPressState;
    }

    /**
     * With the flag set, pressed is forced to true on every state change; otherwise the current
     * pressed value is applied again. The super call comes last so the drawables see that value.
     */
    @Override
    protected void drawableStateChanged() {
        if(shouldDisplayPressState) {
            super.setPressed(true);
        } else {
            super.setPressed(this.isPressed());
        }

        super.drawableStateChanged();
    }

    public boolean isStepped() {
        return mIsStepped;
    }

    public void setStepped(boolean bool) {
        mIsStepped = bool;
    }

    public int getMaxValue() {
        return mMaxValue;
    }

    public void setMaxValue(int maxValue) {
        mMaxValue = maxValue;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!mIsStepped) {
            return;
        }

        if (mTickPaint == null) {
            mTickPaint = new Paint();
        }
        // The colour and anti-aliasing are applied again on every draw, while the Paint and
        // DisplayMetrics objects are created once and reused.
        mTickPaint.setColor(getResources().getColor(R.color.black));
        mTickPaint.setAntiAlias(true);

        // The context is cast to Activity to read the screen width, so this view cannot be
        // inflated with a non-Activity context.
        if (mDisplayMetrics == null) {
            mDisplayMetrics = new DisplayMetrics();
        }
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        int screenWidth = mDisplayMetrics.widthPixels;
        int seekBarWidth = getWidth();

        // Example: screen 1080 and bar 1000 give margeLeft 40 and marge 920. With mMaxValue 4, pas
        // is 230 and the dots sit at 40, 270, 500, 730 and 960. mMaxValue must be non-zero when stepped
        // mode is on.
        int margeLeft = (screenWidth - seekBarWidth) / 2;
        int marge = seekBarWidth - 2 * margeLeft;

        int pas = marge / mMaxValue;

        // Draw one tick dot per step along the bar
        canvas.drawCircle(margeLeft, getHeight()/2, 4, mTickPaint);
        // Together with the first dot this draws mMaxValue + 1 dots of radius 4 px, centred
        // vertically.
        for (int i = 1; i <= mMaxValue; i++) {
            canvas.drawCircle(pas*i+margeLeft, getHeight()/2, 4, mTickPaint);
        }

    }
}
