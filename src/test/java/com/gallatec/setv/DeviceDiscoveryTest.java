package com.gallatec.setv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import box.Box;

import com.gallatec.setv.server.SeTVDevice;

import host.Host;

import org.cybergarage.upnp.Device;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The splash searches the network, lists the 4SeTV boxes, and the chosen box opens the main
 * screen; a box gone from the network takes the app back to the list; Back leaves the splash for
 * good.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDiscoveryTest {

	private Box box;

	@After
	public void tearDown() {
		Host.shutdown();
		if (box != null)
			box.stop();
	}

	/** The splash's device dialog list, once it is shown. */
	private static ListView deviceList() {
		Activity top = Host.top();
		DeviceSelectFragment dialog = top == null ? null
				: (DeviceSelectFragment) top.getFragmentManager().findFragmentByTag("select device");
		return dialog == null || dialog.getView() == null ? null
				: (ListView) dialog.getView().findViewById(R.id.device_select_list);
	}

	/** The text of the list's row at pos, as the list's adapter draws it. */
	private static String row(ListView list, int pos) {
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(R.id.ctrl_list_item_name)).getText().toString();
	}

	private static int rowOf(String name) {
		ListView list = deviceList();
		for (int i = 0; list != null && i < list.getCount(); i++)
			if (row(list, i).equals(name))
				return i;
		return -1;
	}

	private static void tapRow(String name) {
		ListView list = deviceList();
		int pos = rowOf(name);
		list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, list.getItemIdAtPosition(pos));
	}

	@Test
	public void aTapOnTheFoundBoxOpensTheMainScreenConnectedToIt() {
		box = Box.start();
		Host.launch();
		assertTrue(Host.waitFor(() -> rowOf("4SeTV Test Box") >= 0, 15000));

		tapRow("4SeTV Test Box");

		assertTrue(Host.waitFor(() -> Host.top() instanceof SeTVMainActivity, 5000));
		SeTVApplication app = SeTVApplication.getInstance();
		assertEquals(Box.HOST, app.getInfoManager().mServerIP);
		assertEquals("4SeTV Test Box", app.getCommandManager().mDevice.getFriendlyName());
		// the command manager talks to the box at that address
		assertTrue(Host.waitFor(() -> !box.commands.received.isEmpty(), 10000));
	}

	@Test
	public void theLastUsedBoxFoundAgainOpensTheMainScreenWithoutATap() {
		String udn = launchWithTheBoxUsedLast();

		assertTrue(Host.waitFor(() -> Host.top() instanceof SeTVMainActivity, 15000));
		assertEquals(udn, SeTVDevice.getInstance(null).getDMSSelectedDevice().getUDN());
	}

	@Test
	public void backOnTheSplashEndsItsDeviceSearchAndItsAutomaticStart() {
		launchWithTheBoxUsedLast();
		Activity splash = Host.top();
		// the box is found: the splash would open it 1.5 s later, but Back comes first
		assertTrue(Host.waitFor(() -> rowOf("4SeTV Test Box") >= 0, 15000));
		splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		Host.waitFor(() -> false, 2500);
		assertNull(Host.top());
		Handler loop = ReflectionHelpers.getField(splash, "mHandlerSplash");
		assertFalse(loop.hasMessages(SplashScreen.MSG_START_DEVICESELECT));
	}

	/** Finds the box, then starts the app again as a new process whose settings hold that box as the one used last; its UDN. */
	private String launchWithTheBoxUsedLast() {
		box = Box.start();
		Host.launch();
		assertTrue(Host.waitFor(() -> rowOf("4SeTV Test Box") >= 0, 15000));
		Device found = SeTVDevice.getInstance(null).getDMSDeviceList().get(0);
		Host.shutdown();
		// the app starts again: its lists begin empty, its settings hold the box used last
		SeTVDevice.getInstance(null).clearDevice();
		SeTVApplication.getInstance().getInfoManager().mLastDeviceUDN = found.getUDN();
		Host.launch();
		return found.getUDN();
	}

	@Test
	public void aBoxSwitchedOffLeavesTheDemoRowAndSwitchedOnIsStartedAgain() {
		box = Box.start();
		Host.launch();
		assertTrue(Host.waitFor(() -> rowOf("4SeTV Test Box") >= 0, 15000));
		tapRow("4SeTV Test Box");
		assertTrue(Host.waitFor(() -> Host.top() instanceof SeTVMainActivity && !box.commands.received.isEmpty(), 10000));

		box.line("stop");
		assertTrue(Host.waitFor(() -> Host.top() instanceof SplashScreen && rowOf("4SeTV Demo Server") >= 0, 15000));
		box.line("start");
		assertTrue(Host.waitFor(() -> Host.top() instanceof SeTVMainActivity, 15000));
	}

	@Test
	public void aMediaServerWhoseNameDoesNotStartWith4SeTVIsNotListed() {
		box = Box.start("Other Box");
		Host.launch();
		SeTVDevice devices = SeTVDevice.getInstance(null);
		// the same search finds the renderer beside it; every answer is in within the search's 3 s
		assertTrue(Host.waitFor(() -> !devices.getDMRDeviceList().isEmpty(), 15000));
		assertFalse(Host.waitFor(() -> !devices.getDMSDeviceList().isEmpty(), 4000));
		assertEquals(-1, rowOf("Other Box"));
	}

	@Test
	public void withNoBoxTheDialogOffersTheDemoServer() {
		Host.launch();
		assertTrue(Host.waitFor(() -> deviceList() != null, 5000));
		assertFalse(Host.waitFor(() -> !SeTVDevice.getInstance(null).getDMSDeviceList().isEmpty(), 4000));

		ListView list = deviceList();
		assertEquals(1, list.getCount());
		assertEquals("4SeTV Demo Server", row(list, 0));
		assertTrue(SeTVApplication.getInstance().getInfoManager().mIsDeviceListDemoMode);
	}

	@Test
	public void theDialogsDoneButtonTellsTheSplashLikeACancel() {
		Host.launch();
		assertTrue(Host.waitFor(() -> deviceList() != null, 5000));
		Activity splash = Host.top();

		DeviceSelectFragment dialog = (DeviceSelectFragment) splash.getFragmentManager().findFragmentByTag("select device");
		dialog.getView().findViewById(R.id.Dialog_done).performClick();

		assertTrue(Host.waitFor(splash::isFinishing, 2000));
	}
}
