/*
 * Joins the channel list to a ChannelListTouchListener inside a plain Activity showing the main
 * layout, fills the list with five channels, then sends one synthetic finger gesture through the
 * Activity and checks the callbacks it produced. The callback records each event as
 * "callback/region/index" and each click as "click index", leaving out moves, so the expected list
 * holds only down, selection, drop and up.
 */
package com.gallatec.setv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.gallatec.setv.adapter.ChannelListAdapter;
import com.gallatec.setv.data.DMTOneChannel;
import com.gallatec.setv.util.Utils;

import host.Host;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The channel list as the screens join it to its touch listener: an item dragged out of the list
 * and let go over the picture is dropped there, with its index.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelListViewTest {

	/**
	 * Runs after each test, even a failing one.
	 */
	@After
	public void stop() {
		Host.shutdown();
	}

	@Test
	public void anItemDraggedOutOfTheListIsDroppedWithItsIndex() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(R.layout.activity_setv_main);
		// The list's container is made visible so that the list is laid out and getChildAt finds
		// its rows.
		activity.findViewById(R.id.main_layout_channellist).setVisibility(View.VISIBLE);
		ChannelListView list = activity.findViewById(R.id.singlelistchannel);
		View picture = activity.findViewById(R.id.main_surfaceview);

		List<String> events = new ArrayList<>();
		ChannelListTouchListener touch = new ChannelListTouchListener(list, picture, activity.findViewById(R.id.channel_item_drag),
				new ChannelListTouchListener.ChannelListTouchCallback() {
					public void onChannelListEvent(int callback, int region, int index) {
						// Moves are left out because their count depends on how many of the ten
						// steps pass the listener's thresholds.
						if (callback != CALLBACK_CHANNEL_MOVE)
							events.add(callback + "/" + region + "/" + index);
					}

					public int onChannelListFindViewRegion(int left, int top) {
						return Utils.FindViewRegion(picture.getWidth(), picture.getHeight(), left, top);
					}

					public void onChannelListItemClick(int index) {
						events.add("click " + index);
					}
				});
		// With Robolectric's default density of 1.0 the vertical offset is 64 px; at 2.0 it would
		// be 128.
		touch.setOffset(activity.getResources().getDrawable(R.drawable.channellist_left_blue).getIntrinsicWidth(),
				Math.round(64 * activity.getResources().getDisplayMetrics().density));

		ArrayList<DMTOneChannel> channels = new ArrayList<>();
		for (int i = 0; i < 5; i++) {
			DMTOneChannel c = new DMTOneChannel();
			c.channel.channelNameTotal = "Channel " + i;
			channels.add(c);
		}
		list.setAdapter(new ChannelListAdapter(activity, channels));
		// Idling the main looper lets the adapter's rows be created and laid out before they are
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();

		// A finger on the second item, moved down onto the bottom right of the picture and lifted.
		View item = list.getChildAt(1);
		int[] at = new int[2];
		item.getLocationInWindow(at);
		// Window coordinates are used because the events go through the Activity's window, not to
		// the list directly.
		float x = at[0] + item.getWidth() / 2f, y = at[1] + item.getHeight() / 2f;
		int[] pic = new int[2];
		picture.getLocationInWindow(pic);
		// Three quarters of the way across and down the picture lies inside its bottom right
		// quadrant.
		float toX = pic[0] + picture.getWidth() * 3 / 4f, toY = pic[1] + picture.getHeight() * 3 / 4f;
		long down = SystemClock.uptimeMillis();
		touch(activity, MotionEvent.ACTION_DOWN, x, y, down);
		// Step i = 10 lands exactly on (toX, toY), the same point as the ACTION_UP.
		for (int i = 1; i <= 10; i++)
			touch(activity, MotionEvent.ACTION_MOVE, x + (toX - x) * i / 10, y + (toY - y) * i / 10, down);
		touch(activity, MotionEvent.ACTION_UP, toX, toY, down);

		// down, the second item selected, dropped on the picture's bottom right quadrant, up
		assertEquals("[1/0/0, 0/1/0, 3/3/1, 2/0/0]", events.toString());
	}

	private static void touch(Activity activity, int action, float x, float y, long down) {
		// Every event of one gesture shares the same down time.
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		activity.dispatchTouchEvent(e);
		e.recycle();
	}
}
