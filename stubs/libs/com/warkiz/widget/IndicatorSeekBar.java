/*
 * Stand-in for IndicatorSeekBar of the IndicatorSeekBar library (com.warkiz.widget), which no
 * registry serves. Written from the app's calls (ClientFeedBackDialog, WaterDropBoostDialogFragment):
 * a working seek bar (the framework's SeekBar) whose progress snaps to ticks and whose indicator,
 * drawn above the thumb, writes the progress or the tick's text. Only the members the app calls.
 * In a layout it takes android:min, android:max and android:progress, and android:entries for the
 * texts of the ticks (their number is the tick count).
 */
package com.warkiz.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.SeekBar;

/**
 * A seek bar from min to max. With a tick count of 2 or more its progress only takes the tick
 * values, evenly spread from min to max (min 0, max 10, 3 ticks: 0, 5, 10).
 */
public class IndicatorSeekBar extends SeekBar {

    private static final String PROGRESS = "${PROGRESS}";
    private static final String TICK_TEXT = "${TICK_TEXT}";

    private int tickCount;
    private CharSequence[] tickTexts;
    private String indicatorTextFormat = PROGRESS;
    private OnSeekChangeListener onSeekChangeListener;
    private Paint indicatorPaint;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
        tickTexts = a.getTextArray(0);
        a.recycle();
        if (tickTexts != null)
            tickCount = tickTexts.length;

        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setColor(Color.DKGRAY);
        indicatorPaint.setTextAlign(Paint.Align.CENTER);
        indicatorPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        // Room above the track for the indicator.
        int indicatorHeight = (int) Math.ceil(indicatorPaint.getFontSpacing());
        setPadding(getPaddingLeft(), getPaddingTop() + indicatorHeight, getPaddingRight(), getPaddingBottom());

        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int snapped = snapToTick(progress);
                if (snapped != progress) {
                    // Calls back here with the tick's value.
                    setProgress(snapped);
                    return;
                }
                if (onSeekChangeListener != null)
                    onSeekChangeListener.onSeeking(new SeekParams(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (onSeekChangeListener != null)
                    onSeekChangeListener.onStartTrackingTouch(IndicatorSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (onSeekChangeListener != null)
                    onSeekChangeListener.onStopTrackingTouch(IndicatorSeekBar.this);
            }
        });
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        onSeekChangeListener = listener;
    }

    public int getTickCount() {
        return tickCount;
    }

    /**
     * Sets the number of ticks, min and max included; below 2 the progress moves freely. The
     * progress moves to the nearest tick.
     */
    public void setTickCount(int tickCount) {
        this.tickCount = tickCount;
        setProgress(snapToTick(getProgress()));
        invalidate();
    }

    public String getIndicatorTextFormat() {
        return indicatorTextFormat;
    }

    /**
     * Sets what the indicator writes: ${PROGRESS} stands for the progress, ${TICK_TEXT} for the
     * text of the tick at the progress.
     */
    public void setIndicatorTextFormat(String format) {
        indicatorTextFormat = format;
        invalidate();
    }

    /**
     * Index of the tick nearest to progress; -1 without ticks.
     */
    private int tickIndex(int progress) {
        if (tickCount < 2 || getMax() <= getMin())
            return -1;
        float step = (getMax() - getMin()) / (float) (tickCount - 1);
        return Math.round((progress - getMin()) / step);
    }

    private int snapToTick(int progress) {
        int index = tickIndex(progress);
        if (index < 0)
            return progress;
        return getMin() + Math.round(index * (getMax() - getMin()) / (float) (tickCount - 1));
    }

    /**
     * Text of the tick at the progress: its entry, or else the progress itself.
     */
    private String tickText() {
        int index = tickIndex(getProgress());
        if (tickTexts != null && index >= 0 && index < tickTexts.length)
            return tickTexts[index].toString();
        return String.valueOf(getProgress());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = indicatorTextFormat.replace(PROGRESS, String.valueOf(getProgress())).replace(TICK_TEXT, tickText());
        // The thumb is drawn shifted by the left padding less the thumb offset.
        float x = getPaddingLeft() - getThumbOffset() + (getThumb() != null ? getThumb().getBounds().exactCenterX() : 0);
        canvas.drawText(text, x, getPaddingTop() - indicatorPaint.descent(), indicatorPaint);
    }
}
