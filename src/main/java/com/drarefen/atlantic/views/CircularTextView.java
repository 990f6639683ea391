/*
 * Paints a filled circle behind the text view's text. The two-argument constructor reads the fill
 * and text colors from the SelectableCardView styleable at indices 0 and 1, defaulting to the red
 * and white color resources. The other constructors leave both colors at zero. Each draw squares
 * the view to its larger side, paints the circle, then lets the superclass draw the text on top.
 */
package com.drarefen.atlantic.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.drarefen.atlantic.R;

public class CircularTextView extends AppCompatTextView {

    private int solidColor;
    private int textColor;

    public CircularTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CircularTextView(Context context) {
        super(context);
    }

    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The finally block recycles the typed array even if a color read throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SelectableCardView, 0, 0);
        try {
            solidColor = a.getColor(0, ContextCompat.getColor(context, R.color.red));
            textColor = a.getColor(1, ContextCompat.getColor(context, R.color.white));
        } finally {
            a.recycle();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Paint background = new Paint();
        background.setColor(solidColor);
        background.setFlags(Paint.ANTI_ALIAS_FLAG);
        int h = this.getHeight();
        int w = this.getWidth();
        // For example, height 40 and width 60 give diameter 60, so the circle has center (30, 30)
        // and radius 30.
        int diameter = ((h>w)?h:w);
        int xCenter = diameter/2;
        int yCenter = diameter/2;
        this.setHeight(diameter);
        this.setWidth(diameter);
        canvas.drawCircle(xCenter, yCenter, diameter/2, background);
        setTextColor(textColor);
        super.draw(canvas);
    }

    /**
     * The new color is used only on the next draw, because this setter does not redraw the view.
     */
    public void setSolidColor(int color){
        this.solidColor = color;
    }

}
