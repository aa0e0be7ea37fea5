package com.gallatec.setv;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The strip of mosaics, each item four channels; it pages and drags like ChannelListView.
 */
public class MultiChannelListView extends ChannelListView {

	public MultiChannelListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
