/*
 * Wires a FavoriteChannelListView's click, selection and touch events to a callback that drives
 * dragging a channel image over screen regions. Selecting an item stores its index, and that index
 * gates both clicks and the drag image. Each finger move re-centres the image under the touch
 * point and reports the region beneath it with CALLBACK_CHANNEL_MOVE. The up-out listener reports
 * CALLBACK_CHANNEL_DROP with the region and the stored index. A separate listener reports each
 * finger down and up, and setOffset supplies the shift added to event coordinates so the image can
 * be placed in its RelativeLayout.
 */
package com.gallatec.setv;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.gallatec.setv.util.LogFactory;

import org.cybergarage.util.CommonLog;

public class FavoriteChannelListTouchListener {

	private final static CommonLog log = LogFactory.createLog();
	
	
	private int		 mOffsetX			= 0;
	private int		 mOffsetY			= 0;
	private View	 mImageDrag			= null;
	private View	 mParent			= null;
	/**
	 * Stays -1 until onItemSelected first fires; nothing resets it afterwards, so the last
	 * selection persists across drags.
	 */
	private int		 mSelectedIndex		= -1;
	
	private FavoriteChannelListView      mChannelList   	    = null;
	private FavoriteChannelListTouchCallback mCallback		 = null;
	
	
	public FavoriteChannelListTouchListener(FavoriteChannelListView channelList, View parent, View imageDrag, FavoriteChannelListTouchCallback callback ) {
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
	 * Added to each event coordinate before the image is centred; for example, offset (40, 200), a
	 * touch at (10, 15) and a 60x30 image give margins (40+10-30, 200+15-15) = (20, 200).
	 */
	public void setOffset(int offsetX, int offsetY ) {
		mOffsetX = offsetX;
		mOffsetY = offsetY;
	}
	
	public interface FavoriteChannelListTouchCallback {

		/**
		 * First argument of onFavoriteChannelListEvent; for SELECT the region argument carries the
		 * item position, and for DOWN and UP both other arguments are 0.
		 */
		public static int CALLBACK_SELECT			= 0;
		public static int CALLBACK_DOWN      		= 1;
		public static int CALLBACK_UP  				= 2;
		public static int CALLBACK_CHANNEL_DROP     = 3;
		public static int CALLBACK_CHANNEL_MOVE     = 4;
	
		
		public void onFavoriteChannelListItemClick(int position);
		public void onFavoriteChannelListEvent(int action,int region,int chindex);
		/**
		 * Maps the image's top-left margin to a region number, which is passed back unchanged in
		 * the MOVE and DROP events.
		 */
		public int  onFavoriteChannelListFindViewRegion(int x, int y) ;
	}
	
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
        public void onItemClick( AdapterView<?> parent,
                                 View view,
                                 int position,
                                 long id ) {
    		
    		// Clicks are ignored until some item has been selected.
    		if( mSelectedIndex != -1 ) {
    			
				mCallback.onFavoriteChannelListItemClick(position);			
    		}

		}		
	};
	
	private AdapterView.OnItemSelectedListener mOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    		// Stored before the callback so that a drag which follows works on this item.
    		mSelectedIndex = position;    		
    		if( mSelectedIndex != -1 ) {
				mCallback.onFavoriteChannelListEvent(FavoriteChannelListTouchCallback.CALLBACK_SELECT,position,0);
    		}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
    	
    };

    private View.OnTouchListener mOnItemMoveListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int region;
			if ( mSelectedIndex != -1 ) {
				
				// The image is made visible on any event once an item is selected, ACTION_DOWN
				// included.
				if ( mImageDrag.getVisibility() != View.VISIBLE ) {
					mImageDrag.setVisibility( View.VISIBLE );
				}
				
				if( event.getAction() == MotionEvent.ACTION_DOWN ) {
					// Raised above its siblings so it draws over the list.
					mImageDrag.bringToFront();
				} else {				
					if ( event.getAction() == MotionEvent.ACTION_MOVE ) {
						RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) mImageDrag.getLayoutParams();
						// Half the image's width and height are subtracted so the image is centred
						// on the shifted touch point.
						int leftMargin = mOffsetX + (int)event.getX() - mImageDrag.getWidth()/2;
						int topMargin  = mOffsetY + (int)event.getY() - mImageDrag.getHeight()/2;
						layout.leftMargin = leftMargin;
						layout.topMargin  = topMargin;
						mImageDrag.setLayoutParams( layout );
						// The region is looked up from the image's top-left corner, not from the
						// raw touch point.
						region=mCallback.onFavoriteChannelListFindViewRegion(leftMargin, topMargin);
						mCallback.onFavoriteChannelListEvent(FavoriteChannelListTouchCallback.CALLBACK_CHANNEL_MOVE,region,mSelectedIndex);
					}
					
					if( event.getAction() == MotionEvent.ACTION_UP )
			        {
			        	// INVISIBLE keeps the image's layout space; the next event with a
			        	// selection shows it again.
			        	mImageDrag.setVisibility( View.INVISIBLE );
					}
				}

			}
			// Returns true whether or not an item is selected.
			return true;
		}
    	
    };
    
    private View.OnTouchListener mTouchEventActionChange = new View.OnTouchListener()
    {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only down and up are reported; moves and other actions produce no event.
			if( event.getAction() == MotionEvent.ACTION_DOWN ) {
				mCallback.onFavoriteChannelListEvent(FavoriteChannelListTouchCallback.CALLBACK_DOWN,0,0);
			} else {
				if( event.getAction() == MotionEvent.ACTION_UP )
		        {
					mCallback.onFavoriteChannelListEvent(FavoriteChannelListTouchCallback.CALLBACK_UP,0,0);
				}
			}
			return true;
		}
		
	};
	
    private View.OnTouchListener mOnItemUpOutListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int region;
			
			// Uses the same centring arithmetic as the move path, applied to this event's
			// coordinates.
			int leftMargin = mOffsetX + (int)event.getX() - mImageDrag.getWidth()/2;
			int topMargin  = mOffsetY + (int)event.getY() - mImageDrag.getHeight()/2;
			region=mCallback.onFavoriteChannelListFindViewRegion(leftMargin, topMargin);
			// Sends mSelectedIndex even when it is still -1, because this path has no selection
			// check.
			mCallback.onFavoriteChannelListEvent(FavoriteChannelListTouchCallback.CALLBACK_CHANNEL_DROP,region,mSelectedIndex);
			
			return true;
		}
	};
	
	
}
