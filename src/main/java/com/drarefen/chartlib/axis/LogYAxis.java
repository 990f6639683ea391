/*
 * Lays out a base-10 logarithmic Y axis. A value maps to a height by where its log lies between
 * log(min) and log(max). Labels sit at getNbValuesDisplayed() evenly spaced log steps. getSize
 * measures the widest and tallest label so room can be reserved, and drawAxis draws the same
 * labels outside the area on the side given by getPosition().
 */
package com.drarefen.chartlib.axis;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.drarefen.chartlib.adapter.values.LinearChartAdapterValue;
import com.drarefen.chartlib.formatter.AxisFormatter;

public class LogYAxis extends Axis
{
	private Rect m_tmp_text_bounds 	= null;
	private Rect m_rect_size 		= null;
	
	public LogYAxis(AxisFormatter formatter,Paint texPaint, float axisMargin)
	{
		super(formatter,texPaint, axisMargin);
		m_tmp_text_bounds = new Rect();
		m_rect_size       = new Rect();
		
	}
	
	@Override
	public void setMin(long min)
	{
		// log10 of zero is negative infinity, so clamping to 1 keeps every log below finite.
		if(min < 1) min = 1; 	// values cannot be zero
		
		super.setMin(min);
	}
	
	@Override
	public float getPointPosition(LinearChartAdapterValue point, Rect chart_bounds)
	{
		double start = Math.log10(getMin());
		double end = Math.log10(getMax());
		
		double log_value = Math.log10(point.getValue());
		
		// With min 1, max 1000 and value 10 this gives (1 - 0) / 3 = one third of the height;
		// equal min and max give 0.
		return (end - start) != 0.0 ? (float)(log_value - start) / (float)(end - start) * chart_bounds.height() : 0;
	}
	
	@Override
	public Rect getSize()
	{
		double start = Math.log10(getMin());
		double end = Math.log10(getMax());
		
		// Reset so the maxima reflect only this call's labels; left and top stay at zero.
		m_rect_size.right =  Integer.MIN_VALUE;
		m_rect_size.bottom = Integer.MIN_VALUE;
		
		// With 4 labels over 1..1000 the step is one decade, giving 1, 10, 100, 1000; when min
		// equals max the loop runs once at iter 0.
		double step = (end -start) != 0.0 ? (end - start) / (double)(this.getNbValuesDisplayed() - 1) : 1.0f/(double)(this.getNbValuesDisplayed() - 1);
		
		for(double iter = 0; iter <= (end - start); iter += step)
		{
			String text = getAxisFormatter().format(Math.round(Math.pow(10, start + iter)), (int)iter).toString();
			
			getTextPaint().getTextBounds(text, 0, text.length(), m_tmp_text_bounds);
			
			if(m_rect_size.right < m_tmp_text_bounds.width())
				m_rect_size.right = m_tmp_text_bounds.width();
			
			// assume that the biggest char is on top of the text
			if(m_rect_size.bottom < m_tmp_text_bounds.height())
				m_rect_size.bottom = m_tmp_text_bounds.height();
			
		}
		
		return m_rect_size;
	}
	
	@Override
	public void drawAxis(Canvas canvas, Rect area) 
	{
		double start = Math.log10(getMin());
		double end = Math.log10(getMax());
		
		double step = (getMax() - getMin()) != 0 ? (end - start) / (double)(this.getNbValuesDisplayed() - 1) : 1.0f/(double)(this.getNbValuesDisplayed()-1);

		for(double iter = 0; iter <= (end - start); iter += step)
		{
			String text = getAxisFormatter().format(Math.round(Math.pow(10, start + iter)), (int)iter).toString();
			
			getTextPaint().getTextBounds(text, 0, text.length(), m_tmp_text_bounds);
			
			// Places the label at its share of the height, lowered by half the text height so the
			// baseline sits below the tick and the text is centred on it.
			float offset = (float)(((end - start) != 0.0 ? (iter/(end - start) * area.height()) : 0.0) - m_tmp_text_bounds.height()/2);		
		
			
			canvas.drawText(text, 	getPosition() == AxisPosition.right ? (area.right + getAxisMargin()) : (area.left - (float)m_tmp_text_bounds.width() - getAxisMargin()),
							area.height() - offset + area.top,
							getTextPaint());
		}
	}

}
