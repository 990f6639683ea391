package com.drarefen.chartlib.adapter.values;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;

/**
 * Holds one pie slice: value, normal and selected colors, an optional icon, and a label drawn with
 * its own Paint.
 */
public class PieChartAdapterValue {
    private long value;
    private int color;
    private int selected_color;
    private Bitmap m_icon_slice;
    private String m_label_slice;
    private Paint m_text_paint;

    public PieChartAdapterValue() {
        this(0);
    }

    public PieChartAdapterValue(final long val) {
        // A slice built without a color is gray, and its selected color is the same gray.
        this(val, Color.GRAY);
    }

    public PieChartAdapterValue(final long val, final int color) {
        this(val, color, color);
    }

    /**
     * Constructeur du {@link PieChartAdapterValue}. Le label d'une tranche est
     * écrit en noir, 14sp.
     * 
     * @param value
     *            la valeur de la tranche.
     * @param color
     *            la couleur de la tranche.
     * @param label
     *            le label de la tranche. Ecrit en noir, 14sp
     */
    public PieChartAdapterValue(final long value, final int color, final String label) {
        this(value, color);
        setLabel(label);
    }

    /**
     * Constructeur du {@link PieChartAdapterValue}. Le label d'une tranche est
     * écrit en noir, 14sp.
     * 
     * @param value
     *            la valeur de la tranche.
     * @param color
     *            la couleur de la tranche.
     * @param selected_color
     *            la couleur de la tranche quand elle est sélectionnée.
     * @param label
     *            le label de la tranche. Ecrit en noir, 14sp
     */
    public PieChartAdapterValue(final long value, final int color, final int selected_color, final String label) {
        this(value, color, selected_color);
        setLabel(label);
    }

    /**
     * All other constructors end here. The label paint starts black and antialiased, with text
     * size 0 meaning "not yet sized".
     */
    public PieChartAdapterValue(final long val, final int color, final int selected_color) {
        value = val;
        this.color = color;
        this.selected_color = selected_color;

        m_icon_slice = null;
        m_label_slice = "";
        m_text_paint = new Paint();
        m_text_paint.setColor(Color.BLACK);
        m_text_paint.setAntiAlias(true);
        // A size of 0 is what setContext looks for before applying the 14sp default.
        m_text_paint.setTextSize(0);
    }

    public void setContext(final Context context) {
        // The 14sp default applies only while the size is still 0, so a size set through
        // getTextPaint() before this call is kept, and repeated calls change nothing.
        if (m_text_paint.getTextSize() == 0) {
            m_text_paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                    context.getResources().getDisplayMetrics()));
        }
    }

    /**
     * @param value
     *            la valeur de cette tranche
     */
    public void setValue(final long value) {
        this.value = value;
    }

    /**
     * @param color
     *            la couleur de la tranche.
     */
    public void setColor(final int color) {
        this.color = color;
    }

    /**
     * @param pictureSlice
     *            the picture to set
     */
    public void setIconSlice(final Bitmap pictureSlice) {
        m_icon_slice = pictureSlice;
    }

    /**
     * @param labelSlice
     *            the labelSlice to set
     */
    public void setLabel(final String labelSlice) {
        m_label_slice = labelSlice;
    }

    /**
     * @param selected_color
     *            la couleur de la tranche quand elle est sélectionnée.
     */
    public void setSelectedColor(final int selected_color) {
        this.selected_color = selected_color;
    }

    /**
     * @return la valeur de cette tranche.
     */
    public long getValue() {
        return value;
    }

    /**
     * @return la couleur de cette tranche.
     */
    public int getColor() {
        return color;
    }

    /**
     * @return le {@link Paint} de l'intitulé de la tranche.
     */
    public Paint getTextPaint() {
        return m_text_paint;
    }

    /**
     * @return the picture of the slice
     */
    public Bitmap getIconSlice() {
        return m_icon_slice;
    }

    /**
     * @return the label of the slice
     */
    public String getLabel() {
        return m_label_slice;
    }

    /**
     * Return the select color
     * 
     * @return The select color
     */
    public int getSelectedColor() {
        return selected_color;
    }
}
