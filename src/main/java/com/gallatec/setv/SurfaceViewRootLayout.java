/*
 * Lays out a video surface letterboxed. The first child is scaled to the largest size with the
 * video's aspect ratio that fits, then centered, while the layout itself takes the full given
 * size. The video size comes from the VideoControlCenter passed to setVideoControlCenter; without
 * one the child fills the whole area. onMeasure stores the computed position and size in the
 * child's LayoutParams, and onLayout places children from those stored values. Children therefore
 * need this class's LayoutParams, which the generate and check overrides provide.
 */
package com.gallatec.setv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.gallatec.setv.util.LogFactory;

import org.cybergarage.util.CommonLog;

public class SurfaceViewRootLayout extends ViewGroup {
	private static final CommonLog log = LogFactory.createLog();
	private VideoControlCenter mVideoControlCenter  = null;
	private Context mContext                        = null;
	
	public SurfaceViewRootLayout(Context context) {
	    super(context);
	    mContext = context;
	}

	public SurfaceViewRootLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		mContext = context;
	}

	public SurfaceViewRootLayout(Context context, AttributeSet attrs) {
	    this(context, attrs, 0);
	    mContext = context;
	}

	/**
	 * Child placement written by onMeasure and read by onLayout. The fields stay 0 for any child
	 * onMeasure does not reach, and such a child is laid out with zero size at the top left.
	 */
	public static class LayoutParams extends ViewGroup.MarginLayoutParams {
		public int nX = 0;
		public int nY = 0;
		public int nWidth  = 0;
		public int nHeight = 0;
		
	    public LayoutParams(int width, int height) {
	        super(width, height);
	    }

	    public LayoutParams(Context c, AttributeSet attrs) {
	        super(c, attrs);
	    }

	    public LayoutParams(ViewGroup.LayoutParams source) {
	    	super(source);
	    }

	    public LayoutParams(MarginLayoutParams source) {
	    	super(source);
	    }
	}
	
	public void setVideoControlCenter(VideoControlCenter videoControlCenter) {
		mVideoControlCenter = videoControlCenter;
	}

	  @Override
	  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    // The given sizes are used whatever the measure mode.
	    int screenWidth   = MeasureSpec.getSize(widthMeasureSpec);
	    int screenHeight  = MeasureSpec.getSize(heightMeasureSpec);
	    int measureWidth  = screenWidth;
	    int measureHeight = screenHeight;
	    int videoWidth    = screenWidth;
	    int videoHeight   = screenHeight;
	  
	    if (mVideoControlCenter != null) {
	    	videoWidth  = mVideoControlCenter.getMediaWidth();
		    videoHeight = mVideoControlCenter.getMediaHeight();
	    }
	    
	    // When the screen or video width is 0, the child keeps the full size.
	    if (screenWidth > 0 && videoWidth > 0) {
	    	// keep the video aspect ratio inside the screen
	    	double fit1 = (videoWidth * 1.0) / videoHeight;
	    	double fit2 = (screenWidth * 1.0) / screenHeight;
	    	double fit;
	    	// A video wider than the screen fits the width; otherwise it fits the height. Example:
	    	// screen 1920x1200 (1.6) with video 1280x720 (1.78) gives fit 1.5, so 1920x1080 at nY
	    	// 60. Video 640x480 (1.33) gives fit 2.5, so 1600x1200 at nX 160.
	    	if (fit1 > fit2) {
	    		fit = (screenWidth * 1.0) / videoWidth;
	    	} else {
	    		fit = (screenHeight * 1.0) / videoHeight;
	    	}
		    measureWidth  = (int)(videoWidth * fit);
		    measureHeight = (int)(videoHeight * fit);
	    }
	    
	    int numOfChildren = getChildCount();
	    // Only the first child is measured and positioned; the cast below needs its params to be
	    // this class's LayoutParams.
	    View child        = getChildAt(0);
		if (numOfChildren > 0 && child != null) {
			SurfaceViewRootLayout.LayoutParams lp = (SurfaceViewRootLayout.LayoutParams) child.getLayoutParams();
			lp.nX       = (screenWidth - measureWidth) / 2 ;
			lp.nY       = (screenHeight - measureHeight) / 2 ;
			lp.nWidth   = measureWidth;
			lp.nHeight  = measureHeight;
			int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(measureWidth, MeasureSpec.EXACTLY);
			int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(measureHeight, MeasureSpec.EXACTLY);
			measureChild(child, childWidthMeasureSpec, childHeightMeasureSpec);
		}
	    // The layout itself always takes the whole given area, and the bars around the video stay
	    // empty.
	    setMeasuredDimension(screenWidth, screenHeight);
	  }
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int numOfChildren = getChildCount();
		for(int i = 0; i < numOfChildren; i ++) {
			View child = getChildAt(i);
			SurfaceViewRootLayout.LayoutParams lp = (SurfaceViewRootLayout.LayoutParams) child.getLayoutParams();
			// Positions come from the stored params and are relative to this layout, so the left
			// and top arguments are not used.
			child.layout(lp.nX, lp.nY, lp.nX + lp.nWidth, lp.nY + lp.nHeight);
		}
	}
    
	@Override
	public SurfaceViewRootLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new SurfaceViewRootLayout.LayoutParams(getContext(), attrs);
	}

	@Override
	protected SurfaceViewRootLayout.LayoutParams generateDefaultLayoutParams() {
		return new SurfaceViewRootLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected SurfaceViewRootLayout.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new SurfaceViewRootLayout.LayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Rejecting other params makes the framework convert them through generateLayoutParams(p),
		// which keeps the casts in onMeasure and onLayout valid.
		return p instanceof SurfaceViewRootLayout.LayoutParams;
	}
}
