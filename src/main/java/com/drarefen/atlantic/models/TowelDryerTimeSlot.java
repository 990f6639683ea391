/*
 * A time slot whose end time can be pushed forward one quarter hour at a time.
 */
package com.drarefen.atlantic.models;

import com.drarefen.epos.models.TimeSlot;

public class TowelDryerTimeSlot extends TimeSlot
{
	public TowelDryerTimeSlot() { }

	public void incremente()
	{
		// Advancing stops once the end hour reaches 24, so 23:45 becomes 24:00 and then stays
		// there.
		if(mStopHour < 24)
		{
			if(mStopMinute == 0)
			{
				mStopMinute = 15;
			}
			else if(mStopMinute == 15)
			{
				mStopMinute = 30;
			}
			else if(mStopMinute == 30)
			{
				mStopMinute = 45;
			}
			else if(mStopMinute == 45)
			{
				mStopMinute = 0;
				mStopHour ++;
			}
		}
	}
}
