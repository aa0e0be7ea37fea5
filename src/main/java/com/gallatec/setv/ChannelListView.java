package com.gallatec.setv;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListAdapter;

/**
 * A horizontal strip of channel items, paged by two arrow buttons or scrolled by a sideways swipe.
 * An item dragged off the strip (a finger moving mostly up or down from it) is reported to the
 * touch listener classes: the item as selected, then each move, and a drop when the finger lifts
 * outside the strip. All touch coordinates passed on are local to this view.
 */
public class ChannelListView extends AdapterView<ListAdapter> {

	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_SCROLL = 1;
	private static final int TOUCH_DRAG = 2;

	private ListAdapter mAdapter = null;
	private boolean mDataChanged = false;

	private ImageButton mPrevButton = null;
	private ImageButton mNextButton = null;

	private View.OnTouchListener mOnItemMoveListener = null;
	private View.OnTouchListener mOnItemUpOutListener = null;
	private View.OnTouchListener mTouchEventActionChangeListener = null;

	private final int mTouchSlop;
	private int mTouchMode = TOUCH_NONE;
	private int mTouchPosition = INVALID_POSITION;
	private float mDownX;
	private float mDownY;
	private int mDownScrollX;

	private final DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			requestLayout();
		}
	};

	public ChannelListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnItemMoveListener(View.OnTouchListener listener) {
		mOnItemMoveListener = listener;
	}

	public void setOnItemUpOutListener(View.OnTouchListener listener) {
		mOnItemUpOutListener = listener;
	}

	public void setTouchEventActionChangeListener(View.OnTouchListener listener) {
		mTouchEventActionChangeListener = listener;
	}

	/**
	 * The arrows are only enabled or disabled here, by whether there is more to see on their side;
	 * their click listeners are the caller's.
	 */
	public void setImageButtons(ImageButton prev, ImageButton next) {
		mPrevButton = prev;
		mNextButton = next;
		updateButtons();
	}

	/**
	 * A page is as many whole items as fit in the strip.
	 */
	public void scrollPrevPage() {
		scrollToClamped(getScrollX() - getPageWidth());
	}

	public void scrollNextPage() {
		scrollToClamped(getScrollX() + getPageWidth());
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}
		removeAllViewsInLayout();
		scrollTo(0, 0);
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			fillChildren();
			mDataChanged = false;
		}

		// Each item is as wide as it wants and as high as the strip.
		int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), LayoutParams.MATCH_PARENT);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int maxChildHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, childHeightSpec);
			maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
		}

		int height = maxChildHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	/**
	 * One child per adapter item, each handed back to the adapter for its own position when the
	 * data change.
	 */
	private void fillChildren() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		if (getChildCount() > count) {
			removeViewsInLayout(count, getChildCount() - count);
		}
		for (int i = 0; i < count; i++) {
			View old = i < getChildCount() ? getChildAt(i) : null;
			View child = mAdapter.getView(i, old, this);
			if (child != old) {
				if (old != null) {
					removeViewsInLayout(i, 1);
				}
				// Rows come inflated with no parent, so most have no layout params.
				ViewGroup.LayoutParams lp = child.getLayoutParams();
				addViewInLayout(child, i, lp != null ? lp : generateDefaultLayoutParams(), true);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		scrollToClamped(getScrollX());
	}

	private int getMaxScrollX() {
		int count = getChildCount();
		if (count == 0) {
			return 0;
		}
		int contentRight = getChildAt(count - 1).getRight() + getPaddingRight();
		return Math.max(0, contentRight - getWidth());
	}

	private int getPageWidth() {
		int visible = getWidth() - getPaddingLeft() - getPaddingRight();
		if (getChildCount() == 0 || getChildAt(0).getWidth() == 0) {
			return visible;
		}
		int itemWidth = getChildAt(0).getWidth();
		return Math.max(1, visible / itemWidth) * itemWidth;
	}

	private void scrollToClamped(int x) {
		scrollTo(Math.max(0, Math.min(x, getMaxScrollX())), 0);
		updateButtons();
	}

	private void updateButtons() {
		if (mPrevButton != null) {
			mPrevButton.setEnabled(getScrollX() > 0);
		}
		if (mNextButton != null) {
			mNextButton.setEnabled(getScrollX() < getMaxScrollX());
		}
	}

	/**
	 * The position of the item under a point local to this view, or INVALID_POSITION.
	 */
	private int findPosition(float x, float y) {
		int contentX = (int) x + getScrollX();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (contentX >= child.getLeft() && contentX < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				return i;
			}
		}
		return INVALID_POSITION;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// While disabled (a channel is loading) the gesture is not taken at all.
			if (!isEnabled()) {
				return false;
			}
			mTouchMode = TOUCH_NONE;
			mDownX = event.getX();
			mDownY = event.getY();
			mDownScrollX = getScrollX();
			mTouchPosition = findPosition(mDownX, mDownY);
			mTouchEventActionChangeListener.onTouch(this, event);
			return true;

		case MotionEvent.ACTION_MOVE:
			if (mTouchMode == TOUCH_NONE) {
				float dx = Math.abs(event.getX() - mDownX);
				float dy = Math.abs(event.getY() - mDownY);
				if (dx > mTouchSlop && dx >= dy) {
					mTouchMode = TOUCH_SCROLL;
				} else if (dy > mTouchSlop && mTouchPosition != INVALID_POSITION) {
					startDrag(event);
				}
			}
			if (mTouchMode == TOUCH_SCROLL) {
				scrollToClamped(mDownScrollX - (int) (event.getX() - mDownX));
			} else if (mTouchMode == TOUCH_DRAG) {
				mOnItemMoveListener.onTouch(this, event);
			}
			return true;

		case MotionEvent.ACTION_UP:
			if (mTouchMode == TOUCH_DRAG) {
				mOnItemMoveListener.onTouch(this, event);
				// Released outside the strip: the item is dropped where the finger is.
				boolean outside = event.getX() < 0 || event.getY() < 0 || event.getX() >= getWidth() || event.getY() >= getHeight();
				if (outside) {
					mOnItemUpOutListener.onTouch(this, event);
				}
			} else if (mTouchMode == TOUCH_NONE && mTouchPosition != INVALID_POSITION) {
				performItemClick(getChildAt(mTouchPosition), mTouchPosition, mAdapter.getItemId(mTouchPosition));
			}
			mTouchMode = TOUCH_NONE;
			mTouchEventActionChangeListener.onTouch(this, event);
			return true;

		case MotionEvent.ACTION_CANCEL:
			// Ends a drag without a drop, and tells the listeners as an UP.
			MotionEvent up = MotionEvent.obtain(event);
			up.setAction(MotionEvent.ACTION_UP);
			if (mTouchMode == TOUCH_DRAG) {
				mOnItemMoveListener.onTouch(this, up);
			}
			mTouchMode = TOUCH_NONE;
			mTouchEventActionChangeListener.onTouch(this, up);
			up.recycle();
			return true;
		}
		return true;
	}

	/**
	 * Selects the item under the finger (AdapterView never does in touch mode), then starts the
	 * drag with a DOWN to the move listener.
	 */
	private void startDrag(MotionEvent event) {
		mTouchMode = TOUCH_DRAG;
		getOnItemSelectedListener().onItemSelected(this, getChildAt(mTouchPosition), mTouchPosition, mAdapter.getItemId(mTouchPosition));
		MotionEvent down = MotionEvent.obtain(event);
		down.setAction(MotionEvent.ACTION_DOWN);
		mOnItemMoveListener.onTouch(this, down);
		down.recycle();
	}
}
