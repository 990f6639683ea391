package com.drarefen.atlantic.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * A ring that fills clockwise from the top with the progress, out of 100, over a background ring.
 */
public class CircularProgressBar extends View {

    private static final float MAX_PROGRESS = 100f;
    private static final long ANIMATION_DURATION = 1500L;
    private static final int DEFAULT_COLOR = 0xFF1E88E5;
    private static final int DEFAULT_BACKGROUND_COLOR = 0xFFE0E0E0;

    private float mProgress = 0f;
    private float mProgressBarWidth;

    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mForegroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRingRect = new RectF();

    private ValueAnimator mAnimator;

    /**
     * Constructor.
     *
     * @param context the {@link Context}
     */
    public CircularProgressBar(Context context) {
        super(context);
        init();
    }

    /**
     * Constructor.
     *
     * @param context the {@link Context}
     * @param attrs   the {@link AttributeSet}
     */
    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Constructor.
     *
     * @param context      the {@link Context}
     * @param attrs        the {@link AttributeSet}
     * @param defStyleAttr a defStyle
     */
    public CircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mProgressBarWidth = 4 * getResources().getDisplayMetrics().density;

        mBackgroundPaint.setColor(DEFAULT_BACKGROUND_COLOR);
        mBackgroundPaint.setStyle(Paint.Style.STROKE);
        mForegroundPaint.setColor(DEFAULT_COLOR);
        mForegroundPaint.setStyle(Paint.Style.STROKE);
        mForegroundPaint.setStrokeCap(Paint.Cap.ROUND);
        applyWidth();
    }

    private void applyWidth() {
        mBackgroundPaint.setStrokeWidth(mProgressBarWidth);
        mForegroundPaint.setStrokeWidth(mProgressBarWidth);
    }

    /**
     * Sets the colour of the filled part of the ring.
     *
     * @param color the colour
     */
    public void setColor(int color) {
        mForegroundPaint.setColor(color);
        invalidate();
    }

    /**
     * Sets the colour of the background ring (the view's own background is left as it is).
     *
     * @param backgroundColor the colour
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        mBackgroundPaint.setColor(backgroundColor);
        invalidate();
    }

    /**
     * @return the width of the ring, in pixels
     */
    public float getProgressBarWidth() {
        return mProgressBarWidth;
    }

    /**
     * Sets the width of the ring, in pixels.
     *
     * @param progressBarWidth the width
     */
    public void setProgressBarWidth(float progressBarWidth) {
        mProgressBarWidth = progressBarWidth;
        applyWidth();
        requestLayout();
        invalidate();
    }

    /**
     * Fills the ring from its current progress to the given one, out of 100.
     *
     * @param progress the new progress
     */
    public void setProgressWithAnimation(int progress) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        float target = Math.max(0f, Math.min(MAX_PROGRESS, progress));
        mAnimator = ValueAnimator.ofFloat(mProgress, target);
        mAnimator.setDuration(ANIMATION_DURATION);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            mAnimator.end();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The ring fills the largest square centred in the padded area, inside the stroke
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float diameter = Math.min(width, height) - mProgressBarWidth;
        if (diameter <= 0) {
            return;
        }
        float left = getPaddingLeft() + (width - diameter) / 2f;
        float top = getPaddingTop() + (height - diameter) / 2f;
        mRingRect.set(left, top, left + diameter, top + diameter);

        canvas.drawOval(mRingRect, mBackgroundPaint);
        canvas.drawArc(mRingRect, -90f, 360f * mProgress / MAX_PROGRESS, false, mForegroundPaint);
    }
}
