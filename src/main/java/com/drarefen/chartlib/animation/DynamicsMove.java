/*
 * Moves a position toward a target like a damped spring. Each frame adds a force proportional to
 * the remaining distance, halves the velocity, and advances by velocity times elapsed seconds. It
 * is at rest once speed and distance are both below 1.
 */
package com.drarefen.chartlib.animation;

public class DynamicsMove implements Dynamics
{
	private float 		m_current_position 		= 0;
	private float  		m_target_position		= 0;
	private float 		m_velocity				= 0;
	private long  		last_time;
	
	private static final float M_SPRINGINESS	= 10.0f;	
	private static final float M_DAMPING		= 0.5f;		
	private static final float TOLERANCE 		= 1.0f;			    	
	
	public DynamicsMove(float start_val, float dest_val)
	{
		m_current_position = start_val;
		m_target_position  = dest_val;
	
	}
	
	@Override
	public void update(long frame_time) 
	{
		long delta = Math.min(frame_time - last_time, 50);
		
		// From 0 to 100 the first frame gives velocity (0 + 1000) * 0.5 = 500 and moves 500 * 50 /
		// 1000 = 25.
		float force =  (m_target_position - m_current_position) * M_SPRINGINESS;
		
		m_velocity += force;
		m_velocity *= M_DAMPING;
		
		m_current_position += m_velocity * delta / (1000.0f);
		
		last_time = frame_time;
	}

	@Override
	public float getCurrentPosition() 
	{
		return m_current_position;
	}

	@Override
	public boolean isAtRest() 
	{
		boolean velocity_resting = Math.abs(m_velocity) < TOLERANCE;
		boolean distance_resting = Math.abs(m_target_position - m_current_position) < TOLERANCE;
		
		return velocity_resting && distance_resting;
	}

	@Override
	public void cancel() 
	{
		// Velocity is left unchanged, so isAtRest still needs it to fall below 1.
		m_current_position = m_target_position;
	}
	
}
