package com.drarefen.atlantic.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * A liquid filled up to progress / max of the view's height, whose surface is a moving wave. In
 * "circle" mode (the default) the liquid is cut to the inscribed circle, in "rect" mode it fills
 * the whole view.
 */
public class WaveView extends View {

    /**
     * A slow speed for {@link #setSpeed(int)}: the wave moves by 1 dp each frame.
     */
    public static final int SPEED_SLOW = 1;

    private static final String MODE_RECT = "rect";
    private static final String MODE_CIRCLE = "circle";
    private static final int DEFAULT_COLOR = 0xFF1E88E5;
    private static final int BACK_WAVE_ALPHA = 0x66;

    private String mMode = MODE_CIRCLE;
    private int mSpeed = SPEED_SLOW;
    private long mRiseAnimationDuration = 1000L;
    private long mProgress = 0L;
    private long mMax = 100L;

    // Height of the liquid, from 0 (empty) to 1 (full), as drawn
    private float mLevel = 0f;
    // Horizontal shift of the wave, in pixels
    private float mPhase = 0f;

    private final Paint mFrontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mWavePath = new Path();
    private final Path mClipPath = new Path();

    private ValueAnimator mRiseAnimator;

    /**
     * Constructor.
     *
     * @param context the {@link Context}
     */
    public WaveView(Context context) {
        super(context);
        setWaveColor(DEFAULT_COLOR);
    }

    /**
     * Constructor.
     *
     * @param context the {@link Context}
     * @param attrs   the {@link AttributeSet}
     */
    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWaveColor(DEFAULT_COLOR);
    }

    /**
     * Constructor.
     *
     * @param context      the {@link Context}
     * @param attrs        the {@link AttributeSet}
     * @param defStyleAttr a defStyle
     */
    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWaveColor(DEFAULT_COLOR);
    }

    /**
     * Sets the shape of the liquid: "rect" fills the view, anything else cuts it to a circle.
     *
     * @param mode "rect" or "circle"
     */
    public void setMode(String mode) {
        mMode = MODE_RECT.equals(mode) ? MODE_RECT : MODE_CIRCLE;
        invalidate();
    }

    /**
     * Sets the colour of the liquid; a lighter wave of the same colour moves behind it.
     *
     * @param color the colour
     */
    public void setWaveColor(int color) {
        mFrontPaint.setColor(color);
        mBackPaint.setColor(color);
        mBackPaint.setAlpha(Color.alpha(color) * BACK_WAVE_ALPHA / 255);
        invalidate();
    }

    /**
     * Sets how far the wave moves each frame, in dp.
     *
     * @param speed the speed, e.g. {@link #SPEED_SLOW}
     */
    public void setSpeed(int speed) {
        mSpeed = speed;
    }

    /**
     * Sets how long the liquid takes to rise (or fall) to a new progress.
     *
     * @param duration the duration, in milliseconds
     */
    public void setReiseAnimationDuration(int duration) {
        mRiseAnimationDuration = duration;
    }

    /**
     * @return the progress last set
     */
    public long getProgress() {
        return mProgress;
    }

    /**
     * Sets the progress, out of max, and moves the liquid to it.
     *
     * @param progress the progress
     */
    public void setProgress(long progress) {
        mProgress = progress;
        animateLevel();
    }

    /**
     * Sets the progress that fills the view.
     *
     * @param max the maximum
     */
    public void setMax(long max) {
        mMax = max;
        animateLevel();
    }

    private float getTargetLevel() {
        if (mMax <= 0) {
            return 0f;
        }
        return Math.max(0f, Math.min(1f, mProgress / (float) mMax));
    }

    private void animateLevel() {
        if (mRiseAnimator != null) {
            mRiseAnimator.cancel();
        }
        mRiseAnimator = ValueAnimator.ofFloat(mLevel, getTargetLevel());
        mRiseAnimator.setDuration(mRiseAnimationDuration);
        mRiseAnimator.setInterpolator(new DecelerateInterpolator());
        mRiseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mLevel = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mRiseAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mRiseAnimator != null) {
            mRiseAnimator.end();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }

        int saveCount = canvas.save();
        if (MODE_CIRCLE.equals(mMode)) {
            mClipPath.reset();
            mClipPath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
            canvas.clipPath(mClipPath);
        }

        // The wave is one view width long; its height shrinks to nothing when empty or full
        float amplitude = height * 0.04f * (float) Math.sin(Math.PI * mLevel);
        float surfaceY = height * (1f - mLevel);
        drawWave(canvas, mBackPaint, width, height, surfaceY, amplitude, mPhase + width / 2f);
        drawWave(canvas, mFrontPaint, width, height, surfaceY, amplitude, mPhase);
        canvas.restoreToCount(saveCount);

        // Keeps the wave moving while it can be seen
        if (isShown()) {
            mPhase = (mPhase + mSpeed * getResources().getDisplayMetrics().density) % width;
            postInvalidateOnAnimation();
        }
    }

    private void drawWave(Canvas canvas, Paint paint, int width, int height, float surfaceY, float amplitude, float phase) {
        mWavePath.reset();
        mWavePath.moveTo(0, height);
        float step = Math.max(1f, width / 40f);
        for (float x = 0; x <= width + step; x += step) {
            double angle = 2 * Math.PI * (x + phase) / width;
            mWavePath.lineTo(x, surfaceY + amplitude * (float) Math.sin(angle));
        }
        mWavePath.lineTo(width + step, height);
        mWavePath.close();
        canvas.drawPath(mWavePath, paint);
    }
}
