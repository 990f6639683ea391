package com.drarefen.atlantic.views.loader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A spinner: an arc that turns around the centre of the view while it is shown.
 */
public class LoadingIndicatorView extends View {

    private static final int DEFAULT_COLOR = 0xFF1E88E5;
    private static final int DEFAULT_SIZE_DP = 40;
    private static final float SWEEP_ANGLE = 270f;
    // One full turn every 1 s
    private static final float DEGREES_PER_MS = 0.36f;

    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();

    /**
     * Constructor.
     *
     * @param context the {@link Context}
     */
    public LoadingIndicatorView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Constructor.
     *
     * @param context the {@link Context}
     * @param attrs   the {@link AttributeSet}
     */
    public LoadingIndicatorView(Context context, AttributeSet attrs) {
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
    public LoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The arc takes the accent colour of the theme
        int color = DEFAULT_COLOR;
        TypedValue typedValue = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, typedValue, true)
                && typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            color = typedValue.data;
        }
        mArcPaint.setColor(color);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The arc fills the largest square centred in the padded area
        float inset = mArcPaint.getStrokeWidth() / 2f;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float diameter = Math.min(width, height) - 2 * inset;
        if (diameter <= 0) {
            return;
        }
        float left = getPaddingLeft() + (width - diameter) / 2f;
        float top = getPaddingTop() + (height - diameter) / 2f;
        mArcRect.set(left, top, left + diameter, top + diameter);

        float startAngle = (float) ((SystemClock.uptimeMillis() * (double) DEGREES_PER_MS) % 360d);
        canvas.drawArc(mArcRect, startAngle, SWEEP_ANGLE, false, mArcPaint);

        // Keeps turning while it can be seen
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
