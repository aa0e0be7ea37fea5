/*
 * Turns touches on a view into three callbacks through an Android GestureDetector: horizontal
 * flings, vertical scrolls split by the left or right half, and confirmed single taps. onTouch
 * hands every MotionEvent to the detector. Its inner GestureListener measures each gesture and
 * calls onSwipeChannelRegion, onScrollControl or onClickChannelRegion, which return false here
 * unless overridden. Regions are computed by Utils.FindViewRegion from the view's current size and
 * a touch point.
 */
package com.gallatec.setv;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.gallatec.setv.util.LogFactory;
import com.gallatec.setv.util.Utils;

import org.cybergarage.util.CommonLog;

public class SeTVSurfaceViewTouchListner implements android.view.View.OnTouchListener {
	private final static CommonLog log = LogFactory.createLog();
	private final GestureDetector gestureDetector;
	private View mView              = null;
	private Context mContext        = null;
	/**
	 * Minimum horizontal travel, in pixels, for a fling to count as a swipe; the constructor
	 * always replaces the 300 default.
	 */
	private int mnSwipeThreshold    = 300;

	
	SeTVSurfaceViewTouchListner(Context ctx, View view, int nThreshold) {
		mContext  = ctx;
		mView     = view;
		mnSwipeThreshold = nThreshold;
	    gestureDetector = new GestureDetector(ctx, new GestureListener());
	  }

	/**
	 * The detector's result tells the view whether the event was consumed.
	 */
	public boolean onTouch(final View view, final MotionEvent motionEvent) {
		return gestureDetector.onTouchEvent(motionEvent);
	}
	
	public boolean onSwipeChannelRegion(int nValue) {
		return false;
	}

	public boolean onScrollControl(boolean bLeft, int nOffset) {
		return false;
	}

	public boolean onClickChannelRegion(int nValue) {
		return false;
	}

	private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
		private static final int SWIPE_VELOCITY_THRESHOLD = 100;
		private static final int SCROLL_DEVIDE = 3;
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			boolean result = false;
			try {
				float diffY = e2.getY() - e1.getY();
				float diffX = e2.getX() - e1.getX();
				if (Math.abs(diffX) > Math.abs(diffY)) {
					// Only a mostly horizontal, long and fast enough fling is a swipe. Example: dx
					// 400, dy 50, velocityX 150 with threshold 300 passes, since 400 > 300 and 150
					// > 100.
					if (Math.abs(diffX) > mnSwipeThreshold && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
						// The region is taken from where the fling began (e1), not from where it
						// ended.
						int region = Utils.FindViewRegion(mView.getWidth(), mView.getHeight(), e1.getX(), e1.getY());
						result = onSwipeChannelRegion(region);
					}
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			return result;
		}
	
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			boolean result = false;
			// Only mostly vertical scrolls adjust a control; the side is chosen by the x of the
			// gesture's first touch.
			if (Math.abs(distanceX) < Math.abs(distanceY)) {
				int nWidth = mView.getWidth();
				boolean bLeft = true;
				if (e1.getX() < (nWidth / 2))
					bLeft = true;
				else
					bLeft = false;
				// distanceY is the movement since the previous scroll callback, tripled. Example:
				// 2.5 px gives 7, while 0.2 px gives 0 and is dropped by the check below.
				int inc = (int) (distanceY * SCROLL_DEVIDE);
				if (Math.abs(inc) >= 1)
					result = onScrollControl(bLeft, inc);
			}
			return result;
		}
		
		
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			int region = Utils.FindViewRegion(mView.getWidth(), mView.getHeight(), e.getX(), e.getY());
			return onClickChannelRegion(region);
		}
	}
}
