/*
 * Feeds touches on a view to a GestureDetector and turns single taps and mostly vertical scrolls
 * into calls to hook methods. A vertical scroll is routed by the half of the view where the
 * gesture began, and its distance is scaled into an integer offset. The hooks return false here,
 * and their result becomes the result of the gesture callback.
 */
package com.gallatec.setv;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.gallatec.setv.util.LogFactory;

import org.cybergarage.util.CommonLog;

public class SeTVCastViewTouchListner implements View.OnTouchListener {
	
	private final static CommonLog log = LogFactory.createLog();	
	
	private View mView = null;
	private Context mContext = null;
	private final GestureDetector gestureDetector;
	
	SeTVCastViewTouchListner( Context ctx, View view ) {

		this.mContext = ctx;
		this.mView = view;
		this.gestureDetector = new GestureDetector( ctx, new GestureListener());
	}
    
	@Override
	public boolean onTouch( View view, MotionEvent motionEvent ) {
		return gestureDetector.onTouchEvent( motionEvent );
	}
	
	public boolean onSwipeChannelRegion( int nValue ) {
		return false;
	}
	
	public boolean onScrollControl( boolean bLeft, int nOffset ) {
		return false;		
	}
	
	public boolean onClickBackground( float left, float top ) {
		return false;		
	}
	
	
    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;
        /**
         * Multiplier that turns a scroll distance into the offset passed to onScrollControl.
         */
        private static final int SCROLL_DEVIDE = 3;

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {        	
        	// The tap coordinates are relative to the touched view.
        	return onClickBackground( e.getX(), e.getY() );
        }
     
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY) {            		
    	
        	
        	boolean result = false;
            // onScroll distances are the movement since the previous onScroll call, and a positive
            // distanceY means the finger moved up.
            float diffY = distanceY;
            float diffX = distanceX;            
            
            // vertical scrolls only; the half of the view touched picks the control
            if(Math.abs( diffX )<Math.abs( diffY )) {
                int nWidth = mView.getWidth();
                // A gesture that starts exactly at the midpoint counts as the right half.
                boolean bLeft = ( e1.getX() < ( nWidth / 2 ) ) ? true : false;
                // A distanceY of 2.5 gives (int)7.5 = 7; any distance under 1/3 truncates to 0 and
                // is dropped by the check below.
                int inc = (int) (SCROLL_DEVIDE * diffY);
                if ( Math.abs(inc) >= 1 ) {
                    result = onScrollControl( bLeft, inc );
                }
            }
            

            return result;

        }
        
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
        	// Flings are left unhandled.
        	return false;
        }
    }
}
