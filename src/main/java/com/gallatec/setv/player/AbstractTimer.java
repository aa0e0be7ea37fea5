package com.gallatec.setv.player;

import android.content.Context;
import android.os.Handler;

/**
 * While started, sends the message set by setHandler to its handler every mTimeInterval ms.
 * Starting again restarts the count; stopping a timer that is not running does nothing.
 */
public abstract class AbstractTimer {

	protected Context mContext;
	protected int mTimeInterval = 1000;
	private Handler mHandler = null;
	private int mMsgID = 0;
	private boolean mbStarted = false;

	private Runnable mTick = new Runnable() {
		public void run() {
			mHandler.sendEmptyMessage(mMsgID);
			mHandler.postDelayed(this, mTimeInterval);
		}
	};

	public AbstractTimer(Context context) {
		mContext = context;
	}

	public void setTimeInterval(int interval) {
		mTimeInterval = interval;
	}

	public void setHandler(Handler handler, int msgID) {
		mHandler = handler;
		mMsgID = msgID;
	}

	public void startTimer() {
		mHandler.removeCallbacks(mTick);
		mHandler.postDelayed(mTick, mTimeInterval);
		mbStarted = true;
	}

	public void stopTimer() {
		mHandler.removeCallbacks(mTick);
		mbStarted = false;
	}

	public boolean isStarted() {
		return mbStarted;
	}
}
