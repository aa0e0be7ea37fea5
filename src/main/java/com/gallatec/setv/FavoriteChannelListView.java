package com.gallatec.setv;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The strip of favorite channels; it pages and drags like ChannelListView.
 */
public class FavoriteChannelListView extends ChannelListView {

	public FavoriteChannelListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
