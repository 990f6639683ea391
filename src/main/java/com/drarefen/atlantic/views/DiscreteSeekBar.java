package com.drarefen.atlantic.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * A seek bar whose progress moves in whole steps from a minimum to a maximum. While it is pressed,
 * a bubble above the thumb shows the current value as its {@link NumericTransformer} shapes it.
 */
public class DiscreteSeekBar extends View {

    private static final int TRACK_COLOR = 0xFFBDBDBD;
    private static final int DEFAULT_ACCENT_COLOR = 0xFF1E88E5;
    private static final int DISABLED_ALPHA = 0x61;

    private int mMin = 0;
    private int mMax = 100;
    private int mValue = 0;

    private NumericTransformer mNumericTransformer = new DefaultNumericTransformer();
    private OnProgressChangeListener mListener;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBubbleRect = new RectF();

    private float mTrackHeight;
    private float mThumbRadius;
    private float mBubbleHeight;
    private float mBubbleMinWidth;
    private float mBubbleGap;

    /**
     * Constructor.
     *
     * @param context the {@link Context}
     */
    public DiscreteSeekBar(Context context) {
        super(context);
        init(context);
    }

    /**
     * Constructor.
     *
     * @param context the {@link Context}
     * @param attrs   the {@link AttributeSet}
     */
    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Constructor.
     *
     * @param context      the {@link Context}
     * @param attrs        the {@link AttributeSet}
     * @param defStyleAttr a defStyle
     */
    public DiscreteSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        float density = getResources().getDisplayMetrics().density;
        mTrackHeight = 2 * density;
        mThumbRadius = 8 * density;
        mBubbleHeight = 28 * density;
        mBubbleMinWidth = 36 * density;
        mBubbleGap = 6 * density;

        // The accent colour of the theme fills the progress, the thumb and the bubble
        int accentColor = DEFAULT_ACCENT_COLOR;
        TypedValue typedValue = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, typedValue, true)
                && typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            accentColor = typedValue.data;
        }

        mTrackPaint.setColor(TRACK_COLOR);
        mTrackPaint.setStrokeWidth(mTrackHeight);
        mTrackPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(accentColor);
        mProgressPaint.setStrokeWidth(mTrackHeight);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mBubblePaint.setColor(accentColor);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));

        setFocusable(true);
    }

    //region Range and progress

    public int getMin() {
        return mMin;
    }

    /**
     * Sets the lowest value. A maximum below it is raised to it, and the progress is kept in range.
     *
     * @param min the lowest value
     */
    public void setMin(int min) {
        mMin = min;
        if (mMax < mMin) {
            mMax = mMin;
        }
        setProgress(mValue);
    }

    public int getMax() {
        return mMax;
    }

    /**
     * Sets the highest value. A minimum above it is lowered to it, and the progress is kept in range.
     *
     * @param max the highest value
     */
    public void setMax(int max) {
        mMax = max;
        if (mMin > mMax) {
            mMin = mMax;
        }
        setProgress(mValue);
    }

    public int getProgress() {
        return mValue;
    }

    /**
     * Sets the progress, kept between min and max. The listener hears of a change with fromUser false.
     *
     * @param progress the new progress
     */
    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    private void setProgress(int progress, boolean fromUser) {
        int value = Math.max(mMin, Math.min(mMax, progress));
        if (value != mValue) {
            mValue = value;
            if (mListener != null) {
                mListener.onProgressChanged(this, value, fromUser);
            }
        }
        invalidate();
    }

    //endregion

    //region Transformer and listener

    /**
     * Sets the {@link NumericTransformer} that shapes the value shown in the bubble. Null shows the
     * value itself.
     *
     * @param transformer the transformer
     */
    public void setNumericTransformer(NumericTransformer transformer) {
        mNumericTransformer = transformer != null ? transformer : new DefaultNumericTransformer();
        invalidate();
    }

    /**
     * Sets a transformer that turns each value into the text shown in the bubble.
     *
     * @param transformer gives the text for a value
     */
    public void setNumericTransformer(final StringTransformer transformer) {
        setNumericTransformer(new NumericTransformer() {
            @Override
            public int transform(int value) {
                return value;
            }

            @Override
            public boolean useStringTransform() {
                return true;
            }

            @Override
            public String transformToString(int value) {
                return transformer.transformToString(value);
            }
        });
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        mListener = listener;
    }

    /**
     * The text shown for a value: the transformer's string, or its transformed number.
     */
    private String getValueText(int value) {
        if (mNumericTransformer.useStringTransform()) {
            return mNumericTransformer.transformToString(value);
        }
        return String.valueOf(mNumericTransformer.transform(value));
    }

    //endregion

    //region Drawing

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Room for the bubble above the track and the same below, so the track sits at mid-height
        int halfHeight = (int) Math.ceil(mBubbleHeight + mBubbleGap + mThumbRadius);
        int desiredHeight = 2 * halfHeight + getPaddingTop() + getPaddingBottom();
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(desiredHeight, heightMeasureSpec));
    }

    private float getTrackLeft() {
        return getPaddingLeft() + mThumbRadius;
    }

    private float getTrackRight() {
        return getWidth() - getPaddingRight() - mThumbRadius;
    }

    private float getTrackY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    private float getThumbX() {
        float fraction = mMax > mMin ? (mValue - mMin) / (float) (mMax - mMin) : 0f;
        return getTrackLeft() + fraction * (getTrackRight() - getTrackLeft());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int alpha = isEnabled() ? 0xFF : DISABLED_ALPHA;
        mProgressPaint.setAlpha(alpha);
        mBubblePaint.setAlpha(alpha);

        float trackY = getTrackY();
        float thumbX = getThumbX();

        canvas.drawLine(getTrackLeft(), trackY, getTrackRight(), trackY, mTrackPaint);
        canvas.drawLine(getTrackLeft(), trackY, thumbX, trackY, mProgressPaint);
        canvas.drawCircle(thumbX, trackY, mThumbRadius, mProgressPaint);

        if (isPressed()) {
            // The bubble is centred above the thumb and kept inside the view
            String text = getValueText(mValue);
            float bubbleWidth = Math.max(mBubbleMinWidth, mTextPaint.measureText(text) + mBubbleHeight / 2f);
            float left = Math.max(0, Math.min(getWidth() - bubbleWidth, thumbX - bubbleWidth / 2f));
            float bottom = trackY - mThumbRadius - mBubbleGap;
            mBubbleRect.set(left, bottom - mBubbleHeight, left + bubbleWidth, bottom);
            canvas.drawRoundRect(mBubbleRect, mBubbleHeight / 2f, mBubbleHeight / 2f, mBubblePaint);

            float textY = mBubbleRect.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
            canvas.drawText(text, mBubbleRect.centerX(), textY, mTextPaint);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // The bubble follows the pressed state
        invalidate();
    }

    //endregion

    //region Touch

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                setPressed(true);
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                updateProgressFromTouch(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                updateProgressFromTouch(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
                updateProgressFromTouch(event.getX());
                performClick();
                stopTracking();
                return true;
            case MotionEvent.ACTION_CANCEL:
                stopTracking();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void stopTracking() {
        setPressed(false);
        if (mListener != null) {
            mListener.onStopTrackingTouch(this);
        }
    }

    /**
     * Moves the progress to the step nearest to x along the track.
     */
    private void updateProgressFromTouch(float x) {
        float trackWidth = getTrackRight() - getTrackLeft();
        float fraction = trackWidth > 0 ? (x - getTrackLeft()) / trackWidth : 0f;
        fraction = Math.max(0f, Math.min(1f, fraction));
        setProgress(mMin + Math.round(fraction * (mMax - mMin)), true);
    }

    //endregion

    /**
     * Shapes the value shown in the bubble: either a transformed number or, when
     * {@link #useStringTransform()} is true, the text from {@link #transformToString(int)}.
     */
    public static abstract class NumericTransformer {

        /**
         * @param value the progress
         * @return the number shown for it
         */
        public abstract int transform(int value);

        /**
         * @param value the progress
         * @return the text shown for it when {@link #useStringTransform()} is true
         */
        public String transformToString(int value) {
            return String.valueOf(value);
        }

        /**
         * @return true to show {@link #transformToString(int)} instead of {@link #transform(int)}
         */
        public boolean useStringTransform() {
            return false;
        }
    }

    /**
     * Gives the text shown for a value.
     */
    public interface StringTransformer {
        String transformToString(int value);
    }

    /**
     * A callback for progress changes and touch tracking.
     */
    public interface OnProgressChangeListener {

        /**
         * @param seekBar  the seek bar
         * @param value    the new progress
         * @param fromUser true when a touch moved it
         */
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    private static class DefaultNumericTransformer extends NumericTransformer {
        @Override
        public int transform(int value) {
            return value;
        }
    }
}
