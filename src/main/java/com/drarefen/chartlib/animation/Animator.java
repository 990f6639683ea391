/*
 * Steps a Dynamics on the view's message queue. Each run updates it to the current animation time
 * and reports it to the listener. It then reposts itself about every 15 ms until the dynamics is
 * at rest, and reports completion once.
 */
package com.drarefen.chartlib.animation;

import android.view.View;
import android.view.animation.AnimationUtils;

public class Animator implements Runnable
{
	private View 		m_view 			= null;
	private Dynamics 	m_dynamic		= null;
	private AnimatorUpdate m_listener;
	
	public interface AnimatorUpdate
	{
		public abstract void onDynamicsUpdate(Dynamics dynamic);
		public abstract void onAnimatorFinished(Dynamics dynamic);
	}
	
	public Animator(View view, Dynamics dynamic, AnimatorUpdate listener)
	{
		m_view = view;
		m_dynamic = dynamic;
		m_listener = listener;
	}
	@Override
	public void run() 
	{
		long frame_time = AnimationUtils.currentAnimationTimeMillis();
		
		boolean must_continue = false;
		
		if(m_dynamic != null)
		{
			m_dynamic.update(frame_time);
			m_listener.onDynamicsUpdate(m_dynamic);
			must_continue = !m_dynamic.isAtRest();
		}
		
		if(must_continue) // schedule the next frame
		{
			// Reposting this same instance continues the loop on the view's thread.
			m_view.postDelayed(this, 15);
		}
		else
		{
			// Also reached when there is no dynamics, and null is passed on to the listener.
			m_listener.onAnimatorFinished(m_dynamic);
		}
	}
	
	/**
	 * Ends the loop by pushing the dynamics toward rest, so a later run stops.
	 */
	public void cancel()
	{
		m_dynamic.cancel();
	}

}
