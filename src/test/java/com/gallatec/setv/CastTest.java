/*
 * Drives the whole app under Robolectric against a box started fresh for each test, and checks the
 * cast calls recorded in VideoCastManager.EVENTS. mainScreen launches the app and picks the first
 * device found; cast waits until the main screen plays channel 0, then picks the first receiver in
 * the chooser; castFromMain chains the two. Each step that depends on background work is polled
 * with Host.waitFor under its own time limit in milliseconds, and its result is asserted.
 */
package com.gallatec.setv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import box.Box;
import box.Channels;
import host.Host;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

import java.util.List;

import org.cybergarage.upnp.Device;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Casting from the main screen to the stand-in receiver: choosing it opens the cast controller on
 * the current channel, a dropped channel replaces it, a volume key turns the receiver up, Back
 * ends casting with the main screen playing again, and a later or re-created main screen casts
 * too; a channel without a stream shows the error tip.
 */
@RunWith(RobolectricTestRunner.class)
public class CastTest {

	/**
	 * Every expected stream URL is LIVE plus a channel's streamName() plus LIVE_QUERY, compared as
	 * a whole string.
	 */
	private static final String LIVE = "http://127.0.0.1:58888/web/TUNER_LIVE/ATSC_TUNER/";
	private static final String LIVE_QUERY = "?livetranscoding=AVC_4000K_HD";
	/**
	 * Channel 0 is the one the main screen plays first; channel 1 is the one dropped onto the
	 * picture.
	 */
	private static final List<Channels.Channel> CH = Channels.TABLE;

	private Box box;

	@Before
	public void start() {
		// EVENTS is static, so it is emptied before each test to keep an earlier test's calls out
		// of the checks.
		VideoCastManager.EVENTS.clear();
		box = Box.start();
	}

	@After
	public void stop() {
		Host.shutdown();
		box.stop();
	}

	@Test
	public void choosingTheReceiverOpensTheControllerOnTheCurrentChannel() throws Exception {
		SeTVCastControllerActivity cast = castFromMain();

		MediaInfo media = VideoCastManager.getInstance().getRemoteMediaInformation();
		assertEquals(LIVE + CH.get(0).streamName() + LIVE_QUERY, media.getContentId());
		assertTrue(media.getMetadata().getString(MediaMetadata.KEY_TITLE).contains(CH.get(0).name));
		assertEquals("Casting to Stand-in Receiver", ((TextView) cast.findViewById(R.id.textView1)).getText().toString());
	}

	@Test
	public void aDroppedChannelIsLoadedAfterAStop() {
		SeTVCastControllerActivity cast = castFromMain();
		// Emptied after casting has started, so that only the events caused by the drop are
		// compared below.
		VideoCastManager.EVENTS.clear();
		AdapterView<?> channels = (AdapterView<?>) cast.findViewById(R.id.singlelistchannel);
		View picture = cast.findViewById(R.id.background_image);
		// getChildAt counts only the visible children, so subtracting the first visible position
		// picks channel 1's row even when the list is scrolled.
		View item = channels.getChildAt(1 - channels.getFirstVisiblePosition());
		int[] from = new int[2], to = new int[2];
		// Both locations are in window coordinates; their difference moves the picture's centre
		// into the list's own coordinates, which are the ones the touch events use.
		channels.getLocationInWindow(from);
		picture.getLocationInWindow(to);
		float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
		// Worked example: with the list at x 0, the picture at x 400 and 200 wide, and the item's
		// centre at x 100, dx = 400 - 0 + 100 - 100 = 400, so the finger ends at x 500, the
		// picture's centre.
		finger(channels, x, y, to[0] - from[0] + picture.getWidth() / 2f - x, to[1] - from[1] + picture.getHeight() / 2f - y, 600);

		String load = "load " + LIVE + CH.get(1).streamName() + LIVE_QUERY;
		assertTrue(Host.waitFor(() -> VideoCastManager.EVENTS.contains(load), 5000));
		// Comparing the exact list checks that the stop comes before the new load and that nothing
		// else is sent.
		assertEquals(List.of("stop", load), VideoCastManager.EVENTS);
	}

	@Test
	public void aVolumeKeyTurnsTheReceiverUp() throws Exception {
		SeTVCastControllerActivity cast = castFromMain();
		double before = VideoCastManager.getInstance().getVolume();
		key(cast, KeyEvent.KEYCODE_VOLUME_UP);

		// The 1e-9 tolerance absorbs floating-point rounding in the 0.05 step.
		assertEquals(before + 0.05, VideoCastManager.getInstance().getVolume(), 1e-9);
	}

	@Test
	public void backEndsCastingAndTheMainScreenPlaysAgain() {
		SeTVCastControllerActivity cast = castFromMain();
		key(cast, KeyEvent.KEYCODE_BACK);

		// After Back, the cast session must be disconnected and local playback of channel 0 must
		// have resumed; that last wait is longer because playback has to start again.
		assertTrue(Host.waitFor(() -> Host.top() instanceof SeTVMainActivity, 5000));
		assertFalse(VideoCastManager.getInstance().isConnected());
		assertTrue(VideoCastManager.EVENTS.contains("disconnect"));
		SeTVMainActivity main = (SeTVMainActivity) Host.top();
		assertTrue(Host.waitFor(() -> plays(main, LIVE + CH.get(0).streamName() + LIVE_QUERY), 15000));
	}

	@Test
	public void aSecondMainScreenInTheSameProcessCasts() {
		SeTVMainActivity first = mainScreen();
		assertTrue(Host.waitFor(() -> plays(first, LIVE + CH.get(0).streamName() + LIVE_QUERY), 30000));
		// an upgrade closes the main screen; the splash finds the box again and opens a new one
		first.findViewById(R.id.btnSetting).performClick();
		// A one-element array lets the lambda hand out the fragment it finds, since locals
		// captured by a lambda must be effectively final.
		DialogFragment[] settings = new DialogFragment[1];
		assertTrue(Host.waitFor(() -> (settings[0] = (DialogFragment) first.getFragmentManager().findFragmentByTag("settings")) != null
				&& settings[0].getDialog() != null, 5000));
		settings[0].getDialog().findViewById(R.id.update_server_upgrade_text).performClick();
		// Host.top() != first requires a new main screen to have replaced the old one.
		assertTrue(Host.waitFor(() -> Host.top() instanceof SeTVMainActivity && Host.top() != first, 20000));

		cast((SeTVMainActivity) Host.top());
	}

	@Test
	public void aChannelTheBoxHasNoStreamForShowsTheErrorTipAndUnlocksTheLists() {
		SeTVCastControllerActivity cast = castFromMain();
		assertTrue(Host.waitFor(() -> cast.findViewById(R.id.singlelistchannel).isEnabled(), 5000));
		VideoCastManager.EVENTS.clear();
		// The result is discarded here, so the check below looks only at toasts that appear after
		// this point.
		Host.toasts();
		// Emptying the media item list leaves the app with no stream for the channel the box
		// switches to next.
		SeTVApplication.getInstance().getInfoManager().resetMediaItemList();
		box.commands.sendPlayerCommand(2);

		String tip = cast.getString(R.string.toast_setv_videoplayerror_getcurrenturl);
		assertTrue(Host.waitFor(() -> Host.toasts().contains(tip), 10000));
		assertTrue(cast.findViewById(R.id.singlelistchannel).isEnabled());
		// No cast call may be made for a channel that has no stream.
		assertTrue(VideoCastManager.EVENTS.isEmpty());
	}

	@Test
	public void aMainScreenRecreatedByARotationCasts() {
		SeTVMainActivity first = mainScreen();
		assertTrue(Host.waitFor(() -> plays(first, LIVE + CH.get(0).streamName() + LIVE_QUERY), 30000));
		// Host keeps its activity controllers in a private static list; the last one belongs to
		// the main screen, and recreate() runs the same destroy and create steps as a rotation.
		List<ActivityController<?>> activities = ReflectionHelpers.getStaticField(Host.class, "activities");
		activities.get(activities.size() - 1).recreate();
		assertTrue(first.isDestroyed());

		cast((SeTVMainActivity) Host.top());
	}

	/** Starts the app on the box, then casts. */
	private SeTVCastControllerActivity castFromMain() {
		return cast(mainScreen());
	}

	/** Starts the app and picks the box: the main screen. */
	private SeTVMainActivity mainScreen() {
		Activity splash = Host.launch();
		ListView[] devices = new ListView[1];
		// Polls until the device dialog is showing and its first row holds a Device, then clicks
		// that row.
		assertTrue(Host.waitFor(() -> (devices[0] = deviceList(splash)) != null && devices[0].getCount() > 0
				&& devices[0].getItemAtPosition(0) instanceof Device, 20000));
		devices[0].performItemClick(devices[0].getChildAt(0), 0, 0);
		assertTrue(Host.waitFor(() -> Host.top() instanceof SeTVMainActivity, 5000));
		return (SeTVMainActivity) Host.top();
	}

	/** Once the main screen plays the first channel: the cast button, the stand-in receiver in its chooser. */
	private SeTVCastControllerActivity cast(SeTVMainActivity main) {
		// Casting is tried only after local playback of channel 0 has started.
		assertTrue(Host.waitFor(() -> plays(main, LIVE + CH.get(0).streamName() + LIVE_QUERY), 30000));
		View button = main.findViewById(R.id.btnChromecast);
		assertTrue(Host.waitFor(() -> button.getVisibility() == View.VISIBLE, 5000));
		button.performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// The receiver must be in row 0, because the click below takes row 0.
		assertEquals("Stand-in Receiver", chooser.getListView().getItemAtPosition(0));
		shadowOf(chooser).clickOnItem(0);

		// Waits for both the controller screen and a playing remote player, so callers can read
		// the remote media at once.
		assertTrue(Host.waitFor(() -> Host.top() instanceof SeTVCastControllerActivity
				&& VideoCastManager.getInstance().getPlaybackStatus() == MediaStatus.PLAYER_STATE_PLAYING, 5000));
		return (SeTVCastControllerActivity) Host.top();
	}

	private static ListView deviceList(Activity splash) {
		DialogFragment dialog = (DialogFragment) splash.getFragmentManager().findFragmentByTag("select device");
		// Null both before the fragment is added and before its dialog exists, so the caller's
		// poll simply tries again.
		return dialog == null || dialog.getDialog() == null ? null : (ListView) dialog.getDialog().findViewById(R.id.device_select_list);
	}

	private static boolean plays(SeTVMainActivity main, String url) {
		// The player is reached through private fields by name, so renaming mPlayerEngineImpl or
		// mMediaPlayer breaks this at run time, not at compile time.
		Object engine = ReflectionHelpers.getField(main.mVideoControlCenter, "mPlayerEngineImpl");
		ShadowMediaPlayer p = shadowOf((MediaPlayer) ReflectionHelpers.getField(engine, "mMediaPlayer"));
		// The player must be started and its data source must equal the url as Robolectric records
		// it.
		return p.getState() == ShadowMediaPlayer.State.STARTED && DataSource.toDataSource(url).equals(p.getDataSource());
	}

	private static void key(Activity activity, int code) {
		// A full key press is sent: down, then up.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	private static void touch(View v, int action, float x, float y, long down, long time) {
		// The last argument is the meta state; 0 means no modifier keys.
		MotionEvent e = MotionEvent.obtain(down, time, action, x, y, 0);
		v.dispatchTouchEvent(e);
		// Recycled after dispatch because obtain takes events from a shared pool.
		e.recycle();
	}

	/** A finger put on v at (x, y), held for holdMs, moved by (dx, dy) over 100 ms and lifted. */
	private static void finger(View v, float x, float y, float dx, float dy, long holdMs) {
		// Every event carries this same down time, which ties them into one gesture.
		long down = SystemClock.uptimeMillis();
		touch(v, MotionEvent.ACTION_DOWN, x, y, down, down);
		if (holdMs > 0)
			Host.waitFor(() -> false, holdMs);
		long t = SystemClock.uptimeMillis();
		for (int i = 1; i <= 10; i++)
			touch(v, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, down, t + i * 10);
		// The lift is at the final point, 100 ms after the hold ends.
		touch(v, MotionEvent.ACTION_UP, x + dx, y + dy, down, t + 100);
	}
}
