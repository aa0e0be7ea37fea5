package com.gallatec.setv.util;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Shows and hides the system bars together with the activity's action bar, and tells its listener
 * of every show and hide: those asked for, and the bars' return when the user brings them back.
 * The flags are 2 to hide the status bar and 6 to hide the navigation bar as well.
 */
public class SystemUiHider {

	private static final int FLAG_FULLSCREEN = 0x2;
	private static final int FLAG_HIDE_NAVIGATION = FLAG_FULLSCREEN | 0x4;

	public interface OnVisibilityChangeListener {
		public void onVisibilityChange(boolean visible);
	}

	private final Activity mActivity;
	private final View mAnchorView;
	private final int mFlags;
	private boolean mHasVirtualKeys = false;
	private boolean mVisible = true;
	private OnVisibilityChangeListener mOnVisibilityChangeListener = null;

	public static SystemUiHider getInstance(Activity activity, View anchorView, int flags) {
		return new SystemUiHider(activity, anchorView, flags);
	}

	private SystemUiHider(Activity activity, View anchorView, int flags) {
		mActivity = activity;
		mAnchorView = anchorView;
		mFlags = flags;
	}

	/**
	 * Listens on the anchor, not the decor view, whose listener the activities set themselves.
	 */
	public void setup() {
		mAnchorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				// The system brought the bars back while they were hidden.
				if (!mVisible && (visibility & (View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)) == 0) {
					show();
				}
			}
		});
	}

	/**
	 * The content is laid out behind the navigation bar only on devices that have one on the screen.
	 */
	public void setHasVirtualKeys(boolean hasVirtualKeys) {
		mHasVirtualKeys = hasVirtualKeys;
	}

	public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
		mOnVisibilityChangeListener = listener;
	}

	public boolean isVisible() {
		return mVisible;
	}

	public void show() {
		mVisible = true;
		mAnchorView.setSystemUiVisibility(layoutFlags());
		((AppCompatActivity) mActivity).getSupportActionBar().show();
		mOnVisibilityChangeListener.onVisibilityChange(true);
	}

	public void hide() {
		mVisible = false;
		int flags = layoutFlags() | View.SYSTEM_UI_FLAG_LOW_PROFILE;
		if ((mFlags & FLAG_FULLSCREEN) != 0) {
			flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		if ((mFlags & FLAG_HIDE_NAVIGATION) == FLAG_HIDE_NAVIGATION) {
			flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}
		mAnchorView.setSystemUiVisibility(flags);
		((AppCompatActivity) mActivity).getSupportActionBar().hide();
		mOnVisibilityChangeListener.onVisibilityChange(false);
	}

	/**
	 * The content keeps its place whether the bars show or not.
	 */
	private int layoutFlags() {
		int flags = 0;
		if ((mFlags & FLAG_FULLSCREEN) != 0) {
			flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		}
		if ((mFlags & FLAG_HIDE_NAVIGATION) == FLAG_HIDE_NAVIGATION && mHasVirtualKeys) {
			flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
		}
		return flags;
	}
}
