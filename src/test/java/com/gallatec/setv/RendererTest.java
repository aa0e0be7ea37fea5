package com.gallatec.setv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import box.Box;

import com.gallatec.setv.cmd.DMTCommandManager;
import com.gallatec.setv.data.DMTInfoManager;
import com.gallatec.setv.data.DMTOneChannel;

import host.Host;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.cybergarage.upnp.Device;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Sending the picture to a renderer, through the main screen as the app starts the DMC screen,
 * against the box stand-in and its renderer; a channel without a stream shows the error tip.
 */
@RunWith(RobolectricTestRunner.class)
public class RendererTest {

	private static final String TUNER = "http://127.0.0.1:58888/web/TUNER/ATSC_TUNER/";

	private Box box;
	private List<String> events;
	private DMTInfoManager info;
	private SeTVDMCControlActivity dmc;

	/** Picks the box, then on the main screen the renderer: the DMC screen opens and casts. */
	@Before
	public void castToRenderer() {
		box = Box.start();
		events = box.renderer.events;
		Host.launch();
		tapDevice("4SeTV Test Box");
		// the main screen plays (its channels and the box's streams are in) and knows the renderer
		assertTrue(Host.waitFor(() -> Host.top() instanceof SeTVMainActivity
				&& ((SeTVMainActivity) Host.top()).mVideoControlCenter.isPlaying()
				&& Host.top().findViewById(R.id.btnDMRSearch).isEnabled(), 30000));
		info = SeTVApplication.getInstance().getInfoManager();
		Host.top().findViewById(R.id.btnDMRSearch).performClick();
		tapDevice("Stand-in Renderer");
		assertTrue(Host.waitFor(() -> Host.top() instanceof SeTVDMCControlActivity, 5000));
		dmc = (SeTVDMCControlActivity) Host.top();
	}

	@After
	public void tearDown() {
		Host.shutdown();
		box.stop();
	}

	@Test
	public void choosingTheRendererCastsTheCurrentChannel() {
		String url = TUNER + last(info.mCurChannel.channel.channelURLDMR);
		assertTrue(Host.waitFor(() -> events.contains("Play"), 10000));
		assertEquals("SetAVTransportURI " + url, events.get(0));
		assertEquals("Play", events.get(1));
		assertTrue(((TextView) dmc.findViewById(R.id.textView1)).getText().toString().contains("Stand-in Renderer"));
	}

	@Test
	public void aDroppedChannelIsSentToTheRenderer() throws Exception {
		assertTrue(Host.waitFor(() -> events.contains("Play") && dmc.findViewById(R.id.singlelistchannel).isEnabled(), 10000));
		AdapterView<?> list = (AdapterView<?>) dmc.findViewById(R.id.singlelistchannel);
		String current = last(info.mCurChannel.channel.channelURLDMR);
		int other = 0;
		while (url(list, other).endsWith(current))
			other++;
		String url = url(list, other);
		View item = list.getChildAt(other);
		// moved up off the strip and let go over the picture
		finger(list, item.getLeft() + item.getWidth() / 2f, item.getHeight() / 2f, 0, -200);
		assertTrue(Host.waitFor(() -> events.lastIndexOf("SetAVTransportURI " + url) > 0 && last(events).equals("Play"), 10000));
		// its name has an '&': the metadata is still a well-formed document with that title
		String metaData = ReflectionHelpers.getField(box.renderer, "metaData");
		DocumentBuilderFactory xml = DocumentBuilderFactory.newInstance();
		xml.setNamespaceAware(true);
		Document didl = xml.newDocumentBuilder().parse(new InputSource(new StringReader(metaData)));
		assertEquals(((DMTOneChannel) list.getItemAtPosition(other)).channel.channelNameTotal,
				didl.getElementsByTagNameNS("http://purl.org/dc/elements/1.1/", "title").item(0).getTextContent());
	}

	@Test
	public void aChannelTheBoxHasNoStreamForShowsTheErrorTipAndUnlocksTheLists() {
		assertTrue(Host.waitFor(() -> events.contains("Play") && dmc.findViewById(R.id.singlelistchannel).isEnabled(), 10000));
		int sent = events.size();
		Host.toasts();
		info.resetMediaItemList();
		box.commands.sendPlayerCommand(2);

		String tip = dmc.getString(R.string.toast_setv_videoplayerror_getcurrenturl);
		assertTrue(Host.waitFor(() -> Host.toasts().contains(tip), 10000));
		assertTrue(dmc.findViewById(R.id.singlelistchannel).isEnabled());
		assertEquals(sent, events.size());
	}

	@Test
	public void volumeKeysStepTheRendererVolume() {
		awaitRendererVolume();
		key(KeyEvent.KEYCODE_VOLUME_UP);
		key(KeyEvent.KEYCODE_VOLUME_UP);
		// the renderer starts at 50 of 100; each key moves one fifteenth of the range
		assertTrue(Host.waitFor(() -> events.contains("SetVolume 56") && events.contains("SetVolume 62"), 5000));
	}

	@Test
	public void aVolumeScrollStartsFromTheRendererVolume() {
		awaitRendererVolume();
		View picture = dmc.findViewById(R.id.background_image);
		// the picture takes gestures once the renderer plays
		assertTrue(Host.waitFor(() -> events.contains("Play") && picture.isEnabled(), 10000));
		finger(picture, picture.getWidth() / 4f, picture.getHeight() / 2f, 0, -30);
		assertTrue(Host.waitFor(() -> last(events).startsWith("SetVolume"), 5000));
		int volume = Integer.parseInt(last(events).substring("SetVolume ".length()));
		assertTrue("volume " + volume, volume > 50 && volume < 70);
	}

	@Test
	public void backStopsTheRendererAndTheMainScreenPlaysAgain() {
		assertTrue(Host.waitFor(() -> events.contains("Play"), 10000));
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(Host.waitFor(() -> Host.top() instanceof SeTVMainActivity && last(events).equals("Stop"), 10000));
		List<Integer> commands = new ArrayList<>();
		synchronized (box.commands.received) {
			for (byte[] frame : box.commands.received)
				commands.add((int) frame[3]);
		}
		assertTrue(commands.contains((int) DMTCommandManager.DO_DMR_STOP));
		// the main screen's resume cleared the flag as it played the channel again
		assertTrue(!info.mIsDmrPlaying);
	}

	/** Taps the named device in the device dialog of the top activity, once it is listed. */
	private static void tapDevice(String name) {
		AdapterView<?>[] list = new AdapterView<?>[1];
		assertTrue(name, Host.waitFor(() -> {
			Activity top = Host.top();
			DialogFragment f = (DialogFragment) top.getFragmentManager().findFragmentByTag("select device");
			list[0] = f == null || f.getDialog() == null ? null : (AdapterView<?>) f.getDialog().findViewById(R.id.device_select_list);
			return list[0] != null && list[0].getCount() > 0 && list[0].getItemAtPosition(0) instanceof Device
					&& name.equals(((Device) list[0].getItemAtPosition(0)).getFriendlyName());
		}, 30000));
		list[0].performItemClick(list[0].getChildAt(0), 0, list[0].getItemIdAtPosition(0));
	}

	/** Waits until the DMC screen has taken the renderer's volume (50) and its maximum (100, a step of 6). */
	private void awaitRendererVolume() {
		assertTrue(Host.waitFor(() -> dmc.mPercentVolumeCur == 50 && (int) ReflectionHelpers.getField(dmc, "mDMR_Device_Cur_Volume") == 50
				&& (int) ReflectionHelpers.getField(dmc, "mVolumeIncrement") == 6, 10000));
	}

	private static void key(int code) {
		Host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		Host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/** A finger put on v at (x, y), moved by (dx, dy) in ten steps, and lifted. */
	private static void finger(View v, float x, float y, float dx, float dy) {
		long down = SystemClock.uptimeMillis();
		touch(v, MotionEvent.ACTION_DOWN, x, y, down, down);
		for (int i = 1; i <= 10; i++)
			touch(v, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, down, down + i * 10);
		touch(v, MotionEvent.ACTION_UP, x + dx, y + dy, down, down + 110);
	}

	private static void touch(View v, int action, float x, float y, long down, long time) {
		MotionEvent e = MotionEvent.obtain(down, time, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** The URL the box serves the renderer for the channel at that list position. */
	private static String url(AdapterView<?> list, int position) {
		return TUNER + last(((DMTOneChannel) list.getItemAtPosition(position)).channel.channelURLDMR);
	}

	private static String last(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	private static String last(List<String> events) {
		synchronized (events) {
			return events.isEmpty() ? "" : events.get(events.size() - 1);
		}
	}
}
