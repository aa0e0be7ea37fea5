/*
 * A timer with a 2000 ms interval. isDelay is true when the given position equals the one last
 * saved by setPos, meaning playback has not moved.
 */
package com.gallatec.setv.player;

import android.content.Context;

public class CheckDelayTimer extends AbstractTimer {

	private static final int TIMER_CHECK_INTERVAL = 2000;
	private int lastPos = 0;
	
	public CheckDelayTimer(Context context) {
		super(context);
		mTimeInterval = TIMER_CHECK_INTERVAL;
	}
	
	public void setPos(int pos)
	{
		lastPos = pos;
	}

	public boolean isDelay(int pos)
	{
		if(pos == lastPos)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
