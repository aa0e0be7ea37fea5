package com.gallatec.setv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import box.Box;
import box.CommandServer;
import box.Channels;
import host.Host;

import com.gallatec.setv.cmd.DMTCommandManager;
import com.gallatec.setv.data.DMTInfoManager;
import com.gallatec.setv.data.DMTOneChannel;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cybergarage.upnp.Device;
import org.cybergarage.xml.Node;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Talking to the box over the command socket: the channel list, a channel scan from the settings
 * dialog, a ClearQAM scan with the VCT-ID typed after a long press, and the framing, progress,
 * connection and queue rules the replies and requests rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandSocketTest {

	private Box box;

	@After
	public void stop() {
		Host.shutdown();
		if (box != null)
			box.stop();
	}

	@Test
	public void theBoxsChannelListIsSortedSavedAndReloaded() {
		box = Box.start();
		chooseBox(Host.launch(), 5);

		DMTInfoManager saved = new DMTInfoManager(RuntimeEnvironment.getApplication());
		List<String> table = ids(Channels.TABLE);
		assertEquals(table, logos(saved.mChannelListSingle.mChannels));
		assertEquals(table.get(0), saved.mCurChannel.channel.channelImageName);
		assertEquals(table.subList(0, 4), Arrays.asList(saved.mCurChannelMulti.channelLU.channelImageName, saved.mCurChannelMulti.channelRU.channelImageName,
				saved.mCurChannelMulti.channelLB.channelImageName, saved.mCurChannelMulti.channelRB.channelImageName));
	}

	@Test
	public void aScanFromTheSettingsShowsItsProgressAndEndsWithTheNewList() {
		box = Box.start();
		Activity splash = Host.launch();
		SeTVMainActivity main = chooseBox(splash, 5);
		settings(main).findViewById(R.id.layout_scan_atscair).performClick();

		// the scan dialog's views, kept: the dialog may close between two looks
		ProgressBar[] progress = { null };
		TextView[] found = { null };
		assertTrue(Host.waitFor(() -> {
			DialogFragment scan = (DialogFragment) splash.getFragmentManager().findFragmentByTag("Scan Channel...");
			if (scan != null && scan.getDialog() != null) {
				progress[0] = scan.getDialog().findViewById(R.id.channel_scan_dialog_progressbar);
				found[0] = scan.getDialog().findViewById(R.id.channel_scan_dialog_foundchannel_text);
			}
			return logos(new DMTInfoManager(RuntimeEnvironment.getApplication()).mChannelListSingle.mChannels).size() == 6;
		}, 20000));
		assertTrue(progress[0].getProgress() > 0);
		assertEquals(splash.getString(R.string.channelscan_foundchannels, 6), found[0].getText().toString());
		// sorted by channel number: 17.1 MUSIC comes before LOCAL, which has only its physical channel 27
		List<String> scanned = ids(Channels.SCANNED);
		List<String> sorted = Arrays.asList(scanned.get(0), scanned.get(1), scanned.get(2), scanned.get(3), scanned.get(5), scanned.get(4));
		assertEquals(sorted, logos(new DMTInfoManager(RuntimeEnvironment.getApplication()).mChannelListSingle.mChannels));

		SeTVMainActivity again = chooseBox(splash, 6);
		assertTrue(again != main);
	}

	@Test
	public void clearQamHeldFourSecondsAsksForTheVctIdThatItsScanSends() {
		box = Box.start();
		Dialog settings = settings(chooseBox(Host.launch(), 5));
		View clearQam = settings.findViewById(R.id.layout_scan_clearqam);
		TextView vctId = settings.findViewById(R.id.editVCTID);
		long down = SystemClock.uptimeMillis();
		touch(clearQam, MotionEvent.ACTION_DOWN, down, down);
		Host.waitFor(() -> false, 4500);
		touch(clearQam, MotionEvent.ACTION_UP, down, SystemClock.uptimeMillis());
		assertEquals(View.VISIBLE, vctId.getVisibility());
		assertEquals("999", vctId.getText().toString());

		vctId.setText("123");
		clearQam.performClick();
		// the scan request: command, mode, VCT-ID high and low byte
		assertTrue(Host.waitFor(() -> {
			synchronized (box.commands.received) {
				for (byte[] f : box.commands.received)
					if (f[3] == DMTCommandManager.DO_SCAN_START && ((f[5] & 0xff) << 8 | (f[6] & 0xff)) == 123)
						return true;
			}
			return false;
		}, 5000));
	}

	@Test
	public void aClearQamLongPressLetGoAsTheSettingsCloseStartsNoScan() {
		box = Box.start();
		SeTVMainActivity main = chooseBox(Host.launch(), 5);
		Dialog settings = settings(main);
		View clearQam = settings.findViewById(R.id.layout_scan_clearqam);
		long down = SystemClock.uptimeMillis();
		touch(clearQam, MotionEvent.ACTION_DOWN, down, down);
		Host.waitFor(() -> false, 1000);
		touch(clearQam, MotionEvent.ACTION_UP, down, SystemClock.uptimeMillis());
		settings.cancel();

		// past the long press's four seconds
		Host.waitFor(() -> false, 4000);
		assertTrue(Host.top() == main);
		synchronized (box.commands.received) {
			for (byte[] f : box.commands.received)
				assertTrue(f[3] != DMTCommandManager.DO_SCAN_START);
		}
	}

	@Test
	public void framesAreReadWholeAndOnesWithABadChecksumAreDropped() throws Exception {
		List<Message> ui = new ArrayList<>();
		try (ServerSocket server = server()) {
			DMTCommandManager commands = commandManager(ui);
			commands.CreateCmdThread();
			try (Socket s = server.accept()) {
				OutputStream out = s.getOutputStream();
				// text display 0x0181 (id low byte first): first with a wrong XOR byte, then right
				out.write(new byte[] { 0x48, 0, 6, (byte) 0x83, (byte) 0x81, 0x01, (byte) 0x4c, (byte) 0xda, (byte) 0xad });
				out.write(new byte[] { 0x48, 0, 6, (byte) 0x83, (byte) 0x81, 0x01, (byte) 0x4d, (byte) 0xda, (byte) 0xad });
				// text display 2, its body arriving in two parts
				byte[] two = CommandServer.frame(0x83, 2, 0);
				out.write(two, 0, 5);
				out.flush();
				Thread.sleep(300);
				out.write(two, 5, two.length - 5);
				assertTrue(Host.waitFor(() -> values(ui, DMTCommandManager.MSGCMD_UI_RES_TEXT_DISPLAY, DMTCommandManager.MSGCMD_KEY_TEXTID).size() == 2, 5000));
			}
			commands.DestroyCmdThread();
			assertEquals(Arrays.asList(0x0181, 2), values(ui, DMTCommandManager.MSGCMD_UI_RES_TEXT_DISPLAY, DMTCommandManager.MSGCMD_KEY_TEXTID));
		}
	}

	@Test
	public void aScanOverOnePhysicalChannelReportsItsProgress() throws Exception {
		List<Message> ui = new ArrayList<>();
		try (ServerSocket server = server()) {
			DMTCommandManager commands = commandManager(ui);
			commands.CreateCmdThread();
			try (Socket s = server.accept()) {
				// the scan's start (physical channels 27 to 27), then the end of channel 27
				s.getOutputStream().write(CommandServer.frame(0x91, 0xff, 0xf0, 0, 27, 0, 27));
				s.getOutputStream().write(CommandServer.frame(0x91, 0, 27, 0xff, 0xf1, 0, 0));
				assertTrue(Host.waitFor(() -> values(ui, DMTCommandManager.MSGCMD_UI_SCAN_UPDATE, DMTCommandManager.MSGCMD_KEY_UPDATE_PERCENT).contains(100), 5000));
			}
			commands.DestroyCmdThread();
		}
	}

	@Test
	public void aBoxThatRefusesTheConnectionIsReportedGone() {
		List<Message> ui = new ArrayList<>();
		// nothing listens on the box's port
		DMTCommandManager commands = commandManager(ui);
		commands.CreateCmdThread();
		assertTrue(Host.waitFor(() -> !values(ui, DMTCommandManager.MSGCMD_UI_SOCKETDISCONNECT, "").isEmpty(), 5000));
		commands.DestroyCmdThread();
	}

	@Test
	public void requestsMadeWhileTheQueueIsFullAllReachTheBox() throws Exception {
		try (ServerSocket server = server()) {
			DMTCommandManager commands = commandManager(new ArrayList<>());
			// seventeen requests before the connection: the sixteen places fill, the last request waits for one
			Thread sender = new Thread(() -> {
				for (int i = 0; i < 17; i++)
					commands.sendDoCheckVersion();
			});
			sender.setDaemon(true);
			sender.start();
			assertTrue(Host.waitFor(() -> sender.getState() == Thread.State.TIMED_WAITING, 5000));
			commands.CreateCmdThread();
			try (Socket s = server.accept()) {
				s.setSoTimeout(5000);
				byte[] requests = new byte[17 * 7];
				new DataInputStream(s.getInputStream()).readFully(requests);
				for (int i = 0; i < 17; i++)
					assertEquals(DMTCommandManager.DO_CHECK_VERSION, requests[7 * i + 3]);
			}
			commands.DestroyCmdThread();
		}
	}

	/** The main screen's settings dialog, opened by its button. */
	private static Dialog settings(SeTVMainActivity main) {
		main.findViewById(R.id.btnSetting).performClick();
		DialogFragment[] settings = new DialogFragment[1];
		assertTrue(Host.waitFor(() -> (settings[0] = (DialogFragment) main.getFragmentManager().findFragmentByTag("settings")) != null
				&& settings[0].getDialog() != null, 5000));
		return settings[0].getDialog();
	}

	private static void touch(View v, int action, long down, long time) {
		MotionEvent e = MotionEvent.obtain(down, time, action, v.getWidth() / 2f, v.getHeight() / 2f, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Picks the box in the splash's device dialog (unless the splash picks it itself) and waits for the main screen listing n channels. */
	private static SeTVMainActivity chooseBox(Activity splash, int n) {
		ListView[] devices = new ListView[1];
		// until the box is found the dialog's one row is the demo server, which backs no device
		assertTrue(Host.waitFor(() -> Host.top() instanceof SeTVMainActivity || (devices[0] = deviceList(splash)) != null && devices[0].getCount() > 0 && devices[0].getItemAtPosition(0) instanceof Device, 20000));
		if (!(Host.top() instanceof SeTVMainActivity))
			devices[0].performItemClick(devices[0].getChildAt(0), 0, 0);
		assertTrue(Host.waitFor(() -> Host.top() instanceof SeTVMainActivity
				&& ((AdapterView<?>) Host.top().findViewById(R.id.singlelistchannel)).getAdapter().getCount() == n, 30000));
		return (SeTVMainActivity) Host.top();
	}

	private static ListView deviceList(Activity splash) {
		DialogFragment dialog = (DialogFragment) splash.getFragmentManager().findFragmentByTag("select device");
		return dialog == null || dialog.getDialog() == null || !dialog.getDialog().isShowing() ? null
				: (ListView) dialog.getDialog().findViewById(R.id.device_select_list);
	}

	private static List<String> ids(List<Channels.Channel> channels) {
		List<String> ids = new ArrayList<>();
		for (Channels.Channel c : channels)
			ids.add(c.logoId());
		return ids;
	}

	private static List<String> logos(List<DMTOneChannel> channels) {
		List<String> ids = new ArrayList<>();
		for (DMTOneChannel c : channels)
			ids.add(c.channel.channelImageName);
		return ids;
	}

	/** A server socket of the test's own on the box's command port. */
	private static ServerSocket server() throws IOException {
		ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress("127.0.0.1", DMTCommandManager.kCMDPORT));
		return server;
	}

	/** A command manager of its own for a box at 127.0.0.1; a copy of each message it sends the screen goes to ui. */
	private static DMTCommandManager commandManager(List<Message> ui) {
		DMTCommandManager commands = new DMTCommandManager(RuntimeEnvironment.getApplication());
		Node root = new Node("root"), dev = new Node("device");
		root.addNode(dev);
		Device device = new Device(root, dev);
		device.setLocation("http://127.0.0.1:49152/description.xml");
		commands.setDevice(device);
		commands.setCallbackUIHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				ui.add(Message.obtain(msg));
			}
		});
		return commands;
	}

	/** The values under key of the messages of one kind, in order. */
	private static List<Integer> values(List<Message> ui, int what, String key) {
		List<Integer> values = new ArrayList<>();
		for (Message m : ui)
			if (m.what == what)
				values.add(m.getData().getInt(key));
		return values;
	}
}
