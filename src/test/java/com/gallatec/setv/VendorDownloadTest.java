/*
 * Each test launches the app through Host, taps the wanted device in the select dialog and waits
 * for the main screen. It then polls app state until the vendor's data has arrived: the rendered
 * channel rows, the info manager's fields, toasts, and the text colour in the settings dialog.
 * Most tests first start the test Box; the demo test picks the demo server and starts none. The
 * last test points the host.vendor property at a temporary copy of stubs/vendor in which one file
 * is changed.
 */
package com.gallatec.setv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallatec.setv.data.DMTInfoManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import box.Box;
import box.Channels;
import host.Host;

/** The vendor's files (stubs/vendor) as the app downloads and shows them. */
@RunWith(RobolectricTestRunner.class)
public class VendorDownloadTest {

	private Box box;

	@After
	public void tearDown() {
		Host.shutdown();
		// box stays null in the demo test, which starts no box.
		if (box != null)
			box.stop();
		// Only noUpgradeIsOfferedForTheSameFirmware sets this, and clearing it keeps its temporary
		// copy from reaching later tests.
		System.clearProperty("host.vendor");
	}

	private static DMTInfoManager info() {
		return SeTVApplication.getInstance().getInfoManager();
	}

	/** Launches the app, picks the row named name in the device dialog and waits for the main screen. */
	private static SeTVMainActivity pick(String name) {
		Host.launch();
		// The one-element array hands the found list out of the lambda, since a lambda can only
		// capture effectively final locals.
		ListView[] list = new ListView[1];
		assertTrue(Host.waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			list[0] = d == null || !d.isShowing() ? null : (ListView) d.findViewById(R.id.device_select_list);
			// The wait passes only once the first row carries the wanted name, so that is the row
			// tapped below with position 0 and id 0.
			return list[0] != null && list[0].getChildCount() > 0
					&& name.equals(((TextView) list[0].getChildAt(0).findViewById(R.id.ctrl_list_item_name)).getText().toString());
		}, 20000));
		list[0].performItemClick(list[0].getChildAt(0), 0, 0);
		assertTrue(Host.waitFor(() -> Host.top() instanceof SeTVMainActivity, 5000));
		return (SeTVMainActivity) Host.top();
	}

	/** True once the channel list has rows and each shows the logo loaded for its own channel. */
	private static boolean rowsShowTheirLogos(ViewGroup rows) {
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			String name = ((TextView) row.findViewById(R.id.channel_content)).getText().toString().trim();
			// A row is tied to its channel by the suffix " " plus the channel name. For example, a
			// row ending in " KBS1" maps to tsid 0x0A1B and program 3, so logoId() gives
			// "0A1B0003".
			Channels.Channel ch = Channels.TABLE.stream().filter(c -> name.endsWith(" " + c.name)).findFirst().orElse(null);
			Drawable logo = ch == null ? null : SeTVApplication.getInstance().getChannelImageManager().getDrawableWithChannelImageName(ch.logoId());
			// The != compares identity, so the row must hold the very Drawable the image manager
			// keeps for that id, and its no-image placeholder must be hidden.
			if (logo == null || ((ImageView) row.findViewById(R.id.channel_image)).getDrawable() != logo
					|| row.findViewById(R.id.channel_image_noimage).getVisibility() != View.GONE)
				return false;
		}
		// An empty list gives false, so the wait keeps polling until rows have been drawn.
		return rows.getChildCount() > 0;
	}

	@Test
	public void logosAppearOnTheRowsOfTheirChannels() {
		box = Box.start();
		SeTVMainActivity main = pick("4SeTV Test Box");
		assertTrue(Host.waitFor(() -> rowsShowTheirLogos((ViewGroup) main.findViewById(R.id.singlelistchannel)), 30000));
	}

	@Test
	public void textDisplayFrameShowsTheTextWithThatId() {
		box = Box.start();
		pick("4SeTV Test Box");
		// The text file must be parsed before the frame is sent, or the id 2 could not be resolved
		// to its text.
		assertTrue(Host.waitFor(() -> info().mTextXMLItems != null, 30000));
		Host.toasts();
		box.commands.sendTextDisplay(2);
		assertTrue(Host.waitFor(() -> Host.toasts().contains("Placeholder text 2"), 10000));
	}

	@Test
	public void demoModeTitleIsDemoXmlsFourNames() {
		// No Box is started here, so tearDown skips box.stop().
		pick("4SeTV Demo Server");
		assertTrue(Host.waitFor(() -> info().mDemoXMLItems != null, 30000));
		// The four demo names are joined with single spaces.
		assertEquals("DEMO1 DEMO2 DEMO3 DEMO4", info().getTitleForCasting());
	}

	/** Opens the settings dialog once the box's version (1.2.3) and the firmware file's have arrived; true if it offers an upgrade. */
	private boolean upgradeOffered(String firmware) {
		box = Box.start();
		SeTVMainActivity main = pick("4SeTV Test Box");
		// For "1.3.0", v is {"1","3","0"}, so the wait needs server medium 3 and minor 0, while
		// the box's local version 1.2.3 gives medium 2. The major parts are not compared.
		String[] v = firmware.split("\\.");
		assertTrue(Host.waitFor(() -> info().mLocalVersionMedium == 2 && info().mServerVersionMedium == Integer.parseInt(v[1])
				&& info().mServerVersionMinor == Integer.parseInt(v[2]), 30000));
		main.findViewById(R.id.btnSetting).performClick();
		TextView[] upgrade = new TextView[1];
		assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& (upgrade[0] = ShadowDialog.getLatestDialog().findViewById(R.id.update_server_upgrade_text)) != null, 5000));
		// An offered upgrade is recognised only by the upgrade text being drawn in the white
		// colour.
		return upgrade[0].getCurrentTextColor() == main.getResources().getColor(R.color.white);
	}

	@Test
	public void upgradeIsOfferedForANewerFirmware() {
		assertTrue(upgradeOffered("1.3.0"));
	}

	@Test
	public void noUpgradeIsOfferedForTheSameFirmware() throws Exception {
		Path from = new File("stubs/vendor").toPath(), to = Files.createTempDirectory("vendor");
		try (Stream<Path> files = Files.walk(from)) {
			// Every regular file is copied under the same relative path, for example
			// stubs/vendor/upgrade/x.xml to <temp>/upgrade/x.xml, and its parent folders are
			// created first.
			for (Path p : (Iterable<Path>) files::iterator)
				if (!Files.isDirectory(p))
					Files.copy(p, Files.createDirectories(to.resolve(from.relativize(p)).getParent()).resolve(p.getFileName()));
		}
		// This overwrites the copied firmware file with the box's own version, so server and local
		// versions match.
		Files.write(to.resolve("upgrade/firmware_version.xml"), "<firmware><version>1.2.3</version></firmware>".getBytes());
		System.setProperty("host.vendor", to.toString());
		// The property must be set before upgradeOffered starts the box and launches the app.
		assertFalse(upgradeOffered("1.2.3"));
	}
}
