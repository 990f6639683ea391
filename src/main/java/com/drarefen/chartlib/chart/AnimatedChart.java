/*
 * Animates the chart sideways when an x value is appended or the first one is removed. Each change
 * posts a spring move from 0 to one value width. The listener turns that position into a margin
 * that widens the drawing area on the right for an add or on the left for a remove. onDraw renders
 * data into the widened area, then masks everything outside the real area. Grid and axes use the
 * unwidened area so they stay still.
 */
package com.drarefen.chartlib.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.drarefen.chartlib.adapter.LinearChartAdapter;
import com.drarefen.chartlib.animation.Animator;
import com.drarefen.chartlib.animation.Dynamics;
import com.drarefen.chartlib.animation.DynamicsMove;
import com.drarefen.chartlib.axis.Axis;
import com.drarefen.chartlib.exceptions.XValueBoundException;

public class AnimatedChart extends Chart 
{
	private float				m_margin_animation_add		= 0.0f;
	private float				m_margin_animation_remove   = 0.0f;

	private Rect 				m_area_with_animations		= new Rect();
	private Rect 				m_area;
	
	public AnimatedChart(Context context) 
	{
		super(context);
		init(null);
	}
	
	public AnimatedChart(Context context, AttributeSet attrs) 
	{
		super(context,attrs);
		init(attrs);
	}

	public AnimatedChart(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		init(attrs);
	}
	
	@Override
	protected void init(AttributeSet attrs) 
	{
		super.init(attrs);
		
		m_margin_animation_add     = 0;	
		
		m_area = new Rect();
	}
	
	/**
	 * Values must arrive in non-decreasing order; a smaller one throws before any animation is
	 * posted.
	 */
	public void addXValue(final Integer value) throws XValueBoundException
	{
		
		// Captured once so every frame measures against the width at call time.
		final float value_width = getValuesWidth();
		if(m_x_vals.get(m_x_vals.size()-1) > value)
			throw new XValueBoundException("new value is too low");
		
		// "push" animation from the first value to the last one
		DynamicsMove moveDynamics = new DynamicsMove(0, getValuesWidth());
		post(new Animator(this, moveDynamics, new Animator.AnimatorUpdate() 
	    {
			boolean value_added = false;
			
			@Override
			public void onDynamicsUpdate(Dynamics dynamic) 
			{
				// The value joins the list on the first frame, together with a margin of nearly
				// one width. For example, with width 100 the first frame's position 25 gives
				// margin 75, which then shrinks to zero.
				if(!value_added)
				{
					m_x_vals.add(value);
					value_added = true;
				}
				
				m_margin_animation_add = value_width - (dynamic.getCurrentPosition());
				invalidate();
			}

			@Override
			public void onAnimatorFinished(Dynamics dynamic) 
			{
				// Cleared explicitly because the spring stops within 1 of the target rather than
				// on it.
				m_margin_animation_add = 0;
				invalidate();
			}
	    }));

	}
	
	public void removeFirstXValue()
	{
		// "push" animation removing the first value of the chart
		DynamicsMove moveDynamics = new DynamicsMove(0, getValuesWidth());
		post(new Animator(this, moveDynamics, new Animator.AnimatorUpdate() 
	    {
			@Override
			public void onDynamicsUpdate(Dynamics dynamic) 
			{
				// The margin grows from 0 to one width, shifting the drawn area left.
				m_margin_animation_remove = dynamic.getCurrentPosition();
				invalidate();
			}

			@Override
			public void onAnimatorFinished(Dynamics dynamic) 
			{
				// The value is dropped only after the slide, in the same step that clears the
				// margin.
				m_x_vals.remove(0);
				m_margin_animation_remove = 0;
				invalidate();
			}
	    }));
	}

	@Override
	protected void onDraw(Canvas canvas) 
	{
		m_area = getDrawingArea();
		m_area_with_animations.top = m_area.top;
		m_area_with_animations.bottom = m_area.bottom;
		// The casts truncate the float margins to whole pixels.
		m_area_with_animations.left = m_area.left - (int)m_margin_animation_remove;
		m_area_with_animations.right = m_area.right + (int)m_margin_animation_add;
		
		// The animated area is still updated when the list is empty; nothing is drawn.
		if(m_x_vals.size() <= 0) return;
		
		int selected_x_val = NO_SELECTED_VALUE;
		if(this.getSelectedIndex() != NO_SELECTED_VALUE)
			selected_x_val = m_x_vals.get(this.getSelectedIndex());
		
		// draw grid
		drawGrid(canvas, m_area);
		
		// draw selected area if any
		if(this.getSelectedIndex() != NO_SELECTED_VALUE)
			drawSelectedArea(canvas, m_area_with_animations);
		
		// Draw data
		for(LinearChartAdapter data : this.getAdapters())
		{
			// Right-attached data uses the right axis only if one exists, otherwise it falls back
			// to the left axis.
			if(data.getAxisAttachement() == Axis.AxisPosition.right && this.getRightAxis() != null)
				data.getRenderer().render(canvas, data, m_x_vals, m_area_with_animations, this.getRightAxis(), selected_x_val, this.isScrollEnabled(), this.getValuesWidth(), this.getScrollOffset());
			else
				data.getRenderer().render(canvas, data, m_x_vals, m_area_with_animations, this.getLeftAxis(), selected_x_val, this.isScrollEnabled(), this.getValuesWidth(), this.getScrollOffset());
		}
		
		
		// mask
		
		canvas.drawRect(0, 0, m_area.left, this.getHeight(), this.getGraphMaskPaint());
		// With the rectangle above, this hides data drawn into the animation margins beyond the
		// real area.
		canvas.drawRect(m_area.right, 0, this.getWidth(), this.getHeight(), this.getGraphMaskPaint());
		
		// Draw axis
		drawAxis(canvas, m_area);

	}

}
