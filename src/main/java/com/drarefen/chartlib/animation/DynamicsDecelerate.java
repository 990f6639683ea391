/*
 * Brings a signed velocity toward zero by 0.2 per elapsed millisecond and stops exactly at zero
 * instead of crossing it. The reported position is the velocity itself.
 */
package com.drarefen.chartlib.animation;

public class DynamicsDecelerate implements Dynamics
{
	private float 		m_velocity		= 0;
	private long  		last_time;
	
	private static final float M_DECELERATE	= 0.2f;	
	
	public DynamicsDecelerate(float initial_velocity)
	{
		m_velocity = initial_velocity;
	}
	
	@Override
	public void update(long frame_time) 
	{
		// last_time starts at zero, so the first delta is capped at 50; a velocity of 10 after 40
		// ms becomes 10 - 8 = 2.
		long delta = Math.min(frame_time - last_time, 50);
		
		if (m_velocity > 0)
		{
			m_velocity -= (float)delta * M_DECELERATE;
			if(m_velocity < 0.0f) m_velocity = 0;
		}
		else
		{
			m_velocity += (float)delta * M_DECELERATE;
			if(m_velocity > 0.0f) m_velocity = 0;

		}
		
		last_time = frame_time;
	}

	@Override
	public float getCurrentPosition() 
	{
		return m_velocity;
	}

	@Override
	public boolean isAtRest() 
	{
		return m_velocity == 0.0f;
	}

	@Override
	public void cancel() 
	{
		m_velocity = 0;
	}
	
}
