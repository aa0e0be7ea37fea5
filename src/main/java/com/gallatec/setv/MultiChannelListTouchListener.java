/*
 * Connects a MultiChannelListView's selection, click and touch events to a callback, so the user
 * can drag a selected channel as an image and drop it on a screen region. The selected index is
 * stored on selection and gates both clicks and the drag image. Moving the finger only repositions
 * the image; the region is looked up once, when the up-out listener fires, and is sent with
 * CALLBACK_CHANNEL_DROP and the stored index. Another listener reports each finger down and up,
 * and setOffset gives the shift added to touch coordinates when placing the image.
 */
package com.gallatec.setv;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.gallatec.setv.util.LogFactory;

import org.cybergarage.util.CommonLog;

public class MultiChannelListTouchListener {

	private final static CommonLog log = LogFactory.createLog();
	
	
	private int		 mOffsetX			= 0;
	private int		 mOffsetY			= 0;
	private View	 mImageDrag			= null;
	private View	 mParent			= null;
	/**
	 * Stays -1 until onItemSelected first fires and is never cleared, so a later drop still
	 * carries the last selection.
	 */
	private int		 mSelectedIndex		= -1;
	
	private MultiChannelListView      mChannelList   	     = null;
	private MultiChannelListTouchCallback mCallback		 = null;
	
	
	public MultiChannelListTouchListener(MultiChannelListView channelList, View parent, View imageDrag, MultiChannelListTouchCallback callback ) {
		mCallback = callback;
		mParent  = parent;
		mImageDrag = imageDrag;
		mChannelList = channelList;
		
		this.mChannelList.setOnItemClickListener( mOnItemClickListener );

		
		this.mChannelList.setOnItemSelectedListener( mOnItemSelectedListener );
		
		this.mChannelList.setOnItemMoveListener(this.mOnItemMoveListener);
		
		this.mChannelList.setOnItemUpOutListener(this.mOnItemUpOutListener);
		
		this.mChannelList.setTouchEventActionChangeListener(this.mTouchEventActionChange);
	}
	
	/**
	 * Shift added to event x and y; with offset (0, 120), a touch at (50, 30) and a 40x40 image,
	 * the margins become (30, 130).
	 */
	public void setOffset(int offsetX, int offsetY ) {
		mOffsetX = offsetX;
		mOffsetY = offsetY;
	}
	
	public interface MultiChannelListTouchCallback {

		/**
		 * Action codes for onMultiChannelListEvent; SELECT carries the position as its region,
		 * while DOWN and UP carry zeros.
		 */
		public static int CALLBACK_SELECT			= 0;
		public static int CALLBACK_DOWN      		= 1;
		public static int CALLBACK_UP  				= 2;
		public static int CALLBACK_CHANNEL_DROP     = 3;
		
		
		public void onMultiChannelListItemClick(int position);
		public void onMultiChannelListEvent(int action,int region,int chindex);
		/**
		 * Turns the image's top-left margin into a region number that is returned with the DROP
		 * event.
		 */
		public int  onMultiChannelListFindViewRegion(int x, int y) ;
	}
	
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
        public void onItemClick( AdapterView<?> parent,
                                 View view,
                                 int position,
                                 long id ) {
    		
    		// A click counts only after some item has been selected.
    		if( mSelectedIndex != -1 ) {
    			
				mCallback.onMultiChannelListItemClick(position);			
    		}

		}		
	};
	
	private AdapterView.OnItemSelectedListener mOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    		// Saved before the callback so that the drag and drop which follow refer to this item.
    		mSelectedIndex = position;    		
    		if( mSelectedIndex != -1 ) {
				mCallback.onMultiChannelListEvent(MultiChannelListTouchCallback.CALLBACK_SELECT,position,0);
    		}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
    	
    };

    private View.OnTouchListener mOnItemMoveListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if ( mSelectedIndex != -1 ) {
				
				// Shown on every event while a selection exists, including the initial
				// ACTION_DOWN.
				if ( mImageDrag.getVisibility() != View.VISIBLE ) {
					mImageDrag.setVisibility( View.VISIBLE );
				}
				
				if( event.getAction() == MotionEvent.ACTION_DOWN ) {
					// Brought to the front so the image is drawn above the list rows.
					mImageDrag.bringToFront();
				} else {				
					if ( event.getAction() == MotionEvent.ACTION_MOVE ) {
						RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) mImageDrag.getLayoutParams();
						// Centres the image on the touch point; unlike the favourite list, no
						// region lookup happens during the move.
						layout.leftMargin = mOffsetX + (int)event.getX() - mImageDrag.getWidth()/2;
						layout.topMargin  = mOffsetY + (int)event.getY() - mImageDrag.getHeight()/2;
						mImageDrag.setLayoutParams( layout );
					}
					
					if( event.getAction() == MotionEvent.ACTION_UP )
			        {
			        	// GONE removes the image from layout until the next event with a
			        	// selection.
			        	mImageDrag.setVisibility( View.GONE );
					}
				}

			}
			// Returns true whether or not a selection exists.
			return true;
		}
    	
    };
    
    private View.OnTouchListener mTouchEventActionChange = new View.OnTouchListener()
    {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only down and up are forwarded; any other action is passed over.
			if( event.getAction() == MotionEvent.ACTION_DOWN ) {
				mCallback.onMultiChannelListEvent(MultiChannelListTouchCallback.CALLBACK_DOWN,0,0);
			} else {
				if( event.getAction() == MotionEvent.ACTION_UP )
		        {
					mCallback.onMultiChannelListEvent(MultiChannelListTouchCallback.CALLBACK_UP,0,0);
				}
			}
			return true;
		}
		
	};
	
    private View.OnTouchListener mOnItemUpOutListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int region;
			
			// Applies the same centring as the move path, so the region is found from where the
			// image would sit under this event.
			int leftMargin = mOffsetX + (int)event.getX() - mImageDrag.getWidth()/2;
			int topMargin  = mOffsetY + (int)event.getY() - mImageDrag.getHeight()/2;
			region=mCallback.onMultiChannelListFindViewRegion(leftMargin, topMargin);
			
			// mSelectedIndex goes out as is, even -1, since this listener does not check for a
			// selection.
			mCallback.onMultiChannelListEvent(MultiChannelListTouchCallback.CALLBACK_CHANNEL_DROP,region,mSelectedIndex);
			
			return true;
		}
	};
	
	
}
