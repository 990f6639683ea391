/*
 * A value that evolves over time, stepped by frame timestamps in milliseconds.
 */
package com.drarefen.chartlib.animation;

public interface Dynamics 
{	
	public abstract void update(long frame_time);
	public abstract float getCurrentPosition();
	public abstract boolean isAtRest();
	public abstract void cancel();
}
