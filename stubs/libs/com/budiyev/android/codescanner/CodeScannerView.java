/*
 * Stand-in for CodeScannerView of the code-scanner library (com.budiyev.android.codescanner),
 * which no registry serves. Written from the app's calls (ScanQRCodeFragment finds it in its
 * layout and gives it to a CodeScanner). It draws a plain viewfinder, and scan(text) stands in for
 * the camera seeing a code. Only the members the app calls.
 */
package com.budiyev.android.codescanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

/**
 * The camera preview of a {@link CodeScanner}: a dark area with a square frame where codes are
 * read.
 */
public class CodeScannerView extends FrameLayout {

    private CodeScanner codeScanner;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CodeScannerView(Context context) {
        this(context, null);
    }

    public CodeScannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CodeScannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0x30, 0x30, 0x30));
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
    }

    void setCodeScanner(CodeScanner codeScanner) {
        this.codeScanner = codeScanner;
    }

    /**
     * The camera sees a code whose content is text: the scanner of this view decodes it if its
     * preview runs.
     */
    public void scan(String text) {
        if (codeScanner != null)
            codeScanner.decode(text);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The frame is a centred square of 70% of the shorter side.
        float side = Math.min(getWidth(), getHeight()) * 0.7f;
        float left = (getWidth() - side) / 2f;
        float top = (getHeight() - side) / 2f;
        canvas.drawRect(left, top, left + side, top + side, framePaint);
    }
}
