package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A plain stand-in for the Google Mobile Ads SDK's banner AdView, which no registry here serves.
 * Loading a request shows a placeholder of a smart banner's size, the screen's width and its
 * height; no ad is fetched from anywhere.
 */
public class AdView extends FrameLayout {

	private TextView mPlaceholder;

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		if (mPlaceholder == null) {
			mPlaceholder = new TextView(getContext());
			mPlaceholder.setText("Ad");
			mPlaceholder.setGravity(Gravity.CENTER);
			mPlaceholder.setBackgroundColor(Color.LTGRAY);
			mPlaceholder.setTextColor(Color.DKGRAY);
			addView(mPlaceholder, new LayoutParams(getResources().getDisplayMetrics().widthPixels,
					AdSize.SMART_BANNER.getHeightInPixels(getContext())));
		}
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
		removeAllViews();
		mPlaceholder = null;
	}
}
