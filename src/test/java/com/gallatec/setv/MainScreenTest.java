package com.gallatec.setv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import box.Box;
import box.Channels;
import host.Host;

import com.gallatec.setv.cmd.DMTCommandManager;
import com.gallatec.setv.data.DMTInfoManager;
import com.gallatec.setv.data.DMTOneChannel;

import java.util.List;

import org.cybergarage.upnp.Device;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The main screen's jobs, from the app's start against the stand-in box: the first channel plays,
 * a dropped channel plays, a swipe plays the mosaic (also before any channel played), a scroll on
 * the left sets the volume, the star keeps a favourite, the box stops playback and the screen
 * closes; then a channel without a stream, and a drop onto one quadrant of the mosaic.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private static final String LIVE = "http://127.0.0.1:58888/web/TUNER_LIVE/ATSC_TUNER/";
	private static final String LIVE_QUERY = "?livetranscoding=AVC_4000K_HD";
	private static final String MOSAIC = "http://127.0.0.1:58888/web/VIDEOCONF_LIVE/TS-0?livetranscoding=4000K_AVC_HD";

	// The box's channels in the app's order (by channel number): the first plays, the first four make the mosaic.
	private static final List<Channels.Channel> CH = Channels.TABLE;

	private Box box;

	@Before
	public void startBox() {
		box = Box.start();
	}

	@After
	public void stop() {
		Host.shutdown();
		box.stop();
	}

	@Test
	public void startupPlaysTheCurrentChannelFromTheBox() {
		watch();
	}

	@Test
	public void aChannelDroppedOnThePicturePlays() {
		SeTVMainActivity main = watch();
		ChannelListView channels = (ChannelListView) main.findViewById(R.id.singlelistchannel);
		View picture = main.findViewById(R.id.main_surfaceview);
		View item = channels.getChildAt(1);
		int[] from = windowOf(channels), to = windowOf(picture);
		drag(channels, item, to[0] - from[0] + picture.getWidth() / 2f, to[1] - from[1] + picture.getHeight() / 2f);

		assertTrue(Host.waitFor(() -> plays(main, LIVE + CH.get(1).streamName() + LIVE_QUERY), 15000));
	}

	@Test
	public void aSwipeTellsTheBoxTheFourChannelsAndPlaysTheMosaic() {
		SeTVMainActivity main = watch();
		View picture = main.findViewById(R.id.main_surfaceview);
		finger(picture, picture.getWidth() / 4f, picture.getHeight() / 2f, picture.getWidth() / 2f, 0);

		assertTrue(Host.waitFor(() -> plays(main, MOSAIC), 15000));
		byte[] f = lastFrame(DMTCommandManager.DO_MOSAIC_PLAY);
		for (int q = 0; q < 4; q++) {
			Channels.Channel c = CH.get(q);
			int at = 6 + 8 * q;
			assertEquals("quadrant " + q, c.phys + "/" + c.program + "/" + c.major + "/" + c.minor,
					u16(f, at) + "/" + u16(f, at + 2) + "/" + u16(f, at + 4) + "/" + u16(f, at + 6));
		}
	}

	@Test
	public void aSwipeToTheMosaicBeforeAnyChannelPlaysAsksTheBoxToPlayIt() {
		SeTVMainActivity main = pick();
		View picture = main.findViewById(R.id.main_surfaceview);
		finger(picture, picture.getWidth() / 4f, picture.getHeight() / 2f, picture.getWidth() / 2f, 0);

		// the first request stops the box's mosaic; then the mosaic is asked for, never a single channel
		assertTrue(Host.waitFor(() -> plays(main, MOSAIC) && frames(DMTCommandManager.DO_MOSAIC_PLAY) > 0, 15000));
		assertEquals(0, frames(DMTCommandManager.DO_SINGLE_PLAY));
	}

	@Test
	public void anUpwardScrollOnTheLeftHalfTurnsTheVolumeUp() {
		SeTVMainActivity main = watch();
		View picture = main.findViewById(R.id.main_surfaceview);
		AudioManager audio = main.getSystemService(AudioManager.class);
		int before = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		finger(picture, picture.getWidth() / 4f, picture.getHeight() * 3 / 4f, 0, -picture.getHeight() / 2f);

		assertEquals(View.VISIBLE, main.findViewById(R.id.center_volume_panel).getVisibility());
		assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > before);
	}

	@Test
	public void theStarKeepsTheCurrentChannelAsAFavouriteAcrossARestart() {
		SeTVMainActivity main = watch();
		View star = main.findViewById(R.id.btnFavorite);
		star.performClick();

		assertTrue(star.isSelected());
		List<DMTOneChannel> favourites = new DMTInfoManager(RuntimeEnvironment.getApplication()).mChannelListFavorite.getChannels();
		assertEquals(1, favourites.size());
		assertTrue(favourites.get(0).channel.channelURL.endsWith("/" + CH.get(0).streamName() + LIVE_QUERY));
	}

	@Test
	public void playerCommandOneFromTheBoxStopsPlayback() {
		SeTVMainActivity main = watch();
		box.commands.sendPlayerCommand(1);

		assertTrue(Host.waitFor(() -> player(main).getState() != ShadowMediaPlayer.State.STARTED, 10000));
		assertFalse(main.mVideoControlCenter.isPlaying());
		// the stopped player is released when the screen closes, without a second stop, which a device refuses
		player(main).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		main.finish();
		Host.top();
	}

	@Test
	public void aChannelTheBoxHasNoStreamForShowsTheErrorTipInsteadOfPlaying() {
		SeTVMainActivity main = watch();
		Host.toasts();
		SeTVApplication.getInstance().getInfoManager().resetMediaItemList();
		box.commands.sendPlayerCommand(2);

		String tip = main.getString(R.string.toast_setv_videoplayerror_getcurrenturl);
		assertTrue(Host.waitFor(() -> Host.toasts().contains(tip), 10000));
	}

	@Test
	public void aChannelDroppedOnTheMosaicGoesToTheQuadrantUnderTheFinger() {
		SeTVMainActivity main = watch();
		View picture = main.findViewById(R.id.main_surfaceview);
		ChannelListView channels = (ChannelListView) main.findViewById(R.id.singlelistchannel);
		finger(picture, picture.getWidth() / 4f, picture.getHeight() / 2f, picture.getWidth() / 2f, 0);
		assertTrue(Host.waitFor(() -> plays(main, MOSAIC), 15000));
		int mosaics = frames(DMTCommandManager.DO_MOSAIC_PLAY);
		// The drag starts from the channel list on screen; a tap brings it back if the controls have hidden.
		if (windowOf(channels)[1] < 0)
			finger(picture, picture.getWidth() / 4f, picture.getHeight() / 4f, 0, 0);
		assertTrue(Host.waitFor(() -> windowOf(channels)[1] >= 0, 5000));

		// The finger just below and right of the picture's centre; the drag image's top-left corner is in the top-left quadrant.
		View image = main.findViewById(R.id.channel_item_drag);
		int[] from = windowOf(channels), to = windowOf(picture);
		float x = picture.getWidth() / 2f + image.getWidth() / 4f, y = picture.getHeight() / 2f + image.getHeight() / 4f;
		drag(channels, channels.getChildAt(0), x + to[0] - from[0], y + to[1] - from[1]);

		// The edit goes to the box when the controls hide.
		assertTrue(Host.waitFor(() -> frames(DMTCommandManager.DO_MOSAIC_PLAY) > mosaics, 10000));
		byte[] f = lastFrame(DMTCommandManager.DO_MOSAIC_PLAY);
		assertEquals(CH.get(0).phys + "/" + CH.get(0).program, u16(f, 6 + 8 * 3) + "/" + u16(f, 6 + 8 * 3 + 2));
	}

	/** Starts the app, picks the box in the device dialog and waits until the current channel plays. */
	private SeTVMainActivity watch() {
		SeTVMainActivity main = pick();
		assertTrue(Host.waitFor(() -> plays(main, LIVE + CH.get(0).streamName() + LIVE_QUERY), 30000));
		return main;
	}

	/** Starts the app and picks the box in the device dialog: the main screen. */
	private SeTVMainActivity pick() {
		Activity splash = Host.launch();
		ListView[] devices = new ListView[1];
		assertTrue(Host.waitFor(() -> (devices[0] = deviceList(splash)) != null && devices[0].getCount() > 0
				&& devices[0].getItemAtPosition(0) instanceof Device, 20000));
		devices[0].performItemClick(devices[0].getChildAt(0), 0, 0);
		assertTrue(Host.waitFor(() -> Host.top() instanceof SeTVMainActivity, 5000));
		return (SeTVMainActivity) Host.top();
	}

	private static ListView deviceList(Activity splash) {
		DialogFragment dialog = (DialogFragment) splash.getFragmentManager().findFragmentByTag("select device");
		return dialog == null || dialog.getDialog() == null ? null : (ListView) dialog.getDialog().findViewById(R.id.device_select_list);
	}

	private static ShadowMediaPlayer player(SeTVMainActivity main) {
		Object engine = ReflectionHelpers.getField(main.mVideoControlCenter, "mPlayerEngineImpl");
		return shadowOf((MediaPlayer) ReflectionHelpers.getField(engine, "mMediaPlayer"));
	}

	private static boolean plays(SeTVMainActivity main, String url) {
		ShadowMediaPlayer p = player(main);
		return p.getState() == ShadowMediaPlayer.State.STARTED && DataSource.toDataSource(url).equals(p.getDataSource());
	}

	private byte[] lastFrame(int cmd) {
		synchronized (box.commands.received) {
			for (int i = box.commands.received.size() - 1; i >= 0; i--)
				if ((box.commands.received.get(i)[3] & 0xff) == cmd)
					return box.commands.received.get(i);
		}
		throw new AssertionError("no frame " + Integer.toHexString(cmd));
	}

	private int frames(int cmd) {
		int n = 0;
		synchronized (box.commands.received) {
			for (byte[] f : box.commands.received)
				if ((f[3] & 0xff) == cmd)
					n++;
		}
		return n;
	}

	private static int[] windowOf(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		return at;
	}

	private static int u16(byte[] f, int at) {
		return ((f[at] & 0xff) << 8) | (f[at + 1] & 0xff);
	}

	private static void touch(View v, int action, float x, float y, long down, long time) {
		MotionEvent e = MotionEvent.obtain(down, time, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A finger put on v at (x, y), moved by (dx, dy) over 100 ms and lifted. */
	private static void finger(View v, float x, float y, float dx, float dy) {
		long down = SystemClock.uptimeMillis();
		touch(v, MotionEvent.ACTION_DOWN, x, y, down, down);
		for (int i = 1; i <= 10; i++)
			touch(v, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, down, down + i * 10);
		touch(v, MotionEvent.ACTION_UP, x + dx, y + dy, down, down + 100);
	}

	/** An item of a channel list pulled down off the list, then across to (x, y) of the list, and dropped. */
	private static void drag(View list, View item, float x, float y) {
		float x0 = item.getLeft() - list.getScrollX() + item.getWidth() / 2f, y0 = item.getTop() + item.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		touch(list, MotionEvent.ACTION_DOWN, x0, y0, down, down);
		for (int i = 1; i <= 10; i++)
			touch(list, MotionEvent.ACTION_MOVE, x0, y0 + (y - y0) * i / 10, down, down + i * 10);
		for (int i = 1; i <= 10; i++)
			touch(list, MotionEvent.ACTION_MOVE, x0 + (x - x0) * i / 10, y, down, down + 100 + i * 10);
		touch(list, MotionEvent.ACTION_UP, x, y, down, down + 200);
	}
}
