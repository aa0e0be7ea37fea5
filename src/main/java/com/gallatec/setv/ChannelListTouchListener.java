/*
 * Turns touches on a channel list into drag-and-drop events for a callback. The constructor
 * attaches five listeners to the list. Selecting an item records its position in mSelectedIndex.
 * That index then lets clicks through and lets a floating drag image follow the finger. On each
 * move, and on a drop outside the list, the image's top-left corner is sent to the callback to
 * look up a region. The result comes back as a move or drop event carrying the selected index.
 * Plain touch down and up events are forwarded on their own, with region and index set to zero.
 */
package com.gallatec.setv;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.gallatec.setv.util.LogFactory;

import org.cybergarage.util.CommonLog;

public class ChannelListTouchListener {
	
    private static final CommonLog log = LogFactory.createLog();
    
    /**
     * Interface definition for callback
     */
    public interface ChannelListTouchCallback {
        static final public int CALLBACK_SELECT = 0;
        static final public int CALLBACK_DOWN = 1;
        static final public int CALLBACK_UP = 2;
    	static final public int CALLBACK_CHANNEL_DROP = 3;
        static final public int CALLBACK_CHANNEL_MOVE = 4;
        
        /**
         * The meaning of nRegion and index depends on the action: for CALLBACK_SELECT the list
         * position is passed in the nRegion slot and index is 0.
         */
        public void onChannelListEvent(int action, int nRegion, int index);
        public int  onChannelListFindViewRegion(int left, int top);
        public void onChannelListItemClick(int index);
    }
    
    /**
     * Added to event coordinates, which MotionEvent gives relative to the touched list. This
     * shifts them into the space where the drag image's margins are measured.
     */
    private int mOffsetX = 0;
    private int mOffsetY = 0;

	private View mImageDrag = null;

	private View mParent = null;
   
    /**
     * -1 means nothing has been selected yet. Clicks and drag handling are ignored until
     * onItemSelected stores a position.
     */
    private int mSelectedIndex = -1;

    private ChannelListView mChannelList = null;
    
	private ChannelListTouchCallback mCallback = null;
	
	public ChannelListTouchListener(ChannelListView channelList, View parent, View imageDrag, ChannelListTouchCallback callback) {

		mCallback = callback;
		mParent = parent;
		mImageDrag = imageDrag;
		mChannelList = channelList;

		// Every hook points at this object's shared state, so the listeners fields must be set
		// before the constructor runs. Field initializers run before the constructor body, which
		// ensures this.
		mChannelList.setOnItemClickListener(mOnItemClickListener);
		mChannelList.setOnItemSelectedListener(mOnItemSelectedListener);
		mChannelList.setOnItemMoveListener(mOnItemMoveListener);
		mChannelList.setOnItemUpOutListener(mOnItemUpOutListener);
		mChannelList.setTouchEventActionChangeListener(mTouchEventActionChange);
	}
	
	
    public void setOffset(int x, int y) {
    	mOffsetX = x;
    	mOffsetY = y;
    }
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			// A click is forwarded only after some item has been selected at least once. The
			// position reported is the clicked one, not mSelectedIndex.
			if (mSelectedIndex != -1)
				mCallback.onChannelListItemClick(pos);
		}};
    private AdapterView.OnItemSelectedListener mOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			mSelectedIndex = pos;
			if (mSelectedIndex != -1) {
				mCallback.onChannelListEvent(ChannelListTouchCallback.CALLBACK_SELECT, pos, 0);
			}
		}
		public void onNothingSelected(AdapterView<?> parent) {
		}
    };
    
    /**
     * Returning true for every event consumes the whole gesture, including touches made before any
     * selection.
     */
    private View.OnTouchListener mOnItemMoveListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (mSelectedIndex != -1) {
				if (mImageDrag.getVisibility() != View.VISIBLE)
					mImageDrag.setVisibility(View.VISIBLE);

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mImageDrag.bringToFront();
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// Requires the drag image to sit inside a RelativeLayout; otherwise this cast
					// throws.
					RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) mImageDrag.getLayoutParams();
					
					// Centers the image on the finger. With offset 100, touch x 50 and image width
					// 40, x = 100 + 50 - 20 = 130.
					int x = mOffsetX + ((int) event.getX() - mImageDrag.getWidth() / 2);
					int y = mOffsetY + ((int) event.getY() - mImageDrag.getHeight() / 2);
					
    				layout.leftMargin = x;
    				layout.topMargin = y;
    				mImageDrag.setLayoutParams(layout);
    				
    				// The region is looked up from the image's top-left corner (x, y), not from
    				// the finger position.
    				int nRegion = mCallback.onChannelListFindViewRegion(x, y);
					mCallback.onChannelListEvent(ChannelListTouchCallback.CALLBACK_CHANNEL_MOVE, nRegion, mSelectedIndex);
				}
				// This is checked separately from the down/move chain, so an up event hides the
				// image after any earlier branch.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mImageDrag.setVisibility(View.GONE);
				}
			}
			return true;
		}
	};
    
    private View.OnTouchListener mTouchEventActionChange = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mCallback.onChannelListEvent(ChannelListTouchCallback.CALLBACK_DOWN,0,0);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				mCallback.onChannelListEvent(ChannelListTouchCallback.CALLBACK_UP,0,0);
			}

			return true;
		}
	};
    
    private View.OnTouchListener mOnItemUpOutListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			// Uses the same centering math as the move handler, so a drop resolves to the region
			// the last move reported. The handler does not check mSelectedIndex, so a drop can
			// report -1.
			int x = mOffsetX + ((int) event.getX() - mImageDrag.getWidth() / 2);
			int y = mOffsetY + ((int) event.getY() - mImageDrag.getHeight() / 2);
	
			int nRegion = mCallback.onChannelListFindViewRegion(x, y);
			mCallback.onChannelListEvent(ChannelListTouchCallback.CALLBACK_CHANNEL_DROP, nRegion, mSelectedIndex);
			return true;
		}
	};
}
